/*
 * Tests the three ways frames reach the editor: images from the picker, a time range of a video
 * through VideoEditor, and the frames of a picked GIF. Each path starts at the add menu and gets a
 * faked activity result. The frames are checked through the temp copies in EditorActivity.mData,
 * decoded back and compared by size and centre colour. ShadowMediaMetadataRetriever supplies the
 * video's duration, frames and errors, and MediaProvider answers the content URI that the GIF path
 * is read from.
 */
package com.selrino.gifmaker;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.selrino.gifmaker.Classes.AnimatedGifEncoder;
import com.selrino.gifmaker.Classes.CItem;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FramesInTest extends EditorTestBase {

    @Test
    public void pickedImagesBecomeResizedFramesInEditMode() throws IOException {
        EditorActivity editor = openEditor();
        // With the default 640×480 maximum, 1280×720 scales by min(640/1280, 480/720) = 0.5 to
        // 640×360, while 300×400 already fits and keeps its size.
        File wide = image(1280, 720, Color.RED);
        File tall = image(300, 400, Color.BLUE);
        addImages(editor, wide, tall);

        assertEquals(2, EditorActivity.mData.size());
        assertFrame(EditorActivity.mData.get(0), wide, 640, 360, Color.RED);
        assertFrame(EditorActivity.mData.get(1), tall, 300, 400, Color.BLUE);
        assertEquals(2, editor.mGridView.getCount());
        // A drawable on the second cell's ivImage shows the grid has bound a thumbnail for it.
        ImageView thumbnail = (ImageView) editor.mGridView.getChildAt(1).findViewById(R.id.ivImage);
        assertNotNull(thumbnail.getDrawable());
        // Adding images enters edit mode, with its title, the done action and the drag hint.
        assertTrue(editor.mGridView.isEditMode());
        assertEquals("Arrange your images", editor.getSupportActionBar().getTitle());
        assertTrue(editor.mMenu.findItem(R.id.action_done).isVisible());
        assertEquals(editor.getString(R.string.drag_to_arrange), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void imagePickerResultsWithoutImagesAddNothing() throws IOException {
        EditorActivity editor = openEditor();
        // One frame is added first so the checks below can show that empty results leave it in
        // place.
        addImages(editor, image(10, 10, Color.RED));

        clickAddMenu(editor, 1);
        // A result with no selected-URIs extra; the test expects the toast "Parsable URI is null".
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals("Parsable URI is null", ShadowToast.getTextOfLatestToast());

        // With no files, addImages sends an empty Uri array, which the test expects to give "No
        // image selected.".
        addImages(editor);
        assertEquals("No image selected.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, EditorActivity.mData.size());
        assertEquals(1, editor.mGridView.getCount());
    }

    @Test
    public void videoRangeBecomesOneFrameASecond() {
        EditorActivity editor = openEditor();
        Uri video = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "clip.mp4"));
        DataSource source = DataSource.toDataSource(editor, Uri.parse(video.getPath()));
        // The duration is 10000 ms, and frames are added at 2, 3, 4 and 5 s, with times in
        // microseconds (second × 1,000,000) as MediaMetadataRetriever uses.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int second = 2; second <= 5; second++) {
            Bitmap frame = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colors[second - 2]);
            ShadowMediaMetadataRetriever.addFrame(source, second * 1000000L, frame);
        }

        VideoEditor videoEditor = pickVideo(editor, video).get();
        RangeSeekBar<Integer> range = videoEditor.rangeSeekBar;
        // The default range on a 10 s video is 4000 to 6000 ms, and "3" counts both ends at one
        // frame a second: 4, 5 and 6 s.
        assertEquals(4000, (int) range.getSelectedMinValue());
        assertEquals(6000, (int) range.getSelectedMaxValue());
        assertEquals("3", text(videoEditor, R.id.tvFrames));
        // Touching the video hides the toolbar.
        videoEditor.findViewById(R.id.videoView).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertEquals(View.GONE, videoEditor.findViewById(R.id.llToolbar).getVisibility());

        range.setSelectedMinValue(2000);
        // The range 2000 to 5500 ms holds the whole seconds 2, 3, 4 and 5, so four frames are
        // expected, in that order.
        range.setSelectedMaxValue(5500);
        // Coming back from the background prepares the video again; the range stays.
        VideoView videoView = (VideoView) videoEditor.findViewById(R.id.videoView);
        // A fresh onPrepared, as after returning from the background, must not reset the chosen
        // range.
        shadowOf(videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(2000, (int) videoEditor.rangeSeekBar.getSelectedMinValue());
        shadowOf(videoEditor).clickMenuItem(R.id.action_apply);
        idle();

        assertEquals(4, EditorActivity.mData.size());
        for (int i = 0; i < 4; i++) {
            Bitmap copy = BitmapFactory.decodeFile(EditorActivity.mData.get(i).tempFilename.getPath());
            // Each 1280×720 frame is halved to 640×360, so (320, 180) is its centre, checked
            // against the colour stored for that second.
            assertEquals(640, copy.getWidth());
            assertEquals(colors[i], copy.getPixel(320, 180));
        }
    }

    @Test
    public void videoErrorsAndBackAddNoFrames() {
        EditorActivity editor = openEditor();
        Uri broken = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "broken.mp4"));
        // The retriever throws for this path; the test expects VideoEditor to finish at once and
        // toast the exception message.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(editor, Uri.parse(broken.getPath())),
                new IllegalArgumentException("Cannot read the video"));
        assertTrue(pickVideo(editor, broken).get().isFinishing());
        assertEquals("Cannot read the video", ShadowToast.getTextOfLatestToast());

        Uri video = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "clip.mp4"));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(editor, Uri.parse(video.getPath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        VideoEditor videoEditor = pickVideo(editor, video).get();
        // Back finishes the video editor without adding frames.
        videoEditor.onBackPressed();
        idle();
        assertTrue(videoEditor.isFinishing());

        videoEditor = pickVideo(editor, video).get();
        // With min still 4000, a max of 4000 leaves an empty range; apply gives "No video
        // selected." and mData stays empty.
        videoEditor.rangeSeekBar.setSelectedMaxValue(4000);
        shadowOf(videoEditor).clickMenuItem(R.id.action_apply);
        idle();
        assertEquals("No video selected.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, EditorActivity.mData.size());
    }

    @Test
    public void pickedGifBecomesOneFrameEach() throws IOException {
        EditorActivity editor = openEditor();
        File gif = new File(Environment.getExternalStorageDirectory(), "picked.gif");
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        // The subclass ignores -1, so transparency stays off and the solid colours decode back
        // exactly.
        encoder.setTransparent(-1);
        try (FileOutputStream out = new FileOutputStream(gif)) {
            encoder.start(out);
            for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
                Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
                frame.eraseColor(color);
                encoder.addFrame(frame);
            }
            encoder.finish();
        }
        pickGif(editor, gif);

        assertEquals(3, EditorActivity.mData.size());
        // (5, 5) lies inside every 40×30 frame, and the frames must keep their order.
        assertEquals(Color.RED, BitmapFactory.decodeFile(EditorActivity.mData.get(0).tempFilename.getPath()).getPixel(5, 5));
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(EditorActivity.mData.get(1).tempFilename.getPath()).getPixel(5, 5));
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(EditorActivity.mData.get(2).tempFilename.getPath()).getPixel(5, 5));
    }

    @Test
    public void fileThatIsNoGifAddsNoFrames() throws IOException {
        EditorActivity editor = openEditor();
        // A PNG is sent through the GIF path; the test expects the toast "No GIF selected." and no
        // frames.
        pickGif(editor, image(10, 10, Color.RED));
        assertEquals("No GIF selected.", ShadowToast.getTextOfLatestToast());

        // No provider answers this URI, so its path can't be found.
        clickAddMenu(editor, 3);
        // No provider is registered for this authority, so its path can't be looked up; the test
        // expects a second toast and still no frames.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://no.provider/images/1")));
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(0, EditorActivity.mData.size());
    }

    private static void assertFrame(CItem pItem, File pOriginal, int pWidth, int pHeight, int pColor) {
        // The item must keep the original file and point tempFilename at a resized copy whose size
        // and centre colour are checked.
        assertEquals(pOriginal, pItem.filename);
        Bitmap copy = BitmapFactory.decodeFile(pItem.tempFilename.getPath());
        assertEquals(pWidth, copy.getWidth());
        assertEquals(pHeight, copy.getHeight());
        assertEquals(pColor, copy.getPixel(pWidth / 2, pHeight / 2));
    }

    private static MotionEvent touch(int pAction) {
        // A touch at (10, 10) with down and event times of 0.
        return MotionEvent.obtain(0, 0, pAction, 10, 10, 0);
    }

    /**
     * Picks pVideo from the add menu, opens the video editor that the result starts, and lets the
     * host prepare the video (10 s long).
     */
    private static ActivityController<VideoEditor> pickVideo(EditorActivity pEditor, Uri pVideo) {
        // Position 2 of the add menu opens the video picker with request code 1, and the result
        // must start VideoEditor with the picked Uri string as "filePath".
        clickAddMenu(pEditor, 2);
        ShadowActivity.IntentForResult request = shadowOf(pEditor).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        shadowOf(pEditor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(pVideo));
        Intent intent = shadowOf(pEditor).getNextStartedActivity();
        assertEquals(pVideo.toString(), intent.getStringExtra("filePath"));
        ActivityController<VideoEditor> controller = Robolectric.buildActivity(VideoEditor.class, intent).setup();
        VideoView videoView = (VideoView) controller.get().findViewById(R.id.videoView);
        // A VideoEditor that finished during setup (unreadable video) is not prepared; otherwise
        // the 100 ms idle runs work posted after onPrepared.
        if (!controller.get().isFinishing()) {
            shadowOf(videoView).setDuration(10000);
            shadowOf(videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
            idleFor(Duration.ofMillis(100));
        }
        return controller;
    }

    /**
     * Picks pGif from the add menu; a provider stands in for MediaStore and gives its "_data".
     */
    private static void pickGif(EditorActivity pEditor, final File pGif) {
        clickAddMenu(pEditor, 3);
        ShadowActivity.IntentForResult request = shadowOf(pEditor).getNextStartedActivityForResult();
        assertEquals(2, request.requestCode);
        // The provider is registered before the result arrives, and sPath is static because the
        // instance Robolectric creates reads it at query time.
        Robolectric.setupContentProvider(MediaProvider.class, "media.test");
        MediaProvider.sPath = pGif.getPath();
        shadowOf(pEditor).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media.test/images/1")));
        idle();
    }

    /**
     * Answers every query with one row whose "_data" column (MediaStore.MediaColumns.DATA) holds
     * sPath, whatever the URI, projection or selection. Its other operations do nothing.
     */
    public static class MediaProvider extends ContentProvider {
        static String sPath;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{sPath});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports a successful start, so the provider can be queried.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
