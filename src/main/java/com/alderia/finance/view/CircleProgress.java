package com.alderia.finance.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same ring as RoundProgressBar under a second name.
 */
public class CircleProgress extends RoundProgressBar {

    public CircleProgress(Context context) {
        super(context);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
