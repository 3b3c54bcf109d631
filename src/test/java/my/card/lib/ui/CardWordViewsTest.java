/*
 * Robolectric tests of how TWText, CNText and JAText lay out a word as a row of cells, each a
 * LinearLayout of TextViews holding a character or word plus, in some modes, its reading aid. The
 * helper cells joins each cell's texts with "|" so one string comparison checks a whole layout.
 * GlobalVariable's objAppData supplies the inputs, and each view is built and configured, then
 * given Init before its children are read.
 */
package my.card.lib.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import my.card.lib.app.GlobalVariable;
import my.card.lib.ui.CardMenuDef.ShowMode;

/** The word views as Card.ProcTWText/ProcCNText/ProcJAText build them from the card data. */
@RunWith(RobolectricTestRunner.class)
public class CardWordViewsTest {

    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The cast needs the application Robolectric creates from the manifest to be a GlobalVariable;
     * any other class fails every test with ClassCastException as the test object is built.
     */
    final GlobalVariable gv = (GlobalVariable) ctx;

    /** Each cell as its texts in order, "|" between them (aid first when above, after when at the right). */
    static List<String> cells(LinearLayout word) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < word.getChildCount(); i++) {
            LinearLayout cell = (LinearLayout) word.getChildAt(i);
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < cell.getChildCount(); j++)
                sb.append(j > 0 ? "|" : "").append(((TextView) cell.getChildAt(j)).getText());
            out.add(sb.toString());
        }
        return out;
    }

    TWText tw(String text, ShowMode mode) {
        String[] split = text.split(";");
        String[] names = gv.objAppData.SplitTWNames(split[0]);
        // Input is characters with zhuyin, then ";", then pinyin. For "褲ㄎㄨˋ 子˙ㄗ;kù zi", PinYin
        // gives aux "kù zi" and Phonetic gives the zhuyin half from SplitTWNames. split[1] is read
        // only in PinYin mode, so a text without ";" fails there alone.
        String aux = mode == ShowMode.Phonetic ? names[1] : mode == ShowMode.PinYin ? split[1] : "";
        TWText t = new TWText(ctx, names[0], aux, mode);
        t.Init();
        return t;
    }

    @Test
    public void traditionalChineseShowsZhuyinBesideOrPinyinAboveOrBareCharacters() {
        TWText phonetic = tw("褲ㄎㄨˋ 子˙ㄗ;kù zi", ShowMode.Phonetic);
        // Zhuyin sits right of its character with a line break between symbols, and the
        // neutral-tone dot of 子 comes first on its own line.
        assertEquals("[褲|ㄎ\nㄨˋ, 子|˙\nㄗ]", cells(phonetic).toString());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) phonetic.getChildAt(0)).getOrientation());
        // A Latin part has no zhuyin ("@" from SplitTWNames).
        assertEquals("[T, 恤|ㄒ\nㄩˋ]", cells(tw("T 恤ㄒㄩˋ;T xù", ShowMode.Phonetic)).toString());

        TWText pinyin = tw("褲ㄎㄨˋ 子˙ㄗ;kù zi", ShowMode.PinYin);
        // In PinYin mode the pinyin comes first in a vertical cell, so it shows above the
        // character.
        assertEquals("[kù|褲, zi|子]", cells(pinyin).toString());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) pinyin.getChildAt(0)).getOrientation());

        assertEquals("[褲, 子]", cells(tw("褲ㄎㄨˋ 子˙ㄗ;kù zi", ShowMode.None)).toString());
    }

    @Test
    public void simplifiedChineseShowsPinyinOnlyInPinYinMode() {
        CNText cn = new CNText(ctx, "连 衣 裙", "lián yī qún", ShowMode.PinYin);
        cn.TextColor = Color.BLUE;
        // Both colours are set before Init; the pinyin view at index 0 gets PinYin_TextColor and
        // the character view gets TextColor.
        cn.PinYin_TextColor = Color.RED;
        cn.Init();
        assertEquals("[lián|连, yī|衣, qún|裙]", cells(cn).toString());
        LinearLayout cell = (LinearLayout) cn.getChildAt(0);
        assertEquals(Color.RED, ((TextView) cell.getChildAt(0)).getCurrentTextColor());
        assertEquals(Color.BLUE, ((TextView) cell.getChildAt(1)).getCurrentTextColor());

        CNText bare = new CNText(ctx, "连 衣 裙", "lián yī qún", ShowMode.None);
        bare.Init();
        assertEquals("[连, 衣, 裙]", cells(bare).toString());
    }

    @Test
    public void japaneseShowsRomajiOverEachKanaOrOverTheWord() {
        String kana = "ズボン";
        String perKana = gv.objAppData.GetJaEnString(kana);
        JAText ja = new JAText(ctx, kana, perKana, ShowMode.PinYin);
        ja.Init();
        String[] tokens = perKana.split(" ");
        assertEquals(3, ja.getChildCount());
        // The expected text comes from GetJaEnString itself, so only the pairing is checked:
        // romaji token i over kana i, one cell per kana.
        assertEquals(tokens[0] + "|ズ", cells(ja).get(0));
        // A long-vowel mark with no vowel before it stands as a folded kana.
        assertEquals("sū - -", gv.objAppData.GetJaEnString("スーー"));
        assertEquals("- su", gv.objAppData.GetJaEnString("ース"));

        JAText word = new JAText(ctx, kana, "zubon", ShowMode.PinYin);
        word.Init();
        // A single romaji word for the whole kana string gives one cell with the word above it.
        assertEquals("[zubon|ズボン]", cells(word).toString());

        JAText bare = new JAText(ctx, kana, "zubon", ShowMode.None);
        bare.Init();
        assertEquals("[ズボン]", cells(bare).toString());
    }
}
