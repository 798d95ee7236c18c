/*
 * Drives a ProgressBar through an Animation: on each frame the framework passes the interpolated
 * time, and the bar's progress is set to that fraction of the way from the start value to the end
 * value.
 */
package com.torritra.helper;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * Moves a progress bar's progress from one value to another.
 */
public class ProgressBarAnimation extends Animation {
    private ProgressBar progressBar;
    private float from;
    private float to;

    public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // For example, from 20 to 80 at interpolatedTime 0.5 gives 20 + 60 × 0.5 = 50. The int
        // cast drops any fraction, so 50.7 would become 50.
        progressBar.setProgress((int) (from + (to - from) * interpolatedTime));
    }
}
