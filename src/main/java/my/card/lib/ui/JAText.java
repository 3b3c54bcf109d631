package my.card.lib.ui;

import android.content.Context;
import android.graphics.Color;

import my.card.lib.ui.CardMenuDef.ShowMode;

/**
 * A Japanese word on a card, with its romaji above it in PinYin mode, bare otherwise. Romaji of
 * one space-separated token a kana (as AppData.GetJaEnString gives it, "-" for a kana folded into
 * its neighbour) goes above each kana; any other romaji (e.g. "shatsu" from the card data) goes
 * above the whole word. Call Init() after setting the colours.
 */
public class JAText extends AidText {

    public int En_TextColor = Color.DKGRAY;

    String mJa, mRomaji;
    ShowMode mShowMode;

    public JAText(Context context, String ja, String romaji, ShowMode showMode) {
        super(context);
        mJa = ja;
        mRomaji = romaji;
        mShowMode = showMode;
    }

    public void Init() {
        removeAllViews();
        // Any mode other than PinYin shows the word with no romaji.
        if (mShowMode != ShowMode.PinYin) {
            addCell(mJa, "", En_TextColor, false);
            return;
        }
        String[] tokens = mRomaji.split(" ");
        // Romaji goes above each kana only when there is more than one token and the tokens match
        // mJa.length(), which counts UTF-16 chars. A single token such as "shatsu" goes above the
        // whole word.
        if (tokens.length > 1 && tokens.length == mJa.length()) {
            for (int i = 0; i < tokens.length; i++)
                addCell(mJa.substring(i, i + 1), tokens[i].equals("-") ? " " : tokens[i], En_TextColor, false);
        } else {
            addCell(mJa, mRomaji, En_TextColor, false);
        }
    }
}
