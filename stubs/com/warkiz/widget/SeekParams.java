// Stand-in for the IndicatorSeekBar library (see IndicatorSeekBar): one change of the bar.
package com.warkiz.widget;

public class SeekParams {
    public float progressFloat;
}
