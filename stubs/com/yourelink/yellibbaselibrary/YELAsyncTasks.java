package com.yourelink.yellibbaselibrary;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Stand-in for the yourelink base library's task helper (that library is not served): runs the
 * three callbacks as an AsyncTask, behind a progress dialog with the given title and message when
 * pShowProgress is set.
 */
public class YELAsyncTasks {
    public interface OnSimpleAysncTask {
        void onPreExecute();

        String onDoInBackground(String... strings);

        void onPostExecute(String result);
    }

    public static void executeSimpleAsyncTask(final Context pContext, final String pTitle, final String pMessage,
                                              final boolean pShowProgress, final boolean pCancelable,
                                              final OnSimpleAysncTask pTask) {
        new AsyncTask<String, String, String>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                if (pShowProgress) {
                    progressDialog = ProgressDialog.show(pContext, pTitle, pMessage, true, pCancelable);
                }
                pTask.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                return pTask.onDoInBackground(strings);
            }

            @Override
            protected void onPostExecute(String result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                pTask.onPostExecute(result);
            }
        }.execute();
    }
}
