/*
 * Hosts two child fragments, an exercise page and an auto-exercise page, behind a two-button tab
 * group. Nothing is built until the first user-visible callback. At that point the title is set,
 * the tab group is shown or hidden from a stored login value, both children are created and the
 * first tab is checked, which runs onCheckedChanged to add and show child 0. Switching tabs hides
 * the current child and shows the other, adding it on first use, so each child keeps its state.
 */
package com.sellalia.options.qqtrade.fragment;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.options.fragment.AutoExerciseFragment;

import java.util.ArrayList;
import java.util.List;

public class ExerciseFragment extends BaseLazyFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private RadioGroup tabGroup;
    private TextView titleView;

    /**
     * Index 0 is the exercise page and index 1 the auto-exercise page; filled by initFragments.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    /**
     * -1 means no child is shown yet, so the first switch has nothing to hide.
     */
    private int currentIndex = -1;
    
    
    @Override
    public int getLayoutId() {
        return R.layout.ql_activity_exercise;
    }

    @Override
    public void initView() {
        tabGroup = rootView.findViewById(R.id.rg_tab);
        titleView = rootView.findViewById(R.id.tv_title);

        tabGroup.setOnCheckedChangeListener(this);
        rootView.findViewById(R.id.tv_back).setOnClickListener(this);
    }

    @Override
    public void onFirstUserVisible() {
        titleView.setText("行权");

        // When the stored value is 13 only the tab bar is hidden; the first child is still shown.
        if (app.getMIniFile().getInt("login", "qsdm", 0) == 13) {
            tabGroup.setVisibility(View.GONE);
        } else {
            tabGroup.setVisibility(View.VISIBLE);
        }

        initFragments();

        // Checking the first button fires onCheckedChanged, which shows child 0, so initFragments
        // must run before this or fragments.get would fail.
        View childView = tabGroup.getChildAt(0);
        if (childView instanceof RadioButton) {
            ((RadioButton) childView).setChecked(true);
        }
    }

    @Override
    public void onUserVisible() {

    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        int index = 0;
        // rbtn_1 maps to index 0 and every other id maps to 1.
        if (checkedId == R.id.rbtn_1) {
            index = 0;
        } else {
            index = 1;
        }
        // Example: from child 0, picking the second tab hides child 0, adds child 1 if it is new,
        // shows it and sets currentIndex to 1; picking the same tab again does nothing.
        if (currentIndex != index) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (currentIndex != -1) {
                transaction.hide(fragments.get(currentIndex));
            }
            if (!fragments.get(index).isAdded()) {
                transaction.add(R.id.fl_content, fragments.get(index));
            }
            transaction.show(fragments.get(index)).commit();
            currentIndex = index;
        }
    }

    private void initFragments() {
        fragments.clear();

        // Fully qualified because its simple name is the same as this class's name.
        com.sellalia.options.fragment.ExerciseFragment exerciseFragment = new com.sellalia.options.fragment.ExerciseFragment();
        AutoExerciseFragment autoExerciseFragment = new AutoExerciseFragment();
        fragments.add(exerciseFragment);
        fragments.add(autoExerciseFragment);
    }

    @Override
    public void onClick(View view) {
        // Only the back view is registered, so any click closes the host activity.
        getActivity().finish();
    }
}
