/*
 * Shows a question bitmap above three answer TextViews and judges taps against the correct answer
 * index. Start loads a QA_Data, shuffles the shared order list that maps shown positions to answer
 * indexes, fades the answers in, opens the round and calls onReady. AnswerClick uses that same
 * order to check a tap. A right tap closes the round, tints the box green and posts onSuccess 800
 * ms later on the handler; a wrong tap dims the box and leaves the round open. Taps do nothing
 * until the first Start, since isDone starts true and data starts null.
 */
package my.card.lib.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Picture quiz view: a card's picture on top and name answers below, shown in shuffled order. A
 * tap on the right name calls onSuccess0 at once and onSuccess after its animation; a wrong one
 * calls onFail.
 */
public class Puzzle_Quiz_A extends LinearLayout {
    /**
     * One round's content. CorrectAnsIdx indexes Answer, not the shown position, because Start
     * shuffles the shown order.
     */
    public class QA_Data {
        public int Score = 0;
        public String[] Answer = new String[3];
        public int CorrectAnsIdx = 0;
        public Bitmap QuestionBitmap = null;
    }

    public interface OnPuzzleListener {
        void onReady();
        void onSuccess0();
        void onSuccess();
        void onFail();
    }

    OnPuzzleListener mListener;
    ImageView ivQuestion;
    TextView[] tvAns = new TextView[3];
    // shown position -> index into QA_Data.Answer
    ArrayList<Integer> order = new ArrayList<>();
    QA_Data data;
    /**
     * Starts true so taps before the first Start are ignored.
     */
    boolean isDone = true;
    Handler handler = new Handler();

    public Puzzle_Quiz_A(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        ivQuestion = new ImageView(context);
        ivQuestion.setTag("question");
        addView(ivQuestion, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 3));
        for (int i = 0; i < tvAns.length; i++) {
            final int pos = i;
            tvAns[i] = new TextView(context);
            tvAns[i].setTag("ans" + i);
            tvAns[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            tvAns[i].setTextColor(Color.BLACK);
            tvAns[i].setBackgroundColor(Color.rgb(0xFF, 0xF3, 0xD6));
            tvAns[i].setGravity(Gravity.CENTER);
            tvAns[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnswerClick(pos);
                }
            });
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
            lp.setMargins(16, 8, 16, 8);
            addView(tvAns[i], lp);
            // Starts as 0,1,2, so every answer index appears exactly once; shuffling only permutes
            // it.
            order.add(i);
        }
    }

    public void setOnPuzzleListener(OnPuzzleListener listener) {
        mListener = listener;
    }

    public void Start(boolean isAnim, QA_Data qa_data) {
        // Cancels a success callback still pending from the previous round, so it cannot fire
        // onSuccess during the new one.
        handler.removeCallbacksAndMessages(null);
        data = qa_data;
        // Example: if order becomes [2,0,1], the top box shows Answer[2], and a tap on position 0
        // is right only when CorrectAnsIdx is 2.
        Collections.shuffle(order);
        ivQuestion.setImageBitmap(data.QuestionBitmap);
        for (int i = 0; i < tvAns.length; i++) {
            tvAns[i].setText(data.Answer[order.get(i)]);
            // Stops any running fade, including the dimming of an earlier wrong answer, before
            // alpha is reset.
            tvAns[i].animate().cancel();
            tvAns[i].setAlpha(isAnim ? 0f : 1f);
            // The boxes fade in one after another, starting at 0, 80 and 160 ms.
            if (isAnim) tvAns[i].animate().alpha(1f).setStartDelay(80 * i).setDuration(250);
        }
        isDone = false;
        if (mListener != null) mListener.onReady();
    }

    void AnswerClick(int pos) {
        if (isDone || data == null) return;
        // Maps the tapped position back to its answer index before comparing.
        if (order.get(pos) == data.CorrectAnsIdx) {
            // Set before the callbacks, so later taps, even on the right box again, are ignored
            // until the next Start.
            isDone = true;
            if (mListener != null) mListener.onSuccess0();
            tvAns[pos].setBackgroundColor(Color.rgb(0x9C, 0xE0, 0x8A));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Restores the normal background before onSuccess. The next Start removes this
                    // runnable if it is still pending.
                    tvAns[pos].setBackgroundColor(Color.rgb(0xFF, 0xF3, 0xD6));
                    if (mListener != null) mListener.onSuccess();
                }
            }, 800);
        } else {
            // isDone stays false, so the player can keep trying; tapping the same wrong box again
            // calls onFail again.
            tvAns[pos].animate().alpha(0.3f).setStartDelay(0).setDuration(300);
            if (mListener != null) mListener.onFail();
        }
    }
}
