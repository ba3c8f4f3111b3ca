/*
 * Tests editing the frame list of an editor that holds three picked images. They cover the effects
 * from the add menu, drag-to-rearrange in edit mode (kept by done, dropped by back), removing a
 * frame, and the leave dialog. Assertions compare item identity in the static
 * EditorActivity.mData, and some check that an edit clears mGifFilename. Helpers drive the grid
 * with item clicks and touch events and idle the main looper after each step so posted work and
 * dialogs run.
 */
package com.selrino.gifmaker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.selrino.gifmaker.Classes.CCommons;
import com.selrino.gifmaker.Classes.CItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditingTest extends EditorTestBase {

    @Test
    public void effectsReorderTheFrames() throws IOException {
        EditorActivity editor = editorWithFrames();
        // A snapshot of the starting order A, B, C, taken because the effects change mData.
        List<CItem> abc = new ArrayList<>(EditorActivity.mData);
        CItem a = abc.get(0), b = abc.get(1), c = abc.get(2);

        // Effect 0 reverses [A,B,C] to [C,B,A]; effect 1 appends the reverse, giving
        // [C,B,A,A,B,C]; effect 2 only shuffles, so only counts are checked.
        chooseEffect(editor, 0);
        assertEquals(Arrays.asList(c, b, a), EditorActivity.mData);
        chooseEffect(editor, 1);
        assertEquals(Arrays.asList(c, b, a, a, b, c), EditorActivity.mData);
        chooseEffect(editor, 2);
        assertEquals(6, EditorActivity.mData.size());
        for (CItem item : abc) {
            // Counts by reference, so each of the three original objects must occur exactly twice.
            assertEquals(2, EditorActivity.mData.stream().filter(x -> x == item).count());
        }
        assertEquals(6, editor.mGridView.getCount());
    }

    @Test
    public void dragThenDoneKeepsTheNewOrder() throws IOException {
        EditorActivity editor = editorWithFrames();
        List<CItem> abc = new ArrayList<>(EditorActivity.mData);
        // A non-null marker, so the later null check shows that the reorder discarded it.
        EditorActivity.mGifFilename = new File("cached.gif");

        // The long press starts edit mode, and dropping A on position 2 gives [B,C,A] only once
        // done is clicked; until then mData keeps A, B, C.
        drag(editor, 0, 2);
        assertTrue(editor.mGridView.isEditMode());
        assertEquals(abc, EditorActivity.mData);
        shadowOf(editor).clickMenuItem(R.id.action_done);
        assertFalse(editor.mGridView.isEditMode());
        assertEquals(Arrays.asList(abc.get(1), abc.get(2), abc.get(0)), EditorActivity.mData);
        assertNull(EditorActivity.mGifFilename);
    }

    @Test
    public void backInEditModeOnlyLeavesEditMode() throws IOException {
        EditorActivity editor = editorWithFrames();
        List<CItem> abc = new ArrayList<>(EditorActivity.mData);
        // Choice 0, "Rearrange", enters edit mode by tapping rather than by a long press.
        tapFrame(editor, 0, 0);
        assertTrue(editor.mGridView.isEditMode());
        drag(editor, 0, 2);

        // In edit mode, back only leaves the mode and drops the drag, so both mData and the
        // adapter still start with A.
        editor.onBackPressed();
        assertFalse(editor.mGridView.isEditMode());
        assertFalse(editor.isFinishing());
        assertEquals(abc, EditorActivity.mData);
        assertEquals(abc.get(0), editor.mGridView.getAdapter().getItem(0));
    }

    @Test
    public void removeTakesTheFrameOut() throws IOException {
        EditorActivity editor = editorWithFrames();
        List<CItem> abc = new ArrayList<>(EditorActivity.mData);
        EditorActivity.mGifFilename = new File("cached.gif");

        // Choice 1 at position 1 removes B, leaving [A,C] and two cells.
        tapFrame(editor, 1, 1);
        assertEquals(Arrays.asList(abc.get(0), abc.get(2)), EditorActivity.mData);
        assertEquals(2, editor.mGridView.getCount());
        assertNull(EditorActivity.mGifFilename);
    }

    @Test
    public void leavingAsksAndYesClearsTheTempFiles() throws IOException {
        EditorActivity editor = editorWithFrames();
        File temp = new File(Environment.getExternalStorageDirectory(), CCommons.getDirectoryName());
        // One temp copy for each of the three picked images.
        assertEquals(3, temp.listFiles().length);

        editor.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to leave editor and go back to Main Menu?", shadowOf(dialog).getMessage());
        // The negative button keeps the editor and its files; the positive one below finishes it,
        // empties the temp folder, and the next editor starts with no frames.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(editor.isFinishing());
        assertEquals(3, temp.listFiles().length);

        editor.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertEquals(0, temp.listFiles().length);
        assertEquals(0, openEditor().mGridView.getCount());
    }

    /**
     * The editor with three picked images A, B, C, out of edit mode.
     */
    private static EditorActivity editorWithFrames() throws IOException {
        EditorActivity editor = openEditor();
        addImages(editor, image(30, 20, Color.RED), image(30, 20, Color.GREEN), image(30, 20, Color.BLUE));
        // Adding images enters edit mode; done leaves it so each test starts outside it.
        shadowOf(editor).clickMenuItem(R.id.action_done);
        idle();
        return editor;
    }

    private static void chooseEffect(EditorActivity pEditor, int pIndex) {
        // Position 4 of the add menu opens the effects list, and pIndex picks its entry.
        clickAddMenu(pEditor, 4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pIndex);
        idle();
    }

    /**
     * Taps the frame at pPosition and chooses pChoice of "Rearrange", "Remove".
     */
    private static void tapFrame(EditorActivity pEditor, int pPosition, int pChoice) {
        // The child view at pPosition is passed as the clicked view, and pPosition also serves as
        // its id.
        pEditor.mGridView.performItemClick(pEditor.mGridView.getChildAt(pPosition), pPosition, pPosition);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pChoice);
        idle();
    }

    /**
     * Presses the frame at pFrom (long enough to start edit mode when not in it) and drags it onto
     * the frame at pTo.
     */
    private static void drag(EditorActivity pEditor, int pFrom, int pTo) {
        touch(pEditor, MotionEvent.ACTION_DOWN, pFrom);
        // Waiting the tap timeout and then the long-press timeout lets the grid see a long press
        // before the move.
        idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()));
        idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        touch(pEditor, MotionEvent.ACTION_MOVE, pTo);
        touch(pEditor, MotionEvent.ACTION_UP, pTo);
        idle();
    }

    private static void touch(EditorActivity pEditor, int pAction, int pPosition) {
        View child = pEditor.mGridView.getChildAt(pPosition);
        // Events are timed with uptimeMillis, the clock that idleFor advances.
        long now = SystemClock.uptimeMillis();
        // The centre of the child in the grid's own coordinates, since getLeft and getTop are
        // relative to the grid.
        pEditor.mGridView.dispatchTouchEvent(MotionEvent.obtain(now, now, pAction,
                child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f, 0));
    }
}
