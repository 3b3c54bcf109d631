package my.card.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import my.card.lib.EcoGallery.EcoGallery;

/**
 * The app's card gallery: an EcoGallery whose touches can be switched off (isEnabled), which
 * tells whether a finger is on it (isTouching), can hold its layout passes (isStopOnLayoutEvent),
 * takes the drag share that turns a page from Fling_Dist_Ratio, and can turn pages by itself.
 */
public class MyGallery2 extends EcoGallery
{
    /**
     * While true, layout passes are skipped and the children stay where they were.
     */
    public boolean isStopOnLayoutEvent = false;
    public boolean isEnabled = true;
    public boolean isTouching = false;
    public float Fling_Dist_Ratio = 0.3f;

    private int mAutoFlipMs = 0;

    private final Runnable mAutoFlip = new Runnable()
    {
        @Override
        public void run()
        {
            // A page held by a finger, or a locked gallery, is left as it is this round.
            if (!isTouching && isEnabled)
                moveNext();
            postDelayed(this, mAutoFlipMs);
        }
    };

    public MyGallery2(Context context)
    {
        super(context);
    }

    public MyGallery2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void JumpTo(int pos)
    {
        setSelection(pos, true);
    }

    /** On: turns to the next page every ms milliseconds; off: stops. */
    public void AutoFlip(boolean on, int ms)
    {
        // Any pending flip is removed first, so repeated AutoFlip(true, ...) calls never run two
        // timers.
        removeCallbacks(mAutoFlip);
        mAutoFlipMs = ms;
        if (on)
            postDelayed(mAutoFlip, ms);
    }

    @Override
    protected float getTurnRatio()
    {
        return Fling_Dist_Ratio;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        int action = ev.getActionMasked();
        // Tracked in dispatchTouchEvent so isTouching stays right even while isEnabled is false or
        // a child takes the touch.
        if (action == MotionEvent.ACTION_DOWN)
            isTouching = true;
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            isTouching = false;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // When disabled, the gallery neither intercepts nor handles touches, so they pass to other
        // views.
        return isEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return isEnabled && super.onTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (isStopOnLayoutEvent)
            return;
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Stops auto-flipping once the gallery leaves the window.
        removeCallbacks(mAutoFlip);
        super.onDetachedFromWindow();
    }
}
