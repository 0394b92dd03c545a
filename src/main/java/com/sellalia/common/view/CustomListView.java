/*
 * Reports itself to the host's QLMTxbjFragment as the scroll source when the user touches it, so
 * that the fragment knows which list the scroll came from. The fragment is looked up only in the
 * two-argument constructor, the one used when inflating from XML, and only when the context is
 * TxbjActivity or QLPolicyTradeActivity. That activity field is read once, so the fragment must
 * already be assigned when the view is built. With no fragment the view behaves as a plain
 * ListView.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.hq.fragment.QLMTxbjFragment;
import com.sellalia.policy.activity.QLPolicyTradeActivity;

public class CustomListView extends ListView {

    public boolean interceptTouch = false;

    private QLMTxbjFragment txbjFragment = null;

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof TxbjActivity) {
            txbjFragment = ((TxbjActivity) context).fragment;
        } else if (context instanceof QLPolicyTradeActivity) {
            txbjFragment = ((QLPolicyTradeActivity) context).qLMTxbjFragment;
        }
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean b = false;
        if(txbjFragment == null){
            b = super.onTouchEvent(ev);
        }else{
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                txbjFragment.setScrollSourceListView(this);
            }
            if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancel event with no batched history also marks this list as the source.
                if (ev.getHistorySize() == 0) {
                    txbjFragment.setScrollSourceListView(this);
                }
            }
            // In both branches the event still goes through ListView's own handling, and its
            // result is returned.
            b = super.onTouchEvent(ev);
        }
        return b;
    }
}
