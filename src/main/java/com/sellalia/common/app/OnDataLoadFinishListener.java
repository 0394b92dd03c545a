package com.sellalia.common.app;

/**
 * Outcome of the start-up load in QLDataLoad.
 */
public interface OnDataLoadFinishListener {
    /** The app's signature is not the official one. */
    void onSignFail();

    /** Configuration and server lists are loaded. */
    void onLoadFinish();

    /** Loading failed; message is shown to the user, who may retry. */
    void onLoadFail(int code, String message);
}
