/*
 * A card's position decides its cell through Rows and Cols, so SetInitValue must run before
 * setAdapter, which sizes its arrays from those values. setAdapter registers the observer and
 * bindViews adds the adapter's views as children. onMeasure gives every card one cell of width /
 * Cols by height / VisibleRows. onLayout stacks each column upward from the bottom edge.
 * UpdateFallIcon and ShowFallDownBtnAnimation read the same per-column count that onLayout stacks
 * by, so they must run after visibilities change.
 */
package my.card.lib.game.memory;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import my.card.lib.R;

/**
 * The board of the memory game: lays the adapter's cards out cols x rows (position p at row
 * p / cols, column p % cols) and shows the bottom visibleRows of them. Each column stacks its
 * cards from the bottom, skipping GONE ones, so in fall mode the cards above a removed card fall
 * into its place; a fall icon over a column tells that cards still wait above it.
 */
public class Puzzle_Boxs extends ViewGroup {

    Context mContext;
    BaseAdapter mAdapter;
    View[] cardViews = new View[0];
    ImageView[] fallIcons = new ImageView[0];
    int Rows = 1, Cols = 1, VisibleRows = 1;
    int FallIconTopMargin = 0;
    public boolean isFallAnimPlay = true;

    final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindViews();
        }
    };

    public Puzzle_Boxs(Context context) {
        super(context);
        mContext = context;
        setClipChildren(true);
    }

    public void SetInitValue(Context context, int rows, int cols, int visibleRows) {
        mContext = context;
        Rows = rows;
        Cols = cols;
        // The value is clamped to 1..rows. For example, 0 becomes 1, and 6 with rows 4 becomes 4.
        // This keeps the h / VisibleRows divisions in onMeasure and onLayout from dividing by
        // zero.
        VisibleRows = Math.max(1, Math.min(visibleRows, rows));
    }

    public void SetFallIconTopMargin(int margin) {
        FallIconTopMargin = margin;
        requestLayout();
    }

    public void setAdapter(BaseAdapter adapter) {
        // The old adapter is unregistered so its later changes no longer rebind this board.
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(observer);
        mAdapter = adapter;
        removeAllViews();
        // The array length is fixed here from the count at this moment, and bindViews keeps that
        // length on every later change.
        cardViews = new View[adapter == null ? 0 : adapter.getCount()];
        // A fall icon is made for each column only when some rows are hidden. For example, Rows 6,
        // VisibleRows 4 and Cols 3 give 3 icons, while Rows 4 and VisibleRows 4 give none.
        fallIcons = new ImageView[Rows > VisibleRows ? Cols : 0];
        if (adapter == null) return;
        adapter.registerDataSetObserver(observer);
        bindViews();
        // The icons are added after the cards, so they are later children and draw over the cards.
        for (int c = 0; c < fallIcons.length; c++) {
            fallIcons[c] = new ImageView(mContext);
            fallIcons[c].setImageResource(R.drawable.memory_fall_icon);
            addView(fallIcons[c]);
        }
        UpdateFallIcon();
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    // Gets each position's view from the adapter again, reusing the one it has.
    void bindViews() {
        for (int p = 0; p < cardViews.length; p++) {
            View v = mAdapter.getView(p, cardViews[p], this);
            if (v != cardViews[p]) {
                if (cardViews[p] != null) removeView(cardViews[p]);
                // Inserting at index p keeps the card children in position order, ahead of the
                // fall icons.
                addView(v, p);
                cardViews[p] = v;
            }
        }
        requestLayout();
    }

    // Cards still waiting above the shown rows of a column.
    int hiddenCards(int col) {
        int shown = 0;
        for (int r = 0; r < Rows; r++) {
            View v = card(r, col);
            if (v != null && v.getVisibility() != View.GONE) shown++;
        }
        // For example, a column holding 6 cards that are not GONE, with VisibleRows 4, has 2 cards
        // waiting above.
        return Math.max(0, shown - VisibleRows);
    }

    View card(int r, int c) {
        int p = r * Cols + c;
        return p < cardViews.length ? cardViews[p] : null;
    }

    public void UpdateFallIcon() {
        for (int c = 0; c < fallIcons.length; c++) {
            fallIcons[c].setVisibility(hiddenCards(c) > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void ShowFallDownBtnAnimation() {
        UpdateFallIcon();
        for (ImageView iv : fallIcons) {
            if (iv.getVisibility() == View.VISIBLE) {
                Animation a = AnimationUtils.loadAnimation(mContext, R.anim.memory_fall_icon);
                iv.startAnimation(a);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Cards in the hidden rows get the same cell size as the shown ones, so they are ready
        // when they fall into view.
        int cw = w / Math.max(1, Cols), ch = h / VisibleRows;
        for (View v : cardViews) {
            if (v != null) v.measure(MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(ch, MeasureSpec.EXACTLY));
        }
        // The icon is a square a third of the smaller cell side. For example, cells of 120 x 90
        // give icons of 30.
        int iw = Math.min(cw, ch) / 3;
        for (ImageView iv : fallIcons) {
            iv.measure(MeasureSpec.makeMeasureSpec(iw, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(iw, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int h = b - t;
        int cw = (r - l) / Math.max(1, Cols), ch = h / VisibleRows;
        for (int c = 0; c < Cols; c++) {
            int slot = 0;
            // Cards are counted from the bottom row up, and GONE cards take no slot. With h 400
            // and ch 100, the first card gets top 300 and the fifth gets top -100, above the top
            // edge.
            for (int row = Rows - 1; row >= 0; row--) {
                View v = card(row, c);
                if (v == null || v.getVisibility() == View.GONE) continue;
                slot++;
                int top = h - slot * ch;
                int oldTop = v.getTop();
                // A view with no height has never been laid out, so a newly bound card appears in
                // place instead of falling.
                boolean wasLaidOut = v.getHeight() > 0;
                v.layout(c * cw, top, (c + 1) * cw, top + ch);
                // A card that moved down after a removal falls into place.
                if (isFallAnimPlay && wasLaidOut && oldTop < top) {
                    // The animation starts at the old place and ends at the new one. With oldTop
                    // 100 and top 200, it begins 100 pixels up.
                    TranslateAnimation a = new TranslateAnimation(0, 0, oldTop - top, 0);
                    a.setDuration(300);
                    v.startAnimation(a);
                }
            }
        }
        for (int c = 0; c < fallIcons.length; c++) {
            ImageView iv = fallIcons[c];
            // This centres the icon across its column.
            int x = c * cw + (cw - iv.getMeasuredWidth()) / 2;
            iv.layout(x, FallIconTopMargin, x + iv.getMeasuredWidth(), FallIconTopMargin + iv.getMeasuredHeight());
        }
    }
}
