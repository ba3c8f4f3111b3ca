package com.selrino.gifmaker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selrino.gifmaker.Classes.CIntents;

/**
 * The launcher and Main Menu: shows the splash screen when first created, and opens the editor
 * from its button. The editor returns here when it finishes.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            CIntents.showSplashScreen(this);
        }
        findViewById(R.id.btnEditor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CIntents.showEditorScreen(MainActivity.this);
            }
        });
    }
}
