package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the DynamicGrid library's adapter (that library is not served). It keeps its own
 * copy of the items, so a drag changes only the adapter's order, and gives each item a stable id
 * that moves with it.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<Object> mItems = new ArrayList<>();
    private final ArrayList<Long> mIds = new ArrayList<>();

    /**
     * The grid's own column count lays the items out, so pColumnCount is not kept.
     */
    protected BaseDynamicGridAdapter(Context pContext, List<?> pItems, int pColumnCount) {
        mContext = pContext;
        mItems.addAll(pItems);
        for (long id = 0; id < mItems.size(); id++) {
            mIds.add(id);
        }
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mIds.get(position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Moves the item at pFrom to pTo; the items between shift by one.
     */
    public void reorderItems(int pFrom, int pTo) {
        mItems.add(pTo, mItems.remove(pFrom));
        mIds.add(pTo, mIds.remove(pFrom));
        notifyDataSetChanged();
    }
}
