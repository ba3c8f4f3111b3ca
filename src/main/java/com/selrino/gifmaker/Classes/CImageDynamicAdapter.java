/*
 * Supplies cells for a reorderable grid of frame items, each showing a thumbnail loaded from the
 * item's working copy. Cells are reused through a view holder stored as the view's tag. Thumbnails
 * are decoded synchronously inside getView at a 200 by 200 target size.
 */
package com.selrino.gifmaker.Classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.selrino.gifmaker.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class CImageDynamicAdapter extends BaseDynamicGridAdapter {
    ImageLoader mImageLoader;

    public CImageDynamicAdapter(Context pContext, List<?> items, int columnCount, ImageLoader pImageLoader)
    {
        super(pContext, items, columnCount);
        mImageLoader = pImageLoader;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ItemViewHolder holder;
        if (convertView == null)
        {
            // Inflated only for a new cell. A recycled cell reuses the holder kept in its tag, so
            // findViewById runs once per cell.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid, null);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
            holder = (ItemViewHolder)convertView.getTag();

        holder.build((CItem)getItem(position));
        return convertView;
    }

    /**
     * Runs synchronously on the thread that calls getView, decoding to RGB_565 with EXIF
     * orientation applied. Repeat loads can come from the loader's memory cache.
     */
    private Bitmap getBitmap(String pFilename)
    {
        DisplayImageOptions options = new DisplayImageOptions.Builder().considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).build();
        ImageSize targetSize = new ImageSize(200,200);
        return mImageLoader.loadImageSync(pFilename, targetSize, options);
    }

    private class ItemViewHolder
    {
        private ImageView   ivImage;
        private CheckBox    cbSelected;

        private ItemViewHolder(View view)
        {
            ivImage = (ImageView)view.findViewById(R.id.ivImage);
            cbSelected = new CheckBox(view.getContext());
        }

        /**
         * Items without a working copy get no new bitmap set.
         */
        void build(CItem pItem)
        {
            if(pItem.tempFilename != null)
            {
                ivImage.setImageBitmap(getBitmap(CTools.toFilename(pItem.tempFilename.getAbsolutePath())));
            }
        }

    }
}
