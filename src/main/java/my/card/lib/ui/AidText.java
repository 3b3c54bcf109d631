package my.card.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import my.card.lib.R;

/**
 * Common part of the word views TWText, CNText and JAText: a row of cells, each holding a part of
 * the word (one character, or a whole word) with its reading aid above it (pinyin, romaji) or at
 * its right (zhuyin), or no aid.
 */
abstract class AidText extends LinearLayout {

    public int TextColor = Color.BLACK;

    /**
     * Cells are added left to right in a centred row.
     */
    AidText(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** The i-th of the space-separated parts, or "" when there is none. */
    static String part(String[] parts, int i) {
        // E.g. three characters with two syllables: the third cell gets "", so no aid.
        return i < parts.length ? parts[i] : "";
    }

    TextView newText(String text, int color, int sizeRes) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setIncludeFontPadding(false);
        // getDimension already returns pixels, so PX keeps the size from being scaled again.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(sizeRes));
        return tv;
    }

    /** Adds a cell: the text, with aid (when not empty) above it, or at its right when aidRight. */
    void addCell(String text, String aid, int aidColor, boolean aidRight) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(aidRight ? HORIZONTAL : VERTICAL);
        cell.setGravity(Gravity.CENTER);
        // An empty aid adds no view, leaving the cell as the bare text.
        if (!aid.isEmpty() && !aidRight)
            cell.addView(newText(aid, aidColor, R.dimen.WordAid_Size));
        cell.addView(newText(text, TextColor, R.dimen.WordText_Size));
        if (!aid.isEmpty() && aidRight)
            cell.addView(newText(aid, aidColor, R.dimen.WordPhonetic_Size));
        addView(cell);
    }
}
