package com.yalantis.contextmenu.lib.interfaces;

import android.view.View;

/**
 * Stand-in for the context menu library's listener (that library is not served): the activity
 * that shows a ContextMenuDialogFragment gets the long-tapped item's position.
 */
public interface OnMenuItemLongClickListener {
    void onMenuItemLongClick(View clickedView, int position);
}
