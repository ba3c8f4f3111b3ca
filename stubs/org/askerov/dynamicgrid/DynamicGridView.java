package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * Stand-in for the DynamicGrid library's grid (that library is not served). Outside edit mode it
 * is a plain GridView. In edit mode it takes every touch: the item touched, or the one that
 * startEditMode(int) names, moves in its BaseDynamicGridAdapter to the position under the finger.
 */
public class DynamicGridView extends GridView {
    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private boolean mEditMode;
    private int mDragPosition = INVALID_POSITION;
    private OnDropListener mOnDropListener;
    private OnDragListener mOnDragListener;

    public DynamicGridView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    public void startEditMode() {
        startEditMode(INVALID_POSITION);
    }

    public void startEditMode(int pPosition) {
        mEditMode = true;
        startDrag(pPosition);
    }

    public void stopEditMode() {
        mEditMode = false;
        mDragPosition = INVALID_POSITION;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void setOnDropListener(OnDropListener pOnDropListener) {
        mOnDropListener = pOnDropListener;
    }

    public void setOnDragListener(OnDragListener pOnDragListener) {
        mOnDragListener = pOnDragListener;
    }

    private void startDrag(int pPosition) {
        mDragPosition = pPosition;
        if (pPosition != INVALID_POSITION && mOnDragListener != null) {
            mOnDragListener.onDragStarted(pPosition);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEditMode) {
            return super.onTouchEvent(event);
        }
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(position);
                break;
            case MotionEvent.ACTION_MOVE:
                // This grid moves the item in the adapter as soon as the finger crosses into
                // another cell, with no floating image of the dragged cell; the library's
                // DynamicGridView draws such a hover image that follows the finger.
                if (mDragPosition != INVALID_POSITION && position != INVALID_POSITION && position != mDragPosition) {
                    ((BaseDynamicGridAdapter) getAdapter()).reorderItems(mDragPosition, position);
                    if (mOnDragListener != null) {
                        mOnDragListener.onDragPositionsChanged(mDragPosition, position);
                    }
                    mDragPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragPosition != INVALID_POSITION && mOnDropListener != null) {
                    mOnDropListener.onActionDrop();
                }
                mDragPosition = INVALID_POSITION;
                break;
        }
        return true;
    }
}
