/*
 * Shows three exercise-related fragments in one container, switched by a RadioGroup of three
 * buttons. initApp fills the fragments list, reusing instances found by tag. onCheckedChanged maps
 * the checked button to an index, hides the previous fragment, adds the new one if needed and
 * shows it, tracking the visible one in currentIndex. When the qsdm value in the login section of
 * iniFile is 13, the third tab is hidden.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.options.fragment.AutoExerciseFragment;
import com.sellalia.options.fragment.ExerciseCancelFragment;
import com.sellalia.options.fragment.ExerciseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 行权
 */
public class ExerciseActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener{

    private TextView titleView;
    private RadioGroup tabGroup;
    private List<BaseFragment> fragments;
    /**
     * Index of the fragment currently shown; -1 until the first switch.
     */
    private int currentIndex = -1;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_exercise);
    }

    @Override
    protected void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("行权");
        // Child 2 of the group is the third button, which maps to AutoExerciseFragment.
        if (iniFile.getInt("login", "qsdm", 0) == 13) {
            tabGroup.getChildAt(2).setVisibility(View.GONE);
        } else {
            tabGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        initApp();
        // Checks the first button so the first fragment is the starting tab; initApp must already
        // have filled fragments, because the change handler indexes into that list.
        final View view = tabGroup.getChildAt(0);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
    }

    @Override
    protected void initEvents() {
        tabGroup.setOnCheckedChangeListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }


    /**
     * Example: going from rbtn_1 to rbtn_2 gives index 1. Fragment 0 is hidden, fragment 1 is
     * added to fl_content with tag tab1 if it is not yet added, then shown, and currentIndex
     * becomes 1. On the first switch, with currentIndex at -1, every other already-added fragment
     * is hidden instead, which covers fragments the manager restored.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        final int index;
        if (i == R.id.rbtn_1) {
            index = 0;
        } else if (i == R.id.rbtn_2) {
            index = 1;
        } else if (i == R.id.rbtn_3) {
            index = 2;
        } else {
            index = -2;
        }
        if (currentIndex != index) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (currentIndex != -1) {
                fragmentTransaction.hide(fragments.get(currentIndex));
            } else {
                for (BaseFragment fragment : fragments) {
                    if (fragment != fragments.get(index) && fragment.isAdded()) {
                        fragmentTransaction.hide(fragment);
                    }
                }
            }
            if (!fragments.get(index).isAdded()) {
                fragmentTransaction.add(R.id.fl_content, fragments.get(index), "tab" + index);
            }
            fragmentTransaction.show(fragments.get(index)).commit();
            currentIndex = index;
        }

    }

    /**
     * List order must match the tab indexes and the tags used when adding: position 0 is
     * ExerciseFragment (tab0), 1 is ExerciseCancelFragment (tab1) and 2 is AutoExerciseFragment
     * (tab2), even though they are created in a different order.
     */
    private void initApp() {
        fragments = new ArrayList<>();
        ExerciseFragment exerciseFragment =
                (ExerciseFragment) getSupportFragmentManager().findFragmentByTag("tab0");
        if (exerciseFragment == null) {
            exerciseFragment = new ExerciseFragment();
        }
        AutoExerciseFragment autoExerciseFragment =
                (AutoExerciseFragment) getSupportFragmentManager().findFragmentByTag("tab2");
        if (autoExerciseFragment == null) {
            autoExerciseFragment = new AutoExerciseFragment();
        }
        ExerciseCancelFragment exerciseCancelFragment =
                (ExerciseCancelFragment) getSupportFragmentManager().findFragmentByTag("tab1");
        if (exerciseCancelFragment == null) {
            exerciseCancelFragment = new ExerciseCancelFragment();
        }

        fragments.add(exerciseFragment);
        fragments.add(exerciseCancelFragment);
        fragments.add(autoExerciseFragment);
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
