package my.card.lib.game.memory;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import my.card.lib.R;

/**
 * One card of the memory game: its data (place, picture, name, sound), its state, and the flip of
 * the memory_card view the puzzle adapter binds to it. It is built on a worker thread, so it makes
 * no Handler; its timing runs on the bound view.
 */
public class Puzzle_MemoryCard2 {

    public enum Card_Type {Normal, Normal1, Normal2, Black, Speech, Word, Bomb, Empty}

    public enum Card_State {Back, Open, Empty, Remove}

    public interface OnCardStateChangeListener {
        void onOpenStart();

        void onOpenEnd();

        void onCloseStart();

        void onCloseEnd();
    }

    /**
     * One half of a flip, so an animated flip takes 240 ms in all.
     */
    static final long FLIP_HALF_MS = 120;

    Context mContext;
    OnCardStateChangeListener listener;
    public int X, Y, CardIdx, SoundId, pos;
    public String CardName = "";
    public String CardName2 = "";
    public String CardThemeID = "";
    public String CardImgPathFile = "";
    public Card_Type CardType = Card_Type.Normal;
    public Card_State CardState = Card_State.Back;
    public View CardView;

    public Puzzle_MemoryCard2(Context context) {
        mContext = context;
    }

    public void setOnCardStateChangeListener(OnCardStateChangeListener l) {
        listener = l;
    }

    public ImageView getFaceImageView() {
        // Null until a view is bound, so callers get null before that.
        return CardView == null ? null : (ImageView) CardView.findViewById(R.id.ivCardFace);
    }

    public View getCardFaceView() {
        return CardView == null ? null : CardView.findViewById(R.id.flCardFace);
    }

    public View getCardBackView() {
        return CardView == null ? null : CardView.findViewById(R.id.flCardBack);
    }

    /**
     * A square card keeps its face picture square; a grid of 3 or more cards a side lets it fill
     * the cell.
     */
    public void setSquareCardEnabled(boolean enabled) {
        ImageView img = getFaceImageView();
        if (img != null) img.setAdjustViewBounds(enabled);
    }

    // Turns the card face up after the delay; the state is Open before onOpenEnd runs.
    public void FlipCardOpen(long delay) {
        runLater(new Runnable() {
            public void run() {
                if (listener != null) listener.onOpenStart();
                flip(getCardBackView(), getCardFaceView(), true, new Runnable() {
                    public void run() {
                        CardState = Card_State.Open;
                        if (listener != null) listener.onOpenEnd();
                    }
                });
            }
        }, delay);
    }

    // Turns the card face down after the delay, with or without the flip animation.
    public void FlipCardClose(long delay, final boolean anim) {
        runLater(new Runnable() {
            public void run() {
                // Checked when the delay ends, so a card closed or changed meanwhile is left alone
                // and fires no close events.
                if (CardState != Card_State.Open) return;
                if (listener != null) listener.onCloseStart();
                flip(getCardFaceView(), getCardBackView(), anim, new Runnable() {
                    public void run() {
                        CardState = Card_State.Back;
                        if (listener != null) listener.onCloseEnd();
                    }
                });
            }
        }, delay);
    }

    // Face down at once, no animation and no events.
    public void CardClose() {
        CardState = Card_State.Back;
        View face = getCardFaceView(), back = getCardBackView();
        if (face != null) face.setVisibility(View.GONE);
        if (back != null) {
            // Width is reset in case a flip was cut short with the side shrunk.
            back.setScaleX(1f);
            back.setVisibility(View.VISIBLE);
        }
    }

    void runLater(Runnable r, long delay) {
        // With no delay, or with no bound view, the action runs at once on the calling thread.
        if (delay <= 0 || CardView == null) r.run();
        else CardView.postDelayed(r, delay);
    }

    // Shrinks the shown side to nothing, swaps sides, then widens the other side.
    void flip(final View from, final View to, boolean anim, final Runnable end) {
        // With a side missing or the animation off, the sides swap at once; end still runs, so the
        // state and events follow.
        if (from == null || to == null || !anim) {
            if (from != null) from.setVisibility(View.GONE);
            if (to != null) {
                to.setScaleX(1f);
                to.setVisibility(View.VISIBLE);
            }
            end.run();
            return;
        }
        // Cancels a shrink still running on this side, so two flips do not overlap on it.
        from.animate().cancel();
        from.animate().scaleX(0f).setDuration(FLIP_HALF_MS).withEndAction(new Runnable() {
            public void run() {
                from.setVisibility(View.GONE);
                // Brought back to full width, so it shows whole the next time it is made visible.
                from.setScaleX(1f);
                // The other side starts at zero width and grows, so the two halves look like one
                // card turning.
                to.setScaleX(0f);
                to.setVisibility(View.VISIBLE);
                to.animate().scaleX(1f).setDuration(FLIP_HALF_MS).withEndAction(end).start();
            }
        }).start();
    }
}
