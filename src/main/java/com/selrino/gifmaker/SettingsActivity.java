/*
 * onCreate copies the five COptions values from CCommons into EditTexts, and onPause reads them
 * back into the same options object. Because onPause also runs when another screen covers this
 * one, the options update whenever the screen leaves the foreground, not only when it finishes.
 * showValue and readValue are the two halves of that round trip.
 */
package com.selrino.gifmaker;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.selrino.gifmaker.Classes.CCommons;
import com.selrino.gifmaker.Classes.COptions;

/**
 * Edits the shared options. The fields are filled with the current values, and leaving the screen
 * writes them back; a field left empty or not a number keeps its value.
 */
public class SettingsActivity extends Activity {

    /**
     * Set by both the constructor and onCreate; getInstance constructs one directly only while it
     * is null.
     */
    public static SettingsActivity mInstance = null;

    EditText etWidth, etHeight, etDelay, etRepeat, etQuality;

    public static SettingsActivity getInstance() {
        if (mInstance == null) mInstance = new SettingsActivity();
        return mInstance;
    }

    public SettingsActivity() {
        mInstance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mInstance = this;

        COptions options = CCommons.getInstance().getOptions();
        etWidth = showValue(R.id.etWidth, options.width);
        etHeight = showValue(R.id.etHeight, options.height);
        etDelay = showValue(R.id.etDelay, options.delay);
        etRepeat = showValue(R.id.etRepeat, options.repeat);
        etQuality = showValue(R.id.etQuality, options.quality);
    }

    @Override
    protected void onPause() {
        super.onPause();
        COptions options = CCommons.getInstance().getOptions();
        // Each field falls back to the value it would replace, and no range is checked, so "-5" is
        // stored as it is while "abc" leaves the old value.
        options.width = readValue(etWidth, options.width);
        options.height = readValue(etHeight, options.height);
        options.delay = readValue(etDelay, options.delay);
        options.repeat = readValue(etRepeat, options.repeat);
        options.quality = readValue(etQuality, options.quality);
    }

    /**
     * Writes pValue as decimal text and returns the view so onCreate can keep it for onPause.
     */
    private EditText showValue(int pId, int pValue) {
        EditText editText = (EditText) findViewById(pId);
        editText.setText(String.valueOf(pValue));
        return editText;
    }

    private static int readValue(EditText pEditText, int pValue) {
        try {
            // parseInt accepts an optional sign and decimal digits only, so "", " 5" or
            // "3000000000" (beyond int range) throw and give pValue back.
            return Integer.parseInt(pEditText.getText().toString());
        } catch (NumberFormatException e) {
            return pValue;
        }
    }
}
