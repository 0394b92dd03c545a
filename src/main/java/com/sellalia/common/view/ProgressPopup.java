/*
 * Maps a SeekBar onto 5 to 60 minutes by adding MIN_MINUTES to its progress: the bar's max is 55,
 * so progress 0 means 5 minutes and 55 means 60. The constructor loads the saved minutes for the
 * account type into the bar, and every progress change refreshes the label. OK reports the minutes
 * as text.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.utils.PreferenceHelper;

/**
 * Bottom popup with a slider that picks how many minutes a trade login stays online. It opens at
 * the saved choice of its account kind (type 0 options, type 1 stocks) and hands the picked
 * minutes, as text, to the ProgressListener on OK.
 */
public class ProgressPopup extends BottomPopup implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public interface ProgressListener {
        void onProgressSelected(String minutes);
    }

    private static final int MIN_MINUTES = 5;
    private static final int MAX_MINUTES = 60;
    private static final int DEFAULT_MINUTES = 30;

    private final TextView minuteText;
    private final SeekBar seekBar;
    private ProgressListener listener;

    public ProgressPopup(Context context, int type) {
        super(context, R.layout.ql_popup_progress);
        View view = getContentView();

        minuteText = (TextView) view.findViewById(R.id.tv_minute);
        seekBar = (SeekBar) view.findViewById(R.id.sb_progress);
        Button okButton = (Button) view.findViewById(R.id.btn_ok);
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        String saved = PreferenceHelper.getInstance(context)
                .getString(type == 0 ? "ProgressTimeQQ_progress" : "ProgressTimeGP_progress");
        // An empty or missing saved value falls back to 30. A value that is not a whole number
        // makes parseInt throw.
        int minutes = TextUtils.isEmpty(saved) ? DEFAULT_MINUTES : Integer.parseInt(saved);
        seekBar.setMax(MAX_MINUTES - MIN_MINUTES);
        seekBar.setOnSeekBarChangeListener(this);
        // Clamps to 0..55: a saved 90 becomes 60, which is progress 55. A saved 3 gives -2, which
        // is raised to 0, meaning 5 minutes.
        seekBar.setProgress(Math.max(0, Math.min(MAX_MINUTES, minutes) - MIN_MINUTES));
        // setProgress fires onProgressChanged only when the value changes, so without this call a
        // saved 5 minutes (progress 0) would leave the label empty.
        showMinutes();
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    private int getMinutes() {
        return MIN_MINUTES + seekBar.getProgress();
    }

    private void showMinutes() {
        minuteText.setText(getMinutes() + "分钟");
    }

    @Override
    public void onClick(View v) {
        // The listener is told before the popup closes; Cancel only closes it.
        if (v.getId() == R.id.btn_ok && listener != null) {
            listener.onProgressSelected(String.valueOf(getMinutes()));
        }
        dismiss();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showMinutes();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
