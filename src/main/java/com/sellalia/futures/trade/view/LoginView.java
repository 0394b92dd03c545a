/*
 * Screen operations LoginPresenter calls; initApp supplies account, password and MAC address.
 */
package com.sellalia.futures.trade.view;

import com.sellalia.futures.trade.params.LoginParams;

public interface LoginView {
    void showLoading();

    void hideLoading();

    LoginParams initApp();

    void initScreenSize();

    void showMessage(String message);

}
