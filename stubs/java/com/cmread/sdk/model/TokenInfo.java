package com.cmread.sdk.model;

import java.io.Serializable;

/** Stand-in for the CMRead SDK's store token (com.cmread.sdk.model.TokenInfo). */
public class TokenInfo implements Serializable {
    public String tokenid;
}
