/*
 * Feeds an ExpandableListView of saved accounts. groups and children are parallel lists: the child
 * list at index g holds the shareholder accounts of group g. Group rows show the account after a
 * prefix chosen by type, and only group 0 can show the logged-in state. Views are recycled through
 * convertView, and every field is set again on each bind. Ids are plain positions, reported as not
 * stable, and children cannot be selected.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.bean.AccountGroup;

import java.util.List;

/**
 * Saved trade accounts: each group is one fund account, its children the shareholder accounts
 * under it. The first group is the account in use, marked as logged in while isLogin is true.
 * type 0 lists option accounts, 1 stock accounts.
 */
public class ExpandableAccountAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<AccountGroup> groups;
    /**
     * Indexed by group position and must have an entry for every group, since getChildrenCount and
     * getChild index it directly.
     */
    private final List<List<String>> children;
    private final boolean isLogin;
    private final int type;

    public ExpandableAccountAdapter(Context context, List<AccountGroup> groups, List<List<String>> children,
                                    boolean isLogin, int type) {
        this.context = context;
        this.groups = groups;
        this.children = children;
        this.isLogin = isLogin;
        this.type = type;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public AccountGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, so ids shift when the lists change; hence hasStableIds returns
        // false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The view is inflated only when none is recycled; the texts below are set every time, so
        // a reused row never keeps another group's account or state.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_account_group, parent, false);
        }
        TextView accountView = (TextView) convertView.findViewById(R.id.tv_account);
        TextView stateView = (TextView) convertView.findViewById(R.id.tv_state);
        // type 0 picks the first prefix, and any other value picks the second.
        accountView.setText((type == 0 ? "期权账号：" : "股票账号：") + groups.get(groupPosition).account);
        // The mark needs both conditions: group 0 with isLogin false, or any later group, shows no
        // state.
        boolean current = groupPosition == 0 && isLogin;
        stateView.setText(current ? "已登录" : "");
        // The view is hidden with GONE as well as cleared, so it takes no space in the rows of
        // other accounts.
        stateView.setVisibility(current ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_account_child, parent, false);
        }
        TextView accountView = (TextView) convertView.findViewById(R.id.tv_account);
        accountView.setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are for display only; taps on them are not treated as selections.
        return false;
    }
}
