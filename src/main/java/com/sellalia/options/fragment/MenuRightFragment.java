/*
 * Builds the right-hand drawer menu as a list of text rows and sends each tap to the matching
 * action. Row 0 forwards a self-select request to a registered listener, and the other rows open
 * trade screens or the login screen. The menu's state lives in selfSelected and loading, which the
 * adapter's convert reads each time a row is bound. Callers change that state through
 * setSelfSelected and setLoading, which then refresh the list. All of this needs onCreateView to
 * have run first, because the setters and setMenuItems work through menuAdapter, which initViews
 * creates.
 */
package com.sellalia.options.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.activity.BankTransferActivity;
import com.sellalia.options.activity.EntrustBtnStyleActivity;
import com.sellalia.options.activity.ExerciseActivity;
import com.sellalia.options.activity.LockUnlockActivity;
import com.sellalia.options.activity.OptionsQueryManageActivity;
import com.sellalia.options.qqtrade.activity.TradeQqActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Right-hand menu. Row 0 is always the add/remove self-select entry, and rows 1 to 6 exist only
 * after a successful login. Clicks are dispatched by position, so the order of items in
 * setMenuItems must match the cases in itemClickListener.
 */
public class MenuRightFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private TextView titleView;
    private ListView menuList;
    private CommonListAdapter<String> menuAdapter;
    /**
     * Worked out once in initViews and used for every row name except a highlighted row 0.
     */
    private int textColor;

    /**
     * Picks row 0's label in setMenuItems and its red color in convert. It is also the value
     * handed to the self-select listener on a click.
     */
    private boolean selfSelected = false;
    /**
     * While true, row 0 shows the spinning progress view in place of its name. Other rows are
     * unaffected.
     */
    private boolean loading = false;

    private QlMobileApp app;
    /**
     * May be null. A click on row 0 then does nothing.
     */
    private OnSelfSelectClickListener menuClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.ql_fragment_menu_right, container, false);
        initViews();
        return rootView;
    }

    /**
     * app is fetched here because the item click handler later reads app.isTradeLogin. The adapter
     * starts with no rows until setMenuItems supplies them.
     */
    private void initViews() {
        app = QlMobileApp.getInstance();

        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setText("主菜单");

        rootView.findViewById(R.id.tv_back).setOnClickListener(this);

        // Must be set before the adapter is built, since convert reads textColor on every bind.
        textColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main);
        menuList = (ListView) rootView.findViewById(R.id.lv_menu);
        menuAdapter = new CommonListAdapter<String>(getActivity(), R.layout.ql_item_listview_rightmenu) {
            @Override
            public void convert(ViewHolder holder, String item) {
                // 箭头
                holder.findView(R.id.iv_arrow).setVisibility(holder.getPosition() == 0 ? View.INVISIBLE : View.VISIBLE);
                // 菜单名称
                TextView nameView = (TextView) holder.findView(R.id.tv_name);
                nameView.setText(item);
                // For example, with selfSelected true, position 0 is drawn red and position 2 gets
                // textColor. Only row 0 ever changes color.
                nameView.setTextColor(holder.getPosition() == 0 && selfSelected ? Color.RED : textColor);
                // This visibility and the progress line below use the same condition in reverse,
                // so row 0 never shows its name and the spinner together.
                nameView.setVisibility(holder.getPosition() == 0 && loading ? View.GONE : View.VISIBLE);
                // 旋转进度条
                holder.findView(R.id.progress).setVisibility(holder.getPosition() == 0 && loading ? View.VISIBLE : View.GONE);

            }
        };

        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(itemClickListener);
    }

    /**
     * Only the back view is wired to this handler. It closes the drawer only when the host is a
     * SubMainActivity and does nothing otherwise.
     */
    @Override
    public void onClick(View v) {
        if(getActivity() instanceof SubMainActivity){
            ((SubMainActivity) getActivity()).getCurrentStockDrawerClose();
        }
    }

    /**
     * Replaces the whole list. Logged out gives one row and logged in gives seven. Unlike the
     * setters, it has no null check, so it must not be called before initViews.
     */
    public void setMenuItems(boolean qqLoginSuccess) {
        List<String> items = new ArrayList<>();
        items.add(selfSelected ? "删除自选" : "加入自选");//0，所有状态都有的
        if (qqLoginSuccess) {//登录状态
            items.add("委托风格");//1
            items.add("行权");//2
            items.add("证券锁定/解锁");//3
            items.add("历史查询");//4
            items.add("银衍转账");//5
            items.add("期权交易");//6
        }
        menuAdapter.setData(items);
    }

    /**
     * If this is called before the view exists, the value is dropped rather than stored, because
     * the assignment sits inside the null check. notifyDataSetChanged re-runs convert so row 0
     * redraws.
     */
    public void setLoading(boolean loading) {
        if (menuAdapter != null) {
            this.loading = loading;
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Expects row 0 to exist, which means setMenuItems has already run. A call made before the
     * view exists is ignored, just as in setLoading.
     */
    public void setSelfSelected(boolean selected) {
        if (menuAdapter != null) {
            this.selfSelected = selected;
            if (selected) {
                menuAdapter.setItem(0, "删除自选");
            } else {
                menuAdapter.setItem(0, "加入自选");
            }
        }
    }

    /**
     * Positions refer to the list built in setMenuItems. Cases 1 to 6 can be reached only when the
     * menu was built for the logged-in state.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions map straight to the order in setMenuItems. Any position beyond 6 falls to
            // default and is ignored.
            switch (position) {
                case 0:
                    if (menuClickListener != null) {
                        menuClickListener.onSelfSelect(selfSelected);
                    }
                    break;
                case 1:
                    Intent entrosIntent = new Intent(getActivity(),EntrustBtnStyleActivity.class);
                    // This is the only entry started for a result, with request code 1. It does
                    // not check trade login.
                    startActivityForResult(entrosIntent,1);
                    break;
                case 2:
                    // Entries 2 to 6 check trade login separately from the login that built the
                    // menu. When it is missing, the login screen opens instead, and each entry
                    // passes its own from_which_page value.
                    if(!app.isTradeLogin){
                        Intent intent = new Intent(getActivity(),LoginForQQActivity.class);
                        intent.putExtra("from_which_page",8);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(getActivity(),ExerciseActivity.class);
                        startActivity(intent);
                    }
                    break;
                case 3:
                    if(!app.isTradeLogin){
                        Intent intent = new Intent(getActivity(),LoginForQQActivity.class);
                        intent.putExtra("from_which_page",5);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(getActivity(),LockUnlockActivity.class);
                        startActivity(intent);
                    }
                    break;
                case 4:
                    if(!app.isTradeLogin){
                        Intent intent = new Intent(getActivity(),LoginForQQActivity.class);
                        intent.putExtra("from_which_page",7);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(getActivity(),OptionsQueryManageActivity.class);
                        // query_type tells OptionsQueryManageActivity which query to show.
                        intent.putExtra("query_type", "opt_期权历史成交");
                        startActivity(intent);
                    }
                    break;
                case 5:
                    if(!app.isTradeLogin){
                        Intent intent = new Intent(getActivity(),LoginForQQActivity.class);
                        intent.putExtra("from_which_page",6);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(getActivity(),BankTransferActivity.class);
                        startActivity(intent);
                    }
                    break;
                case 6:
                    if(!app.isTradeLogin){
                        Intent intent = new Intent(getActivity(),LoginForQQActivity.class);
                        intent.putExtra("from_which_page",3);
                        startActivity(intent);
                    }else{
                        startActivity(new Intent(getActivity(),TradeQqActivity.class));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Replaces any earlier listener. Passing null turns off the row 0 action.
     */
    public void setOnSelfSelectClickListener(OnSelfSelectClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    /**
     * Receives selfSelected as it was when tapped. The fragment never flips the value itself, so
     * the receiver must call setSelfSelected to change the label and color.
     */
    public interface OnSelfSelectClickListener{
        void onSelfSelect(boolean selected);
    }

}
