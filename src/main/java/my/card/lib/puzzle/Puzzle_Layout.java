package my.card.lib.puzzle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root of the flip puzzle's layouts (puzzle_main_x2/x4/x5): a plain LinearLayout.
 */
public class Puzzle_Layout extends LinearLayout {
    /**
     * Two-argument constructor so the layouts can inflate this view from XML.
     */
    public Puzzle_Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
