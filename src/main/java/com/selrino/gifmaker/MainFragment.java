package com.selrino.gifmaker;

import android.support.v4.app.Fragment;

/**
 * The fragment EditorActivity adds to R.id.container; it has no content of its own.
 */
public class MainFragment extends Fragment {
}
