package com.yourelink.yellibbaselibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Stand-in for the yourelink base library's menu (that library is not served): a list dialog.
 */
public class YELMenu {
    /**
     * Receives the dialog and the index of the chosen item.
     */
    public interface OnShowSelection extends DialogInterface.OnClickListener {
    }

    public static void showSelection(Context pContext, String pTitle, ArrayList<String> pItems, OnShowSelection pListener) {
        new AlertDialog.Builder(pContext).setTitle(pTitle).setItems(pItems.toArray(new String[0]), pListener).show();
    }
}
