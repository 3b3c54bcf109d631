package my.card.lib.ui;

import android.content.Context;
import android.graphics.Color;

import my.card.lib.ui.CardMenuDef.ShowMode;

/**
 * A Simplified Chinese word on a card: each of the space-separated characters with its pinyin
 * (the space-separated syllables) above it in PinYin mode, bare otherwise. Call Init() after
 * setting the colours.
 */
public class CNText extends AidText {

    public int PinYin_TextColor = Color.DKGRAY;

    String mHanzi, mPinyin;
    ShowMode mShowMode;

    public CNText(Context context, String hanzi, String pinyin, ShowMode showMode) {
        super(context);
        mHanzi = hanzi;
        mPinyin = pinyin;
        mShowMode = showMode;
    }

    /**
     * Clears the cells first, so calling Init again after a colour change rebuilds rather than
     * appends.
     */
    public void Init() {
        removeAllViews();
        // Characters and syllables pair by position after splitting on single spaces.
        String[] hanzi = mHanzi.split(" ");
        String[] pinyin = mPinyin.split(" ");
        for (int i = 0; i < hanzi.length; i++)
            addCell(hanzi[i], mShowMode == ShowMode.PinYin ? part(pinyin, i) : "", PinYin_TextColor, false);
    }
}
