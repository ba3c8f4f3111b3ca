/*
 * A splash screen that shows the app version, waits five seconds and then either shows a preloaded
 * interstitial ad or closes itself. Initialize fills the version label and starts the timer, while
 * the interstitial is created and begins loading in onCreate at the same time. When the timer
 * ends, InitializeAll runs an empty background task, and its onPostExecute decides what to do. If
 * the ad is shown, the activity finishes only in onAdClosed. The back button does nothing, so the
 * timer and the ad are the only ways out.
 */
package com.selrino.gifmaker;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.selrino.gifmaker.Classes.CCommons;
import com.yourelink.yellibbaselibrary.YELAsyncTasks;

public class SplashScreenActivity extends Activity {

    InterstitialAd mInterstitialAd;
    CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        mInterstitialAd = new InterstitialAd(this);
        // CCommons.isDebug always returns false, so the release ad unit from resources is the one
        // used.
        if (CCommons.isDebug()) {
            mInterstitialAd.setAdUnitId("YOUR_TEST_AD_UNIT_ID");
        } else {
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.app_interstitial_id));
        }
        requestNewInterstitial();

        // Closing the ad is what ends the splash when an ad was shown. A fresh ad is requested
        // before finishing.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                finish();
            }
        });

        Initialize();
    }

    // Back navigation is disabled on the splash screen.
    @Override
    public void onBackPressed() {

    }

    private void requestNewInterstitial() {
        AdRequest adRequest;
        if (CCommons.isDebug()) {
            adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        mInterstitialAd.loadAd(adRequest);
    }

    private void InitializeAll() {
        // The background step does no work and returns null; the task serves only to run
        // onPostExecute after the timer.
        YELAsyncTasks.executeSimpleAsyncTask(SplashScreenActivity.this, "", "", false, false, new YELAsyncTasks.OnSimpleAysncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public String onDoInBackground(String... strings) {
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                // If no ad has loaded within the five seconds, the splash closes at once instead
                // of waiting.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    requestNewInterstitial();
                } else {
                    finish();
                }
            }
        });
    }

    private void Initialize() {
        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        PackageInfo pInfo = null;
        try {
            pInfo = getBaseContext().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvVersion.setText("Ver " + pInfo.versionName);

        // Runs for 5000 ms with 1000 ms ticks that are ignored. Only onFinish matters, and it
        // hands over to InitializeAll.
        mCountDownTimer = new CountDownTimer(1000 * 5, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                cancel();
                InitializeAll();
            }
        }.start();
    }

}
