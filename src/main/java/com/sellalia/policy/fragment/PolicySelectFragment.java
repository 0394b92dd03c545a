/*
 * Shows the strategy-trading screen: the fragment inflates its layout, finds the title and back
 * views, and sets a fixed title text. The back view appears only when app.getIsOpenSdk() is true,
 * and tapping it finishes the hosting activity.
 */
package com.sellalia.policy.fragment;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseFragment;

/**
 * 策略交易
 */
public class PolicySelectFragment extends BaseFragment {
    private TextView titleView;
    private TextView backView;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_policy_select;
    }

    @Override
    public void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        backView = (TextView) rootView.findViewById(R.id.tv_back);
        if (app.getIsOpenSdk()) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            backView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs initViews to have run first, since titleView is assigned there and would still be null
     * otherwise.
     */
    @Override
    public void initData() {
        titleView.setText("策略交易");
    }

    @Override
    public void handleUiMessage(Message msg) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
