/*
 * Stand-in for AnimateHorizontalProgressBar (com.daasuu.ahp): a horizontal progress bar whose
 * progress can move there in a short animation.
 */
package com.daasuu.ahp;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AnimateHorizontalProgressBar extends ProgressBar {
    public AnimateHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setProgressWithAnim(int progress) {
        ObjectAnimator.ofInt(this, "progress", getProgress(), progress).start();
    }
}
