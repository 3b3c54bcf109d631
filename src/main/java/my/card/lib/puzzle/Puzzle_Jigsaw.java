/*
 * SetupPuzzle cuts the picture and puts every piece at home. StartPuzzle then either restores
 * saved places or posts Shuffle, which scrambles aryPlace, optionally slides the pieces to their
 * new places, and calls SetReady. Touches are ignored until isReady is set. Each drag ends in
 * MovePiece, which swaps two places and checks for a solve. SaveData, RemoveData and Reset must
 * run on the thread that owns the handler and the view. Reset clears everything, so SetupPuzzle
 * has to be called again before the next StartPuzzle.
 */
package my.card.lib.puzzle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

import java.util.ArrayList;
import java.util.Random;

import my.card.lib.app.GlobalVariable;

/**
 * The jigsaw board: the card's picture cut into Rows x Cols pieces, drawn over the background and
 * under the foreground frame. The pieces are shuffled at the start; the player drags a piece onto
 * another place and the two swap. Solved when every piece is home. The places are saved under
 * SaveKey and come back on the next start.
 */
public class Puzzle_Jigsaw extends View {
    public int RoundCorner = 0;
    public boolean isLandscape = false;
    public boolean isTestMode = false;
    public boolean isHintEnabled = false;
    public boolean isAutoSize = true;
    public boolean isPlayStartAnim = true;
    /** Waits longer before the shuffle, so the whole picture can be seen first. */
    public boolean StartAnimDelay = true;
    public float scale_ratio = 1.0f;
    public float shrink_ratio = 1.0f;
    public Bitmap BackgroundBitmap = null;
    public Bitmap ForegroundBitmap = null;
    public int BackgroundResId = 0;
    public String SaveKey = "";

    public interface OnPuzzleListener {
        void onReady();

        void onSuccess();

        void onMove(int id);
    }

    OnPuzzleListener mOnPuzzleListener;
    GlobalVariable gv;
    /**
     * This Handler is bound to the looper of the thread that constructs the view.
     */
    Handler handler = new Handler();
    ValueAnimator animShuffle = null;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    int Rows = 0;
    int Cols = 0;
    Bitmap bmpSource = null;
    Bitmap[] aryPieces = null;
    /** aryPlace[place] is the piece lying on that place; piece i is home on place i. */
    int[] aryPlace = null;
    /**
     * Holds the places as they were just before the shuffle, so each piece can slide from its old
     * place to its new one.
     */
    int[] aryFromPlace = null;
    /**
     * The value runs from 0 to 1 during the shuffle slide; at 1 every piece is drawn at its own
     * place.
     */
    float animProgress = 1f;
    boolean isReady = false;
    boolean isFinished = false;
    /**
     * A value of -1 means no piece is being dragged.
     */
    int dragPlace = -1;
    float downX, downY, dragDX, dragDY;

    public Puzzle_Jigsaw(Context context, AttributeSet attrs) {
        super(context, attrs);
        gv = (GlobalVariable) context.getApplicationContext();
    }

    public void setOnPuzzleListener(OnPuzzleListener listener) {
        mOnPuzzleListener = listener;
    }

    public void SetupPuzzle(int rows, int cols, Bitmap bmp) {
        Rows = rows;
        Cols = cols;
        bmpSource = bmp;
        if (BackgroundBitmap == null && BackgroundResId != 0)
            BackgroundBitmap = BitmapFactory.decodeResource(getResources(), BackgroundResId);
        // Integer division drops leftover pixels. A picture 1001 wide with 4 columns gives pieces
        // 250 wide, and the last pixel column belongs to no piece.
        int pw = bmp.getWidth() / cols;
        int ph = bmp.getHeight() / rows;
        aryPieces = new Bitmap[rows * cols];
        aryPlace = new int[rows * cols];
        for (int i = 0; i < aryPieces.length; i++) {
            aryPieces[i] = Bitmap.createBitmap(bmp, (i % cols) * pw, (i / cols) * ph, pw, ph);
            // Identity places mean the solved picture, and that is what is drawn until the shuffle
            // runs.
            aryPlace[i] = i;
        }
        isReady = false;
        isFinished = false;
        invalidate();
    }

    /**
     * Takes up the saved places when they are a half-done puzzle of this size, else shows the
     * picture whole and shuffles it after a moment.
     */
    public void StartPuzzle() {
        // SetupPuzzle must have run first, or nothing happens.
        if (aryPieces == null) return;
        isFinished = false;
        ArrayList<Integer> saved = SaveKey.isEmpty() ? null : gv.myDB.getListInt(SaveKey);
        if (isPlaces(saved)) {
            for (int i = 0; i < aryPlace.length; i++) aryPlace[i] = saved.get(i);
            isReady = true;
            // onReady is posted rather than called, so the listener runs after StartPuzzle
            // returns, as it does on the shuffle path.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnPuzzleListener != null) mOnPuzzleListener.onReady();
                }
            });
        } else {
            // Shuffle runs 1000 ms or 300 ms later, and touches stay ignored until it finishes.
            handler.postDelayed(Shuffle, StartAnimDelay ? 1000 : 300);
        }
        invalidate();
    }

    /** Fades the board in after a mode switch. */
    public void StartPuzzle2() {
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(300);
        startAnimation(anim);
    }

    boolean isPlaces(ArrayList<Integer> list) {
        // Saved places are accepted only when they are a permutation of this board's places that
        // is not already solved. For 3 places, [1,0,2] is taken, while [0,1,2], [0,0,2] and a list
        // of length 4 start a new shuffle.
        if (list == null || list.size() != aryPlace.length) return false;
        boolean[] seen = new boolean[list.size()];
        boolean solved = true;
        for (int i = 0; i < list.size(); i++) {
            int p = list.get(i);
            if (p < 0 || p >= seen.length || seen[p]) return false;
            seen[p] = true;
            solved &= p == i;
        }
        return !solved;
    }

    Runnable Shuffle = new Runnable() {
        @Override
        public void run() {
            // This snapshot is the identity at the start, so each piece slides out from its home.
            aryFromPlace = aryPlace.clone();
            // Sattolo's shuffle makes one cycle of all places, so no piece starts at home.
            Random rnd = new Random();
            for (int i = aryPlace.length - 1; i > 0; i--) {
                // j is drawn from 0..i-1 and never equals i. For example, with 2 places the only
                // draw swaps them to [1,0].
                int j = rnd.nextInt(i);
                int t = aryPlace[i];
                aryPlace[i] = aryPlace[j];
                aryPlace[j] = t;
            }
            if (!isPlayStartAnim) {
                SetReady();
                return;
            }
            // The 600 ms animator drives animProgress, which DrawPiece uses to interpolate each
            // piece's position.
            animShuffle = ValueAnimator.ofFloat(0f, 1f);
            animShuffle.setDuration(600);
            animShuffle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    animProgress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animShuffle.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The field is cleared before SetReady, so a later Reset does not cancel an
                    // animator that has already ended.
                    animShuffle = null;
                    SetReady();
                }
            });
            animProgress = 0f;
            animShuffle.start();
        }
    };

    void SetReady() {
        animProgress = 1f;
        isReady = true;
        invalidate();
        if (mOnPuzzleListener != null) mOnPuzzleListener.onReady();
    }

    public void SaveData() {
        if (SaveKey.isEmpty() || aryPlace == null) return;
        // A solved puzzle deletes its save, so the next start shuffles again.
        if (isFinished) {
            RemoveData();
        } else if (isReady) {
            ArrayList<Integer> list = new ArrayList<Integer>();
            for (int p : aryPlace) list.add(p);
            gv.myDB.putListInt(SaveKey, list);
        }
    }

    public void RemoveData() {
        if (!SaveKey.isEmpty()) gv.myDB.remove(SaveKey);
    }

    /** Stops the start and clears the pieces and pictures, ready for another SetupPuzzle. */
    public void Reset() {
        // This drops a pending Shuffle and a pending onReady post.
        handler.removeCallbacksAndMessages(null);
        if (animShuffle != null) {
            // Listeners are removed before cancel, because cancelling fires onAnimationEnd, which
            // would otherwise call SetReady on the cleared board.
            animShuffle.removeAllListeners();
            animShuffle.cancel();
            animShuffle = null;
        }
        clearAnimation();
        aryPieces = null;
        aryPlace = null;
        bmpSource = null;
        BackgroundBitmap = null;
        ForegroundBitmap = null;
        isReady = false;
        isFinished = false;
        dragPlace = -1;
        animProgress = 1f;
        invalidate();
    }

    public void Dispose() {
        Reset();
        mOnPuzzleListener = null;
    }

    /**
     * This needs bmpSource, so callers must check that the puzzle is set up first.
     */
    RectF getBoard() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float bw = bmpSource.getWidth() * scale_ratio;
        float bh = bmpSource.getHeight() * scale_ratio;
        if (isAutoSize || bw > w || bh > h) {
            float fit = Math.min(w / bmpSource.getWidth(), h / bmpSource.getHeight());
            // A scale_ratio above 1 never grows the board past the fit. In a view 800 x 600 with a
            // 400 x 400 picture, the fit is 1.5. A ratio of 1.5 gives 600 x 600, and a ratio of
            // 0.5 gives 300 x 300.
            float scale = Math.min(fit * (isAutoSize ? scale_ratio : 1f), fit);
            bw = bmpSource.getWidth() * scale;
            bh = bmpSource.getHeight() * scale;
        }
        // Only the width shrinks, and the centring below uses the shrunk width.
        bw *= shrink_ratio;
        float left = getPaddingLeft() + (w - bw) / 2;
        float top = getPaddingTop() + (h - bh) / 2;
        return new RectF(left, top, left + bw, top + bh);
    }

    RectF getPlaceRect(RectF board, int place) {
        float cw = board.width() / Cols;
        float ch = board.height() / Rows;
        float x = board.left + (place % Cols) * cw;
        float y = board.top + (place / Cols) * ch;
        return new RectF(x, y, x + cw, y + ch);
    }

    int getPlaceAt(float x, float y) {
        RectF board = getBoard();
        if (!board.contains(x, y)) return -1;
        // The min clamps a touch exactly on the right or bottom edge, which would otherwise
        // compute Cols or Rows.
        int c = Math.min(Cols - 1, (int) ((x - board.left) * Cols / board.width()));
        int r = Math.min(Rows - 1, (int) ((y - board.top) * Rows / board.height()));
        return r * Cols + c;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (aryPieces == null || getWidth() == 0) return;
        RectF board = getBoard();
        if (BackgroundBitmap != null) canvas.drawBitmap(BackgroundBitmap, null, board, paint);
        // The gap is a fortieth of a cell's width and at least 1 pixel. A 200-pixel cell gives a
        // gap of 5.
        float gap = Math.max(1f, board.width() / Cols / 40);
        for (int place = 0; place < aryPlace.length; place++) {
            // The dragged piece is skipped here and drawn last, so it lies over the others.
            if (place != dragPlace) DrawPiece(canvas, board, place, gap, 0, 0);
        }
        if (dragPlace >= 0) {
            if (isHintEnabled) {
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(gap * 3);
                p.setColor(Color.YELLOW);
                // A piece's number equals its home place, so this outlines where the dragged piece
                // belongs.
                canvas.drawRect(getPlaceRect(board, aryPlace[dragPlace]), p);
            }
            DrawPiece(canvas, board, dragPlace, gap, dragDX, dragDY);
        }
        if (ForegroundBitmap != null) canvas.drawBitmap(ForegroundBitmap, null, board, paint);
    }

    void DrawPiece(Canvas canvas, RectF board, int place, float gap, float dx, float dy) {
        int piece = aryPlace[place];
        RectF to = getPlaceRect(board, place);
        if (animProgress < 1f && aryFromPlace != null) {
            int from = 0;
            while (aryFromPlace[from] != piece) from++;
            RectF rf = getPlaceRect(board, from);
            // At progress 0 the piece sits at its pre-shuffle place, and at 1 it sits at its new
            // place.
            to.offset((rf.left - to.left) * (1 - animProgress), (rf.top - to.top) * (1 - animProgress));
        }
        to.offset(dx, dy);
        to.inset(gap, gap);
        // The corner radius is capped at a quarter of the piece's smaller side.
        float radius = Math.min(RoundCorner, Math.min(to.width(), to.height()) / 4);
        Path path = new Path();
        path.addRoundRect(to, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        canvas.drawBitmap(aryPieces[piece], null, to, paint);
        canvas.restore();
        if (isTestMode) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(Color.RED);
            p.setTextSize(to.height() / 4);
            canvas.drawText(String.valueOf(piece), to.left + gap, to.top + to.height() / 4, p);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means the rest of that gesture is not delivered here.
        if (!isReady || isFinished || aryPlace == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragPlace = getPlaceAt(event.getX(), event.getY());
                if (dragPlace < 0) return false;
                downX = event.getX();
                downY = event.getY();
                dragDX = dragDY = 0;
                // This keeps a scrolling parent from taking over the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragPlace < 0) return false;
                dragDX = event.getX() - downX;
                dragDY = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragPlace < 0) return false;
                int target = getPlaceAt(event.getX(), event.getY());
                int from = dragPlace;
                dragPlace = -1;
                invalidate();
                // A drop outside the board or back on its own place leaves the places unchanged.
                if (target >= 0 && target != from) MovePiece(from, target);
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragPlace = -1;
                invalidate();
                return true;
        }
        return true;
    }

    void MovePiece(int from, int to) {
        int piece = aryPlace[from];
        aryPlace[from] = aryPlace[to];
        aryPlace[to] = piece;
        // onMove receives the number of the piece the player dragged.
        if (mOnPuzzleListener != null) mOnPuzzleListener.onMove(piece);
        // Every move checks the whole board, so a solve is caught on the move that completes it.
        for (int i = 0; i < aryPlace.length; i++)
            if (aryPlace[i] != i) return;
        isFinished = true;
        RemoveData();
        if (mOnPuzzleListener != null) mOnPuzzleListener.onSuccess();
    }
}
