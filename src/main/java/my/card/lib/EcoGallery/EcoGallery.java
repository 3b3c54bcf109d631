/*
 * Shows one adapter view at a time and turns pages by sliding between them. setAdapter, the data
 * observer and onLayout bind the selected position through slideTo. slideTo asks the adapter for a
 * view, reusing mScrap when sliding and the current view otherwise, keeps the previous view as
 * mOutgoing and starts animateShift. When the animator ends, its handler detaches mOutgoing and
 * parks it in mScrap for the next slide. Touch handling moves mSelected with the finger; on
 * release it either changes mSelectedPosition and calls slideTo with the drag offset, or springs
 * the view back. Each change of mSelectedPosition is followed by checkSelectionChanged, so the
 * posted listener notice sees it.
 */
package my.card.lib.EcoGallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.SpinnerAdapter;

/**
 * A horizontal gallery showing one adapter view (one card) a page. A swipe or fling past a
 * threshold slides to the next or previous item; setSelection, moveNext and movePrevious do the
 * same from code. Only the selected view is kept (plus the outgoing one while a slide runs); the
 * selection listener is told, posted, as soon as the selected position changes.
 */
public class EcoGallery extends EcoGalleryAdapterView<SpinnerAdapter>
{
    /**
     * Duration in milliseconds of every slide and spring-back run by animateShift.
     */
    private static final int SLIDE_DURATION = 250;

    private SpinnerAdapter mAdapter;
    /**
     * mSelected is the bound view for mSelectedPosition. mOutgoing is the previous view, attached
     * only while a slide runs. mScrap is a detached view handed to the adapter as convertView on
     * the next slide.
     */
    private View mSelected, mOutgoing, mScrap;
    /**
     * Set when the adapter or its data changed, so onLayout and setSelection rebind even an
     * unchanged position; slideTo clears it.
     */
    private boolean mDataChanged;
    private int mSpacing = 0;
    /**
     * Alpha the outgoing view shows while it slides out; the end handler resets it to 1.
     */
    private float mUnselectedAlpha = 0.5f;
    /**
     * The running slide, if any. endSlide finishes it, and its end handler acts only while it is
     * still this animator.
     */
    private ValueAnimator mAnimator;

    private VelocityTracker mVelocityTracker;
    private float mDownX, mDownY;
    /**
     * True once a horizontal move has passed the touch slop; only then does the view follow the
     * finger or can a release turn the page.
     */
    private boolean mDragging;
    private final int mTouchSlop, mMinFlingVelocity;

    private final DataSetObserver mObserver = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            // Clamps the selection into the new count. With 3 items and position 5 it becomes 2;
            // with 0 items it becomes -1, which onLayout treats as nothing to show.
            mItemCount = mAdapter.getCount();
            if (mSelectedPosition >= mItemCount)
                mSelectedPosition = mItemCount - 1;
            else if (mSelectedPosition < 0 && mItemCount > 0)
                mSelectedPosition = 0;
            // Marks the bound view stale so the next layout rebinds it from the adapter even when
            // the position did not change.
            mDataChanged = true;
            requestLayout();
            checkSelectionChanged();
        }

        @Override
        public void onInvalidated()
        {
            // Handled as a change: the count is read again and the view rebound.
            onChanged();
        }
    };

    public EcoGallery(Context context)
    {
        this(context, null);
    }

    public EcoGallery(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        // Minimum horizontal speed, in pixels per second, for a short fling to still turn the
        // page: 400 dp, so 1200 px/s at density 3.
        mMinFlingVelocity = (int) (400 * context.getResources().getDisplayMetrics().density);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams
    {
        public LayoutParams(Context c, AttributeSet attrs)
        {
            super(c, attrs);
        }

        public LayoutParams(int w, int h)
        {
            super(w, h);
        }

        public LayoutParams(ViewGroup.LayoutParams source)
        {
            super(source);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams()
    {
        // Children fill the gallery by default; layoutChild sizes them to the padded area in any
        // case.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
    {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p)
    {
        return p instanceof LayoutParams;
    }

    @Override
    public SpinnerAdapter getAdapter()
    {
        return mAdapter;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter)
    {
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mObserver);
        // Finishes any running slide first, so its end handler releases the outgoing view before
        // all children are removed.
        endSlide();
        removeAllViewsInLayout();
        mSelected = mScrap = null;
        mAdapter = adapter;
        mItemCount = adapter == null ? 0 : adapter.getCount();
        // Starts at the first item, or at INVALID_POSITION when the adapter is null or empty.
        // Resetting mOldSelectedPosition makes the listener hear about position 0 again.
        mSelectedPosition = mItemCount > 0 ? 0 : INVALID_POSITION;
        mOldSelectedPosition = INVALID_POSITION;
        if (adapter != null)
            adapter.registerDataSetObserver(mObserver);
        // The actual binding waits for onLayout, which sees mDataChanged.
        mDataChanged = true;
        requestLayout();
        checkSelectionChanged();
    }

    @Override
    public View getSelectedView()
    {
        return mSelected;
    }

    public void setSpacing(int spacing)
    {
        mSpacing = spacing;
    }

    public void setUnselectedAlpha(float unselectedAlpha)
    {
        mUnselectedAlpha = unselectedAlpha;
    }

    /** Notices are posted whenever the position changes, during a fling too. */
    public void setCallbackDuringFling(boolean shouldCallback)
    {
    }

    @Override
    public void setSelection(int position)
    {
        setSelection(position, false);
    }

    /** Positions outside the adapter are ignored. */
    public void setSelection(int position, boolean animate)
    {
        if (mAdapter == null || position < 0 || position >= mItemCount)
            return;
        // Reselecting the bound position does nothing unless the data changed, in which case the
        // same position is rebound.
        if (position == mSelectedPosition && mSelected != null && !mDataChanged)
            return;
        // Direction of travel: 1 when moving to a higher position, so the new view enters from the
        // right; -1 otherwise.
        int dir = position > mSelectedPosition ? 1 : -1;
        // A slide needs a bound view to slide away from and a measured width; otherwise the new
        // view is bound in place at once.
        boolean slide = animate && mSelected != null && getWidth() > 0 && position != mSelectedPosition;
        mSelectedPosition = position;
        slideTo(dir, slide, 0);
        checkSelectionChanged();
    }

    public boolean moveNext()
    {
        if (mItemCount > 0 && mSelectedPosition < mItemCount - 1)
        {
            // Animated step, for example from item 2 of 5 to item 3. At the last item nothing
            // happens and false is returned.
            setSelection(mSelectedPosition + 1, true);
            return true;
        }
        return false;
    }

    public boolean movePrevious()
    {
        if (mItemCount > 0 && mSelectedPosition > 0)
        {
            setSelection(mSelectedPosition - 1, true);
            return true;
        }
        return false;
    }

    /** Share of the width a drag must pass to turn the page (without a fast fling). */
    protected float getTurnRatio()
    {
        // Subclasses can override this. At 0.5 on a 1080 px wide gallery, a drag must pass 540 px
        // unless it is a fast fling in the same direction.
        return 0.5f;
    }

    /**
     * Binds the view of mSelectedPosition. With slide the current view goes out on the side away
     * from dir while the new one comes in from offset (the finger's drag) to 0.
     */
    private void slideTo(int dir, boolean slide, float offset)
    {
        // Ends any earlier slide so its outgoing view is released into mScrap before this one
        // starts.
        endSlide();
        View old = mSelected;
        // When sliding, the current view must stay on screen, so the adapter may reuse only
        // mScrap, the view freed by the last slide; otherwise it may reuse the current view
        // itself.
        View v = mAdapter.getView(mSelectedPosition, slide ? mScrap : old, this);
        mDataChanged = false;
        // A new view during a slide keeps the old one attached as mOutgoing. mScrap is cleared
        // because the adapter may have just used it.
        if (slide && v != old)
        {
            mScrap = null;
            mOutgoing = old;
        }
        else if (old != null && old != v)
            removeViewInLayout(old);
        mSelected = v;
        // A view that is not yet our child is detached from any other parent, added without a new
        // layout request, and laid out at once so it can be drawn this frame.
        if (v != null && v.getParent() != this)
        {
            ViewParent p = v.getParent();
            if (p instanceof ViewGroup)
                ((ViewGroup) p).removeView(v);
            addViewInLayout(v, -1, v.getLayoutParams() != null ? v.getLayoutParams() : generateDefaultLayoutParams(), true);
            layoutChild(v);
            invalidate();
        }
        if (v != null)
        {
            v.setAlpha(1f);
            // The new view starts where the finger left the page (0 for moves from code), and the
            // animation brings it home.
            v.setTranslationX(offset);
        }
        // With no outgoing view, only a leftover drag offset needs to spring back.
        if (mOutgoing == null)
        {
            if (v != null && offset != 0)
                animateShift(offset, 0, 0);
            return;
        }
        mOutgoing.setAlpha(mUnselectedAlpha);
        // One page is the width plus the spacing, for example 1080 + 20 = 1100. With dir 1 and a
        // drag of -300, the new view runs from 800 to 0 while the outgoing one runs from -300 to
        // -1100.
        int page = getWidth() + mSpacing;
        animateShift(dir * page + offset, 0, dir * page);
    }

    /** Runs the selected view from 'from' to 'to'; the outgoing view trails it by outGap. */
    private void animateShift(float from, float to, final int outGap)
    {
        // Replacing mAnimator makes any older animator's end handler return early, since that
        // handler checks identity.
        mAnimator = ValueAnimator.ofFloat(from, to);
        mAnimator.setDuration(SLIDE_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator a)
            {
                float s = (Float) a.getAnimatedValue();
                if (mSelected != null)
                    mSelected.setTranslationX(s);
                if (mOutgoing != null)
                    mOutgoing.setTranslationX(s - outGap);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // An animator that was replaced must not clear the state of the current one.
                if (mAnimator != animation)
                    return;
                mAnimator = null;
                if (mSelected != null)
                    mSelected.setTranslationX(0);
                if (mOutgoing != null)
                {
                    // The outgoing view is detached and reset to full opacity and no offset, so it
                    // can go back to the adapter as convertView on the next slide.
                    removeViewInLayout(mOutgoing);
                    mOutgoing.setTranslationX(0);
                    mOutgoing.setAlpha(1f);
                    mScrap = mOutgoing;
                    mOutgoing = null;
                    invalidate();
                }
            }
        });
        mAnimator.start();
    }

    private void endSlide()
    {
        if (mAnimator != null)
            mAnimator.end();
    }

    private void layoutChild(View child)
    {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before the first layout the size is unknown; onLayout's loop lays the child out once the
        // size is set.
        if (w <= 0 || h <= 0)
            return;
        // Each child gets exactly the padded area, so one card fills the page.
        child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int pw = getPaddingLeft() + getPaddingRight(), ph = getPaddingTop() + getPaddingBottom();
        int w = 0, h = 0;
        for (int i = 0; i < getChildCount(); i++)
        {
            View c = getChildAt(i);
            measureChild(c, widthMeasureSpec, heightMeasureSpec);
            w = Math.max(w, c.getMeasuredWidth());
            h = Math.max(h, c.getMeasuredHeight());
        }
        // Wraps the largest child plus padding, at least the suggested minimum, then resolved
        // against the parent's spec.
        setMeasuredDimension(resolveSize(Math.max(w + pw, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h + ph, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Binds the selected view here, after setAdapter, after a data change, or when none is
        // bound yet.
        if (mAdapter != null && mSelectedPosition >= 0 && (mDataChanged || mSelected == null))
            slideTo(1, false, 0);
        else if (mItemCount == 0 && mSelected != null)
        {
            // With empty data, every child is dropped, including any outgoing view.
            endSlide();
            removeAllViewsInLayout();
            mSelected = null;
        }
        // Every child, including an outgoing view, covers the same padded area; only translationX
        // separates them.
        for (int i = 0; i < getChildCount(); i++)
            layoutChild(getChildAt(i));
    }

    //
    // Touch: a horizontal drag moves the selected view with the finger; on release a drag past
    // getTurnRatio() of the width, or a fling, turns one page.
    //
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                trackVelocity(ev);
                // Returns false so children still get the down event; the start point is recorded
                // here because onTouchEvent may never see it.
                return false;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                float dx = ev.getX() - mDownX;
                // Takes over the gesture only for a mainly horizontal move past the slop, so
                // vertical scrolls and taps still reach the children.
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY))
                    mDragging = true;
                return mDragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // With nothing to show, touches are not consumed.
        if (mAdapter == null || mItemCount == 0)
            return false;
        trackVelocity(ev);
        float dx = ev.getX() - mDownX;
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                trackVelocity(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Reached when no child took the down event, so this view decides on dragging
                // itself; unlike the intercept check, it does not compare against vertical
                // movement.
                if (!mDragging && Math.abs(dx) > mTouchSlop)
                    mDragging = true;
                if (mDragging && mSelected != null)
                    mSelected.setTranslationX(dx);
                return true;
            case MotionEvent.ACTION_UP:
                // Velocity is measured in pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000);
                float vx = mVelocityTracker.getXVelocity();
                // Turns when the drag passed the width ratio, or when a fast fling goes the same
                // way as the drag. With width 1080, a -600 px drag turns; a -200 px drag turns
                // only if vx is below -mMinFlingVelocity.
                boolean turn = mDragging && (Math.abs(dx) > getWidth() * getTurnRatio()
                        || (Math.abs(vx) > mMinFlingVelocity && Math.signum(vx) == Math.signum(dx)));
                // A leftward drag (dx < 0) goes to the next item. At either end the target is out
                // of range, and the view springs back instead.
                int target = mSelectedPosition + (dx < 0 ? 1 : -1);
                if (turn && target >= 0 && target < mItemCount)
                {
                    mSelectedPosition = target;
                    // dx carries the finger's offset into the slide, so the views continue from
                    // where they are.
                    slideTo(dx < 0 ? 1 : -1, getWidth() > 0 && mSelected != null, dx);
                    checkSelectionChanged();
                }
                else if (mDragging && mSelected != null)
                    animateShift(dx, 0, 0);
                // Releases the velocity tracker; the next down event obtains a new one.
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging && mSelected != null)
                    animateShift(dx, 0, 0);
                endTouch();
                return true;
        }
        return true;
    }

    private void startTouch(MotionEvent ev)
    {
        // A touch during a slide finishes it at once, so the drag starts from a settled view.
        endSlide();
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDragging = false;
        if (mVelocityTracker != null)
            mVelocityTracker.clear();
    }

    private void trackVelocity(MotionEvent ev)
    {
        if (mVelocityTracker == null)
            mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
    }

    private void endTouch()
    {
        mDragging = false;
        if (mVelocityTracker != null)
        {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
