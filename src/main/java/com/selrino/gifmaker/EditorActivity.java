/*
 * Holds an editable list of GIF frames (CItem) and shows it in a draggable grid. Frames come from
 * image, video or GIF pickers whose results arrive in onActivityResult, or from reorder effects,
 * and can be removed or rearranged. The list can then be encoded into a GIF for preview. The
 * static mData is the single frame list, and the static mGifFilename caches the last encoded file;
 * every path that changes mData also nulls that cache so a preview never shows stale frames.
 * setupGrid rebuilds the adapter from mData, and updateToolBars switches the action-bar items
 * between normal and edit mode, so it needs both the grid from setupGrid and the menu from
 * onCreateOptionsMenu.
 */
package com.selrino.gifmaker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selrino.gifmaker.Classes.CCommons;
import com.selrino.gifmaker.Classes.CDecoder;
import com.selrino.gifmaker.Classes.CEffects;
import com.selrino.gifmaker.Classes.CImageDynamicAdapter;
import com.selrino.gifmaker.Classes.CIntents;
import com.selrino.gifmaker.Classes.CItem;
import com.selrino.gifmaker.Classes.CTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yalantis.contextmenu.lib.ContextMenuDialogFragment;
import com.yalantis.contextmenu.lib.MenuObject;
import com.yalantis.contextmenu.lib.MenuParams;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemLongClickListener;
import com.yourelink.yellibbaselibrary.YELDialogs;
import com.yourelink.yellibbaselibrary.YELMenu;
import com.yourelink.yellibbaselibrary.YELTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * Also acts as the context-menu listener; the position it receives is the index of the entry in
 * the list built by getMenuObjects.
 */
public class EditorActivity extends ActionBarActivity implements OnMenuItemClickListener, OnMenuItemLongClickListener{


    //region Variables

    Menu mMenu;

    /**
     * Cleared together with mGifFilename wherever the frames change or a new GIF is encoded.
     */
    public static String mGIFUrl = null;
    /**
     * Last encoded GIF for the current frames; null means previewGIF must encode again before it
     * can show a preview.
     */
    public static File mGifFilename = null;

    /**
     * Frames in display order. It is static, so it outlives a single activity instance, and
     * initialize keeps an existing list, so frames given earlier through setData are still there
     * in onCreate.
     */
    public static ArrayList<CItem> mData;
    public static ArrayList<CItem> mDuplicate;
    CImageDynamicAdapter mAdapter;
    ImageLoader mImageLoader;
    /**
     * Recomputed from the screen width on every setupGrid call.
     */
    int mColumns;
    DynamicGridView mGridView;

    /**
     * Built once in initMenuFragment and shown from the add action.
     */
    private DialogFragment mMenuDialogFragment;
    private FragmentManager fragmentManager;

    public static EditorActivity mInstance = null;


    /**
     * Returns the last instance recorded by the constructor or onCreate; only when none exists yet
     * does it construct one directly.
     */
    public static EditorActivity getInstance() {
        if(mInstance == null) {
            mInstance = new EditorActivity();
        }
        return mInstance;
    }

    public EditorActivity() {
        mInstance = this;
    }
    //endregion

    //region On Create/Initialize
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        mInstance = this;
        initialize(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        // Kept so that updateToolBars can find the action items later; this runs after onCreate,
        // so setupGrid has already set mGridView.
        mMenu = menu;
        updateToolBars();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // In edit mode, home only leaves edit mode. Only the done action copies the adapter
            // order back through updateItems; here the grid is rebuilt straight from mData.
            case android.R.id.home: {
                if (!mGridView.isEditMode()) {
                    onBackPressed();
                } else {
                    mGridView.stopEditMode();
                    setupGrid();
                    updateToolBars();
                }
                break;
            }
            case R.id.action_preview: {
                previewGIF();
                break;
            }
            // The tag check stops a second copy of the dialog from being shown while one is
            // already open.
            case R.id.action_add: {
                /* If Menu Was Not Already Showing */
                if (fragmentManager.findFragmentByTag(ContextMenuDialogFragment.TAG) == null)
                    /* Show Menu */
                    mMenuDialogFragment.show(fragmentManager, ContextMenuDialogFragment.TAG);
                break;
            }
            // Copies the arranged order from the adapter into mData, then drops the cached GIF
            // because the frame order may have changed.
            case R.id.action_done: {
                mGridView.stopEditMode();
                updateItems(mGridView.getAdapter());
                updateToolBars();
                mGifFilename = null;
                mGIFUrl = null;
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMenuItemClick(View clickedView, int position) {
        // Positions follow getMenuObjects: 0 is the close entry and falls to default, 1 is images,
        // 2 is video, 3 is GIF and 4 is effects.
        switch (position) {
            case 1: {
                CTools.pickImages(this);
                break;
            }
            case 2: {
                CTools.pickVideo(this);
                break;
            }
            case 3: {
                CTools.pickGIF(this);
                break;
            }
            case 4: {
                showEffects();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onMenuItemLongClick(View view, int i) {

    }

    @Override
    public void onResume() {
        super.onResume();
        updateSettingsDisplay();
    }


    /**
     * Called after new frames are added, so the user can place them right away; the hint is keyed
     * by "drag_to_arrange".
     */
    private void startEditMode() {
        mGridView.startEditMode();
        updateToolBars();
        YELDialogs.ShowHint(EditorActivity.this, "drag_to_arrange", getResources().getString(R.string.drag_to_arrange));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request codes 0, 1 and 2 are treated as image, video and GIF picks. Any other code, or a
        // result other than RESULT_OK, is ignored.
        if(resultCode == RESULT_OK) {
            if(requestCode == 0) {
                //Images selected
                CDecoder decoder = new CDecoder(new CDecoder.OnDecoderResponse() {
                    @Override
                    public void OnSuccess(ArrayList<CItem> data, int delay) {
                        mData.addAll(data);
                        setupGrid();
                        startEditMode();
                    }

                    @Override
                    public void OnFailed(String message) {
                        Toast.makeText(EditorActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                });
                decoder.decodeImages(this, intent);
            } else if (requestCode == 1) {
                //Video selected
                VideoEditor videoEditor = CIntents.showVideoEditor(this, intent.getData());
                videoEditor.setOnVideoEdit(new VideoEditor.OnVideoEdit() {
                    @Override
                    public void OnApply(int startInMilli, int endInMilli) {
                        CDecoder decoder = new CDecoder(new CDecoder.OnDecoderResponse() {
                            @Override
                            public void OnSuccess(ArrayList<CItem> data, int delay) {
                                mData.addAll(data);
                                setupGrid();
                                startEditMode();
                            }

                            @Override
                            public void OnFailed(String message) {
                                Toast.makeText(EditorActivity.this, message, Toast.LENGTH_LONG).show();
                            }
                        });
                        decoder.decodeVideos(EditorActivity.this, intent, startInMilli, endInMilli);
                    }

                    @Override
                    public void OnCancel() {

                    }
                });
            } else if (requestCode == 2) {
                //GIF selected
                CDecoder decoder = new CDecoder(new CDecoder.OnDecoderResponse() {
                    @Override
                    public void OnSuccess(ArrayList<CItem> data, int delay) {
                        mData.addAll(data);
                        setupGrid();
                        startEditMode();
                    }

                    @Override
                    public void OnFailed(String message) {
                        Toast.makeText(EditorActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                });
                decoder.decodeGIF(this, intent);
            }
        }
    }

    /**
     * The effect is chosen by matching the label string, so each label added here must equal the
     * one tested in onClick.
     */
    private void showEffects() {
        final ArrayList<String> menu = new ArrayList<String>();
        menu.add("Reverse");
        menu.add("Add reverse");
        menu.add("Shuffle");

        YELMenu.showSelection(this, "", menu, new YELMenu.OnShowSelection() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ArrayList<CItem> temp = new ArrayList<CItem>();
                // mData is copied into temp before it is cleared, so the effect reads a list that
                // clear() leaves intact; setupGrid then redraws the grid and drops the cached GIF.
                temp.addAll(mData);
                if(menu.get(i).equals("Reverse")) {
                    mData.clear();
                    mData.addAll(CEffects.reverse(temp));
                } else if (menu.get(i).equals("Add reverse")) {
                    mData.clear();
                    mData.addAll(CEffects.addReverse(temp));
                } else if (menu.get(i).equals("Shuffle")) {
                    mData.clear();
                    mData.addAll(CEffects.shuffle(temp));
                }
                setupGrid();
            }
        });
    }

    /**
     * Rebuilds mData in adapter order. For example, if the grid now shows C, A, B, mData becomes
     * [C, A, B].
     */
    private void updateItems(ListAdapter listAdapter) {

        mData.clear();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            mData.add((CItem) listAdapter.getItem(i));
        }
    }


    /**
     * Runs on every onResume, so values changed on the settings screen show on return. A repeat of
     * 0 is shown as Forever and a quality of 0 as Default.
     */
    private void updateSettingsDisplay() {
        TextView tvWidth = (TextView) findViewById(R.id.tvWidth);
        TextView tvHeight = (TextView) findViewById(R.id.tvHeight);
        TextView tvDelay = (TextView) findViewById(R.id.tvDelay);
        TextView tvLoop = (TextView) findViewById(R.id.tvLoop);
        TextView tvQuality = (TextView) findViewById(R.id.tvQuality);
        tvWidth.setText("Max Width: " + CCommons.getInstance().getOptions().width + "px");
        tvHeight.setText("Max Height: " + CCommons.getInstance().getOptions().height + "px");
        tvDelay.setText("Delay: " + CCommons.getInstance().getOptions().delay + " ms");
        if(CCommons.getInstance().getOptions().repeat == 0) {
            tvLoop.setText("Repeat: " + "Forever");
        } else {
            tvLoop.setText("Repeat: " + CCommons.getInstance().getOptions().repeat);
        }

        if(CCommons.getInstance().getOptions().quality == 0) {
            tvQuality.setText("Quality: " + "Default");
        } else {
            tvQuality.setText("Quality: " + CCommons.getInstance().getOptions().quality);
        }


        LinearLayout llSettingsDisplay = (LinearLayout) findViewById(R.id.llSettingsDisplay);
        // Setting the listener again on each resume replaces the earlier one, so only one settings
        // screen opens per tap.
        llSettingsDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CIntents.showSettingsScreen(v.getContext());
            }
        });
    }

    /**
     * Reuses the cached file when there is one. Otherwise it encodes mData and stores the result
     * in OnSuccess, so a second preview with unchanged frames skips encoding.
     */
    private void previewGIF() {
        if(mGifFilename == null) {
            CDecoder decoder = new CDecoder(new CDecoder.OnEncodeGIFResponse() {
                @Override
                public void OnSuccess(File filename) {
                    mGifFilename = filename;
                    mGIFUrl = null;
                    CIntents.showGIFPreview(EditorActivity.this, CTools.toFilename(mGifFilename.getAbsolutePath()));

                }

                @Override
                public void OnFailed(String error) {
                    Toast.makeText(EditorActivity.this, error, Toast.LENGTH_LONG).show();
                }
            });
            decoder.encodeGIF(EditorActivity.this, mData);
        } else {
            CIntents.showGIFPreview(EditorActivity.this, CTools.toFilename(mGifFilename.getAbsolutePath()));
        }
    }

    /**
     * Relies on mMenu from onCreateOptionsMenu. All three items are hidden first, then edit mode
     * shows only done, while normal mode shows add and preview.
     */
    private void updateToolBars() {
        MenuItem action_add = mMenu.findItem(R.id.action_add);
        MenuItem action_preview = mMenu.findItem(R.id.action_preview);
        MenuItem action_done = mMenu.findItem(R.id.action_done);

        action_add.setVisible(false);
        action_preview.setVisible(false);
        action_done.setVisible(false);

        if (mGridView.isEditMode()) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Arrange your images");

            action_done.setVisible(true);
        } else {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getText(R.string.app_name));

            action_add.setVisible(true);
            action_preview.setVisible(true);
        }
    }


    private void setupGrid() {
        int screenWidth = YELTools.getScreenWidth(this);
        // Width divided by 114 times the scale factor, rounded. For example, 1080 px with a factor
        // of 3 gives 1080 / 342 ≈ 3.16, so 3 columns.
        mColumns = Math.round(screenWidth / (114.0F * YELTools.getScaleFactor(this)));
        // The adapter and grid listeners are rebuilt from mData on every call. After any change to
        // mData, this must run again for the grid to show it, and it drops the cached GIF.
        mGifFilename = null;
        mGIFUrl = null;
        mAdapter = new CImageDynamicAdapter(this, mData, mColumns, mImageLoader);

        // The view is looked up again and every listener re-registered, because each call replaces
        // the adapter.
        mGridView = (DynamicGridView) findViewById(R.id.dynamic_grid);
        mGridView.setAdapter(mAdapter);

        mGridView.setNumColumns(mColumns);

        // The drop and drag callbacks are left empty, so nothing changes mData during a drag; the
        // order is read back only by updateItems.
        mGridView.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
            }
        });

        mGridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
            }


            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
            }
        });

        // A long press starts edit mode on that item. Returning true consumes the event.
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mGridView.startEditMode(position);
                updateToolBars();
                return true;
            }
        });

        // Outside edit mode, a tap offers Rearrange or Remove; in edit mode taps do nothing.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (!mGridView.isEditMode()) {
                    final ArrayList<String> menu = new ArrayList<String>();
                    menu.add("Rearrange");
                    menu.add("Remove");

                    YELMenu.showSelection(view.getContext(), "", menu, new YELMenu.OnShowSelection() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(menu.get(i).equals("Rearrange")) {
                                mGridView.startEditMode();
                                updateToolBars();
                            } else if(menu.get(i).equals("Remove")){
                                // Removes by the position captured when the item was tapped, then
                                // rebuilds the grid so later positions match the list again.
                                mData.remove(position);
                                mGifFilename = null;
                                mGIFUrl = null;
                                setupGrid();
                            }

                        }
                    });

                }
            }
        });
    }



    /**
     * fragmentManager must be set here before addFragment and before the add action uses it to
     * show the menu.
     */
    private void setupButtons() {
        fragmentManager = getSupportFragmentManager();
        initMenuFragment();

        addFragment(new MainFragment(), true, R.id.container);
    }

    /**
     * Replaces the frames with a new list holding pData's items, so later edits to mData do not
     * change the caller's list; any cached GIF is dropped.
     */
    public void setData(ArrayList<CItem> pData) {
        mData = new ArrayList<CItem>();
        mData.addAll(pData);

        mGifFilename = null;
        mGIFUrl = null;

        mDuplicate = null;
    }


    /**
     * The image loader is set up before setupGrid because the adapter receives it, and setupGrid
     * comes before setupButtons so mGridView exists before any menu or toolbar update.
     */
    private void initialize(Bundle savedInstanceState) {
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(ImageLoaderConfiguration.createDefault(this));

        if(mData == null) {
            mData = new ArrayList<CItem>();
        }



        mDuplicate = null;

        setupGrid();

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        setupButtons();

        // Hint keyed by "done_arrange", shown as the editor opens.
        YELDialogs.ShowHint(EditorActivity.this, "done_arrange", getResources().getString(R.string.done_arrange));

    }


    //endregion

    //region Others
    private void initMenuFragment() {
        // The action bar size comes from tool_bar_height, and setClosableOutside(false) means a
        // tap outside the menu does not close it.
        MenuParams menuParams = new MenuParams();
        menuParams.setActionBarSize((int) getResources().getDimension(R.dimen.tool_bar_height));
        menuParams.setMenuObjects(getMenuObjects());
        menuParams.setClosableOutside(false);
        mMenuDialogFragment = ContextMenuDialogFragment.newInstance(menuParams);
    }

    /**
     * The order of this list sets the positions that onMenuItemClick switches on, so inserting an
     * entry shifts every later case.
     */
    private List<MenuObject> getMenuObjects() {
        List<MenuObject> menuObjects = new ArrayList<>();

        // The close entry has an icon and no title, and sits at position 0.
        MenuObject close = new MenuObject();
        close.setResource(R.mipmap.ic_action_cancel);


        MenuObject addImages = new MenuObject("Add Images");
        addImages.setResource(R.drawable.ic_action_picture);

        MenuObject addVideo = new MenuObject("Add Video");
        addVideo.setResource(R.drawable.ic_action_movie);

        MenuObject addGif = new MenuObject("Add GIF");
        addGif.setResource(R.drawable.ic_action_present);

        MenuObject addEffects = new MenuObject("Add Effects");
        addEffects.setResource(R.mipmap.ic_action_armchair);


        menuObjects.add(close);
        menuObjects.add(addImages);
        menuObjects.add(addVideo);
        menuObjects.add(addGif);
        menuObjects.add(addEffects);

        return menuObjects;
    }

    /* Adding Fragment */
    protected void addFragment(Fragment fragment, boolean addToBackStack, int containerId) {
        // refresh menu items
        invalidateOptionsMenu();

        // The fragment's class name is both its tag and its back stack name. If an entry with that
        // name is already on the back stack, popBackStackImmediate with flags 0 pops back to it
        // and returns true, so nothing new is added.
        String backStackName = fragment.getClass().getName();
        boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStackName, 0);

        if (!fragmentPopped) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(containerId, fragment, backStackName)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            ;
            if (addToBackStack) {
                transaction.addToBackStack(backStackName);
            }

            transaction.commit();
        }
    }
    //endregion

    @Override
    public void onBackPressed() {
        // Outside edit mode, leaving needs a confirmation; in edit mode, back works like home and
        // only leaves edit mode.
        if(!mGridView.isEditMode()) {
            YELDialogs.showYesNoDialog(EditorActivity.this, "GIF Pro", "Do you want to leave editor and go back to Main Menu?", new YELDialogs.OnYesNoDialogResponse() {
                @Override
                public void onYes(DialogInterface dialogInterface, int i) {
                    // Temp files, and the frames that use them, are cleared only when the user
                    // confirms leaving.
                    CTools.getInstance().clearTempFiles(EditorActivity.this);
                    // mData is static, so it is emptied here; otherwise the next editor would
                    // start with these frames.
                    mData.clear();
                    finish();
                }

                @Override
                public void onNo(DialogInterface dialogInterface, int i) {

                }
            });
        } else {
            mGridView.stopEditMode();
            setupGrid();
            updateToolBars();
        }
    }
}
