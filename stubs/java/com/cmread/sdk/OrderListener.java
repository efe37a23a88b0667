package com.cmread.sdk;

/** Stand-in for the CMRead SDK's order outcome callback, which the app's CmReadListener implements. */
public interface OrderListener {

    void onSuccess();

    void onFailure(String errorStatus, String text);
}
