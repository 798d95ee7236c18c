package com.torritra.helper.floating_button;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A button of FloatingActionMenu, from the clans fab library (setColorNormal, setColorPressed,
 * setLabelText).
 */
public class FloatingActionButton extends com.github.clans.fab.FloatingActionButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
