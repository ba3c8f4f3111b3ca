package com.yalantis.contextmenu.lib;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemLongClickListener;

/**
 * Stand-in for the context menu library's dialog (that library is not served). It lists the
 * MenuObjects in order, each with its icon and title. A tap calls the hosting activity's
 * OnMenuItemClickListener and a long tap its OnMenuItemLongClickListener, with the item's
 * position; either closes the menu.
 */
public class ContextMenuDialogFragment extends DialogFragment {
    public static final String TAG = ContextMenuDialogFragment.class.getSimpleName();

    private MenuParams mMenuParams;

    public static ContextMenuDialogFragment newInstance(MenuParams pMenuParams) {
        ContextMenuDialogFragment fragment = new ContextMenuDialogFragment();
        fragment.mMenuParams = pMenuParams;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(mMenuParams.mClosableOutside);
        // Items appear at once as plain text rows in this stub, unlike the library, which animates
        // them in.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < mMenuParams.mMenuObjects.size(); i++) {
            final int position = i;
            MenuObject menuObject = mMenuParams.mMenuObjects.get(i);
            TextView item = new TextView(getActivity());
            item.setText(menuObject.mTitle);
            item.setMinHeight(mMenuParams.mActionBarSize);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setCompoundDrawablesWithIntrinsicBounds(menuObject.mResource, 0, 0, 0);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OnMenuItemClickListener) getActivity()).onMenuItemClick(v, position);
                    dismiss();
                }
            });
            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((OnMenuItemLongClickListener) getActivity()).onMenuItemLongClick(v, position);
                    dismiss();
                    return true;
                }
            });
            layout.addView(item);
        }
        return layout;
    }
}
