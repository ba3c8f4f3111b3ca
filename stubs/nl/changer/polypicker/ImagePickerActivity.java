package nl.changer.polypicker;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the multi-image picker library (that library is not served). It lists the
 * device's images from MediaStore for multiple choice; Done returns the chosen ones as file Uris
 * in the Parcelable[] extra EXTRA_IMAGE_URIS.
 */
public class ImagePickerActivity extends ListActivity {
    public static final String EXTRA_IMAGE_URIS = "nl.changer.changer.nl.polypicker.extra.selected_image_uris";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Uri> uris = new ArrayList<>();
                SparseBooleanArray checked = getListView().getCheckedItemPositions();
                for (int i = 0; i < checked.size(); i++) {
                    if (checked.valueAt(i)) {
                        Cursor cursor = (Cursor) getListView().getItemAtPosition(checked.keyAt(i));
                        uris.add(Uri.fromFile(new File(cursor.getString(1))));
                    }
                }
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMAGE_URIS, uris.toArray(new Uri[0])));
                finish();
            }
        });
        getListView().addFooterView(done);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null, null);
        // Each row shows the image's file path as text in this stub, unlike the picker library,
        // which shows thumbnails.
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_multiple_choice, cursor,
                new String[]{MediaStore.Images.Media.DATA}, new int[]{android.R.id.text1}, 0));
    }
}
