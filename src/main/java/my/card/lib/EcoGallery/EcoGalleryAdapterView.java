package my.card.lib.EcoGallery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of EcoGallery: an adapter-backed ViewGroup holding one selected position, which tells its
 * OnItemSelectedListener about selection changes by posting to the main thread, as Android's
 * AdapterView does.
 */
public abstract class EcoGalleryAdapterView<T extends Adapter> extends ViewGroup
{
    public static final int INVALID_POSITION = -1;

    public interface OnItemSelectedListener
    {
        void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(EcoGalleryAdapterView<?> parent);
    }

    protected int mItemCount = 0;
    protected int mSelectedPosition = INVALID_POSITION;
    /**
     * The last position the listener was told, INVALID_POSITION until the first notice;
     * EcoGallery.setAdapter resets it.
     */
    int mOldSelectedPosition = INVALID_POSITION;
    OnItemSelectedListener mOnItemSelectedListener;
    /**
     * Bound to the main looper, so notices always run on the UI thread after the current event.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mSelectionNotifier = new Runnable()
    {
        @Override
        public void run()
        {
            // No listener, or no change since the last notice, means no call.
            if (mOnItemSelectedListener == null || mSelectedPosition == mOldSelectedPosition)
                return;
            mOldSelectedPosition = mSelectedPosition;
            T adapter = getAdapter();
            // Position -1 or no adapter is reported as nothing selected.
            if (mSelectedPosition >= 0 && adapter != null)
                mOnItemSelectedListener.onItemSelected(EcoGalleryAdapterView.this, getSelectedView(),
                        mSelectedPosition, adapter.getItemId(mSelectedPosition));
            else
                mOnItemSelectedListener.onNothingSelected(EcoGalleryAdapterView.this);
        }
    };

    public EcoGalleryAdapterView(Context context)
    {
        super(context);
    }

    public EcoGalleryAdapterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public abstract View getSelectedView();

    public abstract void setSelection(int position);

    public void setOnItemSelectedListener(OnItemSelectedListener listener)
    {
        mOnItemSelectedListener = listener;
    }

    public final OnItemSelectedListener getOnItemSelectedListener()
    {
        return mOnItemSelectedListener;
    }

    public int getSelectedItemPosition()
    {
        return mSelectedPosition;
    }

    public int getCount()
    {
        return mItemCount;
    }

    /**
     * Posts one notice to the listener; it is told only if the selection then differs from the
     * last one told, so quick moves that come back give no notice.
     */
    protected void checkSelectionChanged()
    {
        // Removing before posting keeps at most one notice queued, so a burst of changes ends in
        // one call with the final position.
        mHandler.removeCallbacks(mSelectionNotifier);
        mHandler.post(mSelectionNotifier);
    }
}
