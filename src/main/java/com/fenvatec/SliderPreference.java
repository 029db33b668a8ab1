package com.fenvatec;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A float preference picked on a SeekBar in a dialog. The value is stored under the key and
 * shown as the summary.
 */
public class SliderPreference extends DialogPreference {

    /** Positions of the SeekBar between the smallest and the largest value. */
    private static final int STEPS = 100;

    private float min;
    private float max;
    private float value;
    private SeekBar seekBar;

    public SliderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the range and the current value.
     */
    public void setValues(float min, float max, float value) {
        this.min = min;
        this.max = max;
        this.value = value;
        setSummary(format(value));
    }

    @Override
    protected View onCreateDialogView() {
        seekBar = new SeekBar(getContext());
        seekBar.setMax(STEPS);
        seekBar.setProgress(max > min ? Math.round((value - min) / (max - min) * STEPS) : 0);
        return seekBar;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        float picked = min + (max - min) * seekBar.getProgress() / STEPS;
        if (positiveResult && callChangeListener(picked)) {
            value = picked;
            persistFloat(picked);
            setSummary(format(picked));
        }
    }

    private static String format(float value) {
        return String.valueOf(Math.round(value * 10) / 10f);
    }
}
