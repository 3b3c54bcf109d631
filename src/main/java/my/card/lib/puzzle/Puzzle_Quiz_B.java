/*
 * Runs a picture-answer quiz round: a question area with a word or a bitmap on top, and a grid of
 * up to four answer boxes below it. Start builds the boxes when their count has changed, fills
 * them from QA_Data, fades them in, opens the round and calls onReady. AnswerClick judges taps by
 * box index against CorrectAnsIdx. Each outcome has two callbacks: one called at once
 * (onSuccess0/onFail0) and one posted on the shared handler, which the next Start cancels.
 * Subclasses override getBoxCount and isAnsFlip to change the box count and the mirroring.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Word-with-pictures quiz view: the question (a card's word, or a picture) on top and AnsCount
 * picture answers below, two in a row. A tap on the right picture calls onSuccess0 at once and
 * onSuccess after its animation; a wrong one calls onFail0 at once and onFail afterwards, and the
 * question stays.
 */
public class Puzzle_Quiz_B extends LinearLayout {
    /**
     * The view plays no sound itself; when this is true it calls onSpeech on the listener whenever
     * the question is shown or tapped.
     */
    public boolean isSpeechEnabled = false;
    public boolean isShowQuestionString = true;
    /** Number of answers, at most 4. */
    public int AnsCount = 4;

    public enum QuestionMode {STRING, IMAGE}

    public interface OnPuzzleListener {
        void onReady();
        void QuestionClick();
        void onSpeech();
        void onSuccess0();
        void onSuccess();
        void onFail();
        void onFail0();
    }

    /**
     * Because this is an inner class, the arrays are sized by the enclosing view's getBoxCount (a
     * subclass override included) at the time each QA_Data is created. Set the count first: Start
     * reads one entry for each built box, so a QA_Data created before the count was raised is too
     * short.
     */
    public class QA_Data {
        public int Score = 0;
        public String strQuestion = "";
        public Bitmap bmpQuestion = null;
        public int CorrectAnsIdx = 0;
        public Bitmap[] bmpAnswers = new Bitmap[getBoxCount()];
        public String[] AnsTitles = new String[getBoxCount()];
    }

    OnPuzzleListener mListener;
    QA_Data data;
    TextView tvQuestion;
    ImageView ivQuestion;
    LinearLayout llAnswers;
    FrameLayout[] flAns;
    ImageView[] ivAns;
    TextView[] tvAns;
    // set once the right answer is tapped (or on Stop) so later taps are ignored until Start
    boolean isDone = true;
    /**
     * Holds the delayed onSuccess/onFail posts; removeCallbacksAndMessages(null) clears all of
     * them at once.
     */
    Handler handler = new Handler();

    public Puzzle_Quiz_B(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        FrameLayout flQuestion = new FrameLayout(context);
        tvQuestion = new TextView(context);
        tvQuestion.setTag("question");
        tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        tvQuestion.setTextColor(Color.rgb(0x33, 0x33, 0x99));
        tvQuestion.setGravity(Gravity.CENTER);
        ivQuestion = new ImageView(context);
        ivQuestion.setVisibility(GONE);
        flQuestion.addView(ivQuestion, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the image, so the text is drawn above it inside the frame.
        flQuestion.addView(tvQuestion, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The whole question area is the tap target. QuestionClick fires on every tap while a
        // listener is set; onSpeech follows only when speech is on.
        flQuestion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) return;
                mListener.QuestionClick();
                if (isSpeechEnabled) mListener.onSpeech();
            }
        });
        // With zero height, the weights 1 here and 3 for the answers give the question a quarter
        // of the height and the answers three quarters.
        addView(flQuestion, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        llAnswers = new LinearLayout(context);
        llAnswers.setOrientation(VERTICAL);
        addView(llAnswers, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 3));
    }

    public void setOnPuzzleListener(OnPuzzleListener listener) {
        mListener = listener;
    }

    public QuestionMode getQuestionMode() {
        return QuestionMode.STRING;
    }

    int getBoxCount() {
        return Math.min(AnsCount, 4);
    }

    /** Whether answer box i shows its picture mirrored. */
    boolean isAnsFlip(int i) {
        return false;
    }

    void BuildAnswers() {
        int count = getBoxCount();
        // Keeps the existing boxes and their listeners when the count is unchanged; the first call
        // finds ivAns null and builds them.
        if (ivAns != null && ivAns.length == count) return;
        llAnswers.removeAllViews();
        flAns = new FrameLayout[count];
        ivAns = new ImageView[count];
        tvAns = new TextView[count];
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            // A new row starts at every even index, so boxes sit two to a row. With 3 boxes the
            // rows are [0,1] and [2], and box 2 takes the whole last row because of its weight.
            if (i % 2 == 0) {
                row = new LinearLayout(getContext());
                llAnswers.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            // Copied into a final local so each listener reports its own box.
            final int idx = i;
            flAns[i] = new FrameLayout(getContext());
            flAns[i].setTag("ans" + i);
            flAns[i].setBackgroundColor(Color.rgb(0xFF, 0xF3, 0xD6));
            ivAns[i] = new ImageView(getContext());
            ivAns[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
            tvAns[i] = new TextView(getContext());
            tvAns[i].setTextColor(Color.BLACK);
            tvAns[i].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            flAns[i].addView(ivAns[i], new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            flAns[i].addView(tvAns[i], new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            flAns[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnswerClick(idx);
                }
            });
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(8, 8, 8, 8);
            row.addView(flAns[i], lp);
        }
    }

    public void Start(boolean isAnim, QA_Data qa_data) {
        // Cancels delayed callbacks from the previous round before it is replaced.
        handler.removeCallbacksAndMessages(null);
        data = qa_data;
        // Must run before the loop, which walks the built boxes, not the data arrays.
        BuildAnswers();
        for (int i = 0; i < ivAns.length; i++) {
            ivAns[i].setImageBitmap(data.bmpAnswers[i]);
            // A scaleX of -1 mirrors the picture horizontally.
            ivAns[i].setScaleX(isAnsFlip(i) ? -1f : 1f);
            tvAns[i].setText(data.AnsTitles[i] == null ? "" : data.AnsTitles[i]);
            flAns[i].animate().cancel();
            // Undoes the lift of the previous right answer and the dimming of the others, so
            // reused boxes start clean.
            flAns[i].setTranslationY(0);
            flAns[i].setAlpha(isAnim ? 0f : 1f);
            if (isAnim) flAns[i].animate().alpha(1f).setStartDelay(80 * i).setDuration(250);
        }
        isDone = false;
        // Can call onSpeech before onReady, because the question is shown first.
        ShowQuestion();
        RefreshUI();
        if (mListener != null) mListener.onReady();
    }

    /** Shows the question of the current data, and asks the host to speak it when speech is on. */
    public void ShowQuestion() {
        if (data == null) return;
        tvQuestion.setText(data.strQuestion);
        ivQuestion.setImageBitmap(data.bmpQuestion);
        // Speech is requested on every call, including direct calls from the host.
        if (isSpeechEnabled && mListener != null) mListener.onSpeech();
    }

    public void RefreshUI() {
        boolean isImage = getQuestionMode() == QuestionMode.IMAGE;
        ivQuestion.setVisibility(isImage ? VISIBLE : GONE);
        // INVISIBLE rather than GONE hides the word but keeps its space in the question frame.
        tvQuestion.setVisibility(!isImage && isShowQuestionString ? VISIBLE : INVISIBLE);
    }

    void AnswerClick(int idx) {
        if (isDone || data == null) return;
        final View v = flAns[idx];
        // No shuffling happens here, so the order of bmpAnswers is the shown order and the box
        // index is the answer index.
        if (idx == data.CorrectAnsIdx) {
            // Closes the round before any callback runs, so further taps are ignored.
            isDone = true;
            if (mListener != null) mListener.onSuccess0();
            for (int i = 0; i < flAns.length; i++) {
                if (i != idx) flAns[i].animate().alpha(0.3f).setStartDelay(0).setDuration(200);
            }
            // The right box is lifted 30 px while the others fade to 0.3.
            v.animate().translationY(-30f).setStartDelay(0).setDuration(300);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onSuccess();
                }
            }, 800);
        } else {
            // isDone stays false, so more taps still count. Each wrong tap posts its own onFail
            // 400 ms later, so quick repeated taps can queue several.
            if (mListener != null) mListener.onFail0();
            v.animate().alpha(0.3f).setStartDelay(0).setDuration(300);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onFail();
                }
            }, 400);
        }
    }
}
