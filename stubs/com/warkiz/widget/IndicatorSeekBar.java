// Stand-in for the IndicatorSeekBar library, which no registry serves here: a plain SeekBar
// (its range from the layout's android:min and android:max) with the members this app calls.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    public float getProgressFloat() {
        return getProgress();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SeekParams params = new SeekParams();
                params.progressFloat = progress;
                listener.onSeeking(params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }
}
