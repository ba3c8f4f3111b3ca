/*
 * A screen for picking a time range of a video, reported to the caller in milliseconds through the
 * static OnVideoEdit callback. initialize reads the "filePath" extra, wires a tap on the video to
 * show or hide the toolbar, and calls setupPlayer. Once the video is prepared, playback starts and
 * setupToolBar builds both seek bars from the duration. A 100 ms runnable then keeps playback
 * looping inside the selection and moves the position bar. Apply passes the range and finishes,
 * and back or up calls OnCancel, so setOnVideoEdit must be called before the user can reach
 * either.
 */
package com.selrino.gifmaker;

import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.selrino.gifmaker.Classes.CTools;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class VideoEditor extends ActionBarActivity {

    /**
     * Set by the constructor and again in onCreate, so getInstance returns the latest activity. It
     * constructs a bare one only if none exists yet.
     */
    public static VideoEditor mInstance = null;
    /**
     * Static, so one listener is shared by every instance and stays set between launches.
     */
    public static OnVideoEdit mOnVideoEdit;

    private VideoView myVideoView;
    /**
     * The saved playback position in ms. A nonzero value makes onPrepared pause the video instead
     * of auto-playing it.
     */
    private int position = 0;
    RangeSeekBar<Integer> rangeSeekBar, singleSeekBar;
    private ProgressDialog progressDialog;
    private MediaController mediaControls;
    private Handler mHandler = new Handler();

    /**
     * A debounce flag that blocks further toolbar toggles for 100 ms after a touch.
     */
    boolean bVideoIsBeingTouched;
    Uri mFilePath;

    public VideoEditor() {
        mInstance = this;
    }

    public static VideoEditor getInstance() {
        if (mInstance == null) mInstance = new VideoEditor();
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor);

        mInstance = this;

        initToolbar();
        initialize();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under "Position", the same key that onRestoreInstanceState reads back and seeks
        // to.
        savedInstanceState.putInt("Position", myVideoView.getCurrentPosition());
        myVideoView.pause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        position = savedInstanceState.getInt("Position");
        myVideoView.seekTo(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_video_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_apply:
                // Both values are in ms, taken from the range bar that setupToolBar created.
                mOnVideoEdit.OnApply(rangeSeekBar.getSelectedMinValue(), rangeSeekBar.getSelectedMaxValue());
                finish();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initToolbar() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Select range");
    }

    private void updateFrameDisplay() {
        int millis = rangeSeekBar.getSelectedMaxValue() - rangeSeekBar.getSelectedMinValue();
        TextView tvFrames = (TextView) findViewById(R.id.tvFrames);
        // The arithmetic runs before the string concatenation. For example, a 2400 ms range gives
        // 2400 / 1000 + 1 = 3, which is shown as "3".
        tvFrames.setText(millis / 1000 + 1 + "");
    }

    /**
     * Runs every 100 ms. Once playback passes the range end it jumps back to the
     * range start, so the selection loops. singleSeekBar shows the play position as a zero-width
     * range.
     */
    private Runnable onEveryTenthSecond = new Runnable() {
        @Override
        public void run() {
            if (myVideoView.getCurrentPosition() >= rangeSeekBar.getSelectedMaxValue()) {
                myVideoView.pause();
                myVideoView.seekTo(rangeSeekBar.getSelectedMinValue());
                myVideoView.start();
                myVideoView.postDelayed(onEveryTenthSecond, 100);
            } else {
                myVideoView.postDelayed(onEveryTenthSecond, 100);
            }
            singleSeekBar.setSelectedMinValue(myVideoView.getCurrentPosition());
            singleSeekBar.setSelectedMaxValue(myVideoView.getCurrentPosition());
            // The frame count is refreshed on every tick, so it follows the thumbs as they are
            // dragged.
            updateFrameDisplay();
        }
    };

    private void setupToolBar() {
        rangeSeekBar = (RangeSeekBar) findViewById(R.id.rangeSeekBar);
        // The default selection is the middle fifth of the video. For example, with 10000 ms the
        // range runs from start 4000 to 10000 - 4000 = 6000.
        int start = (int) (myVideoView.getDuration() * 0.4);

        rangeSeekBar.setRangeValues(0, myVideoView.getDuration());
        rangeSeekBar.setSelectedMinValue(start);
        rangeSeekBar.setSelectedMaxValue(myVideoView.getDuration() - start);
        // Moving either thumb restarts playback from the new minimum.
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                myVideoView.seekTo(minValue);
                myVideoView.start();
            }
        });

        // The position bar uses the same 0 to duration scale, so its zero-width range lines up
        // with the range bar.
        singleSeekBar = (RangeSeekBar) findViewById(R.id.singleSeekBar);
        singleSeekBar.setRangeValues(0, myVideoView.getDuration());
        singleSeekBar.setSelectedMinValue(myVideoView.getCurrentPosition());
        singleSeekBar.setSelectedMaxValue(myVideoView.getCurrentPosition());
    }

    private void setupPlayer() {
        if (mediaControls == null) {
            mediaControls = new MediaController(VideoEditor.this, false);
        }

        myVideoView = (VideoView) findViewById(R.id.videoView);

        progressDialog = new ProgressDialog(VideoEditor.this);
        progressDialog.setTitle("Video to GIF");
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // The path from CTools.getPath is parsed back into a Uri for the retriever, whose
            // duration metadata is in ms.
            retriever.setDataSource(this, Uri.parse(CTools.getPath(this, mFilePath)));
            // Get the video duration.
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            int duration = Integer.parseInt(time);
            myVideoView.setVideoURI(mFilePath);
            myVideoView.seekTo(duration / 1000000);
        } catch (Exception e) {
            // Any failure while reading the duration ends the editor with the exception message.
            // This includes a missing value, because parseInt(null) throws.
            Toast.makeText(VideoEditor.this, e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        myVideoView.requestFocus();
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressDialog.dismiss();

                // Zero means there is no restored position. Playback starts at the range minimum,
                // or at 40% of the duration to match setupToolBar's default start. The ticker is
                // removed before it is posted, so a repeated preparation never runs two tickers.
                if (position == 0) {
                    if (rangeSeekBar != null) {
                        myVideoView.seekTo(rangeSeekBar.getSelectedMinValue());
                    } else {
                        int start = (int) (myVideoView.getDuration() * 0.4);
                        myVideoView.seekTo(start);
                    }
                    myVideoView.start();
                    myVideoView.removeCallbacks(onEveryTenthSecond);
                    myVideoView.postDelayed(onEveryTenthSecond, 100);
                } else {
                    // After a restore the video stays paused at the saved position. The ticker is
                    // not posted in this branch.
                    myVideoView.pause();
                }

                // Looping lets playback wrap at the end of the file even when the ticker is not
                // running.
                mp.setLooping(true);
                // setupToolBar reads getDuration, so it can only run once the video is prepared.
                // A later preparation keeps the selected range.
                if (rangeSeekBar == null)
                    setupToolBar();
            }
        });
    }

    public void setOnVideoEdit(OnVideoEdit onVideoEdit) {
        mOnVideoEdit = onVideoEdit;
    }

    private void initialize() {

        // The starting intent must carry "filePath" as a URI string.
        mFilePath = Uri.parse(getIntent().getExtras().getString("filePath"));

        final LinearLayout llToolbar = (LinearLayout) findViewById(R.id.llToolbar);

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        // A single tap delivers several MotionEvents. The flag lets only the first of them toggle
        // the toolbar, and returning true consumes them all.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!bVideoIsBeingTouched) {

                    bVideoIsBeingTouched = true;

                    if (llToolbar.getVisibility() == View.VISIBLE) {
                        llToolbar.setVisibility(View.GONE);
                    } else {
                        llToolbar.setVisibility(View.VISIBLE);
                    }

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bVideoIsBeingTouched = false;
                        }
                    }, 100);
                }
                return true;
            }
        });

        setupPlayer();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The listener is told after the activity finishes. The home/up button reaches this method
        // too.
        mOnVideoEdit.OnCancel();
    }

    // Callbacks for applying or cancelling the selected range
    public interface OnVideoEdit {
        /**
         * Both bounds are in ms on the video's timeline, with minValue no greater than maxValue as
         * the range bar keeps them.
         */
        void OnApply(int minValue, int maxValue);

        void OnCancel();
    }
}
