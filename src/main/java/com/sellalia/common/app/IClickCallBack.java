package com.sellalia.common.app;

/**
 * Button callback of DialogUtils: the confirm and the cancel button.
 */
public interface IClickCallBack {
    void onClickOk();

    void onClickCancel();
}
