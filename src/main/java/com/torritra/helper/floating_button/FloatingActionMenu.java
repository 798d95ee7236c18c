/*
 * Turns the library menu's single open/closed toggle callback into separate expanded and collapsed
 * calls on one update listener. The constructor installs the bridge once, and the bridge reads the
 * field at toggle time, so a listener set later still receives the calls.
 */
package com.torritra.helper.floating_button;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The clans fab menu with an update listener, told each time the menu opens or closes.
 */
public class FloatingActionMenu extends com.github.clans.fab.FloatingActionMenu {

    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    private OnFloatingActionsMenuUpdateListener updateListener;

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnMenuToggleListener(new OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // If no listener has been set yet, or it was set to null, the toggle is ignored.
                if (updateListener == null) {
                    return;
                }
                if (opened) {
                    updateListener.onMenuExpanded();
                } else {
                    updateListener.onMenuCollapsed();
                }
            }
        });
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        // Replaces any earlier listener. Passing null stops the forwarding.
        this.updateListener = listener;
    }
}
