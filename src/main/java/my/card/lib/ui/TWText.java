package my.card.lib.ui;

import android.content.Context;
import android.graphics.Color;

import my.card.lib.ui.CardMenuDef.ShowMode;

/**
 * A Traditional Chinese word on a card: each character with its zhuyin at its right (Phonetic),
 * its pinyin above it (PinYin), or bare (None). chars are the space-separated characters, aux the
 * space-separated zhuyin ("@" for none) or pinyin of each, as AppData.SplitTWNames and the card
 * data give them. Call Init() after setting the colours.
 */
public class TWText extends AidText {

    public int PinYin_TextColor = Color.DKGRAY;
    public int Phonetic_TextColor = Color.DKGRAY;

    String mChars, mAux;
    ShowMode mShowMode;

    public TWText(Context context, String chars, String aux, ShowMode showMode) {
        super(context);
        mChars = chars;
        mAux = aux;
        mShowMode = showMode;
    }

    public void Init() {
        removeAllViews();
        String[] chars = mChars.split(" ");
        String[] aux = mAux.split(" ");
        for (int i = 0; i < chars.length; i++) {
            // None shows the characters with no aid.
            String aid = mShowMode == ShowMode.None ? "" : part(aux, i);
            if (mShowMode == ShowMode.Phonetic)
                addCell(chars[i], aid.equals("@") ? "" : VerticalZhuyin(aid), Phonetic_TextColor, true);
            else
                addCell(chars[i], aid, PinYin_TextColor, false);
        }
    }

    /**
     * Zhuyin is written top to bottom: one symbol a line, the neutral tone mark "˙" on its own
     * line above, the other tone marks beside the last symbol.
     */
    static String VerticalZhuyin(String zhuyin) {
        StringBuilder sb = new StringBuilder();
        for (char c : zhuyin.toCharArray()) {
            // "ㄇㄚˇ" becomes "ㄇ\nㄚˇ", and "˙ㄇㄚ" becomes "˙\nㄇ\nㄚ". Only ˊ, ˇ and ˋ stay on the line
            // before them.
            if (sb.length() > 0 && "ˊˇˋ".indexOf(c) < 0)
                sb.append('\n');
            sb.append(c);
        }
        return sb.toString();
    }
}
