/*
 * The "filePath" extra is turned into a plain path, the whole file is handed to GifDecoder, and
 * showNextFrame then drives playback: each run shows one frame and posts itself again on mHandler.
 * The posting runs on the main looper, so frames change on the UI thread. onDestroy removes the
 * pending post, which ends the loop. The constructor and onCreate both store the activity in the
 * static mInstance.
 */
package com.selrino.gifmaker;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrino.gifmaker.Classes.GifDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Plays the GIF that the "filePath" extra names (a file:// name): its frames, decoded with
 * GifDecoder, each shown for its own delay, over and over.
 */
public class PreviewActivity extends Activity {

    public static PreviewActivity mInstance = null;

    ImageView mImageView;
    GifDecoder mGifDecoder;
    /**
     * new Handler() binds to the looper of the thread that constructs the activity, which is the
     * main thread for activities the system creates.
     */
    private Handler mHandler = new Handler();

    public static PreviewActivity getInstance() {
        if (mInstance == null) mInstance = new PreviewActivity();
        return mInstance;
    }

    public PreviewActivity() {
        mInstance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageView = new ImageView(this);
        setContentView(mImageView);
        mInstance = this;

        File file = new File(Uri.parse(getIntent().getStringExtra("filePath")).getPath());
        mGifDecoder = new GifDecoder();
        try {
            // file.length() supplies the byte count the decoder reads; a missing file shows its
            // message in a toast and returns before anything is scheduled.
            mGifDecoder.read(new FileInputStream(file), (int) file.length());
        } catch (FileNotFoundException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // With zero frames, nothing is posted and the view stays empty.
        if (mGifDecoder.getFrameCount() > 0) {
            showNextFrame.run();
        }
    }

    private Runnable showNextFrame = new Runnable() {
        @Override
        public void run() {
            // Advancing before reading makes the first call show frame 0 and wraps past the last
            // frame, so playback loops; getNextDelay then gives the delay of the frame just shown.
            mGifDecoder.advance();
            mImageView.setImageBitmap(mGifDecoder.getNextFrame());
            mHandler.postDelayed(showNextFrame, mGifDecoder.getNextDelay());
        }
    };

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(showNextFrame);
        super.onDestroy();
    }
}
