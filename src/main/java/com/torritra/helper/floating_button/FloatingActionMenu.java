package com.torritra.helper.floating_button;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The clans fab menu with an update listener. onMenuExpanded runs just before the menu opens and
 * onMenuCollapsed once it has closed, so a listener that calls close() there leaves the menu as
 * the user left it.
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
                if (!opened && updateListener != null) {
                    updateListener.onMenuCollapsed();
                }
            }
        });
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        this.updateListener = listener;
    }

    @Override
    public void open(boolean animate) {
        if (!isOpened() && updateListener != null) {
            updateListener.onMenuExpanded();
        }
        super.open(animate);
    }
}
