package my.card.lib.puzzle;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The quiz view of the app's quiz: Puzzle_Quiz_B with BoxCount answers whose pictures can be
 * mirrored (flipAnsBmp), switch modes (hint = the question word shown, sound = the host is asked
 * to speak the question when it shows) and Stop.
 */
public class Puzzle_Quiz_C extends Puzzle_Quiz_B {
    public int BoxCount = 4;

    public enum QuizSwitchMode {HintOn_SoundOn, HintOn_SoundOff}

    public class QA_Data extends Puzzle_Quiz_B.QA_Data {
        /**
         * Sized from BoxCount when the data is created, like the base arrays.
         */
        public boolean[] flipAnsBmp = new boolean[getBoxCount()];
    }

    public Puzzle_Quiz_C(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setQuizSwitchType(QuizSwitchMode mode) {
        // Both switch modes keep the hint word shown. Only speech differs.
        isShowQuestionString = true;
        isSpeechEnabled = (mode == QuizSwitchMode.HintOn_SoundOn);
        RefreshUI();
    }

    @Override
    int getBoxCount() {
        // Not capped at 4 like the base; each further pair of boxes adds a row.
        return BoxCount;
    }

    @Override
    boolean isAnsFlip(int i) {
        // Data of the base QA_Data type has no flip array and is never mirrored.
        return data instanceof QA_Data && ((QA_Data) data).flipAnsBmp[i];
    }

    /** Drops the pending answer calls; taps are ignored until the next Start. */
    public void Stop() {
        handler.removeCallbacksAndMessages(null);
        isDone = true;
    }
}
