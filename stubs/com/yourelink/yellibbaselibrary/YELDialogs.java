package com.yourelink.yellibbaselibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Stand-in for the yourelink base library's dialogs (that library is not served).
 */
public class YELDialogs {
    public interface OnYesNoDialogResponse {
        void onYes(DialogInterface dialogInterface, int i);

        void onNo(DialogInterface dialogInterface, int i);
    }

    /**
     * Shows pMessage the first time it is called for pKey; the keys already shown are kept in
     * SharedPreferences.
     */
    public static void ShowHint(Context pContext, String pKey, String pMessage) {
        SharedPreferences preferences = pContext.getSharedPreferences("YELDialogs", Context.MODE_PRIVATE);
        if (!preferences.getBoolean(pKey, false)) {
            preferences.edit().putBoolean(pKey, true).apply();
            new AlertDialog.Builder(pContext).setMessage(pMessage).setPositiveButton("OK", null).show();
        }
    }

    public static void showYesNoDialog(Context pContext, String pTitle, String pMessage, final OnYesNoDialogResponse pResponse) {
        new AlertDialog.Builder(pContext).setTitle(pTitle).setMessage(pMessage)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        pResponse.onYes(dialogInterface, i);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        pResponse.onNo(dialogInterface, i);
                    }
                })
                .show();
    }
}
