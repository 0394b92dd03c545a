/*
 * A pair of calls that show and hide a loading indicator.
 */
package com.sellalia.options.qqtrade.view;

public interface LoadingView {
    void showLoading();

    void hideLoading();
}
