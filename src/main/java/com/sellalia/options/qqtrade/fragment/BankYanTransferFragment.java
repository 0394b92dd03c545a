/*
 * A fragment on BaseLazyFragment that returns layout id 0, so the base class inflates nothing and
 * skips initBase and initView; its two visibility callbacks only write a log line.
 */
package com.sellalia.options.qqtrade.fragment;

import com.sellalia.utils.LogUtils;

public class BankYanTransferFragment extends BaseLazyFragment {
    private static final String TAG = BankYanTransferFragment.class.getSimpleName();


    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void onFirstUserVisible() {
        LogUtils.info(TAG, "onFirstUserVisible");
    }

    @Override
    public void onUserVisible() {
        LogUtils.info(TAG, "onUserVisible");
    }
}
