package com.tencent.tauth;

/** Stand-in for the QQ SDK's error report (com.tencent.tauth.UiError). */
public class UiError {
}
