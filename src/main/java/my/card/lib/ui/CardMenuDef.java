package my.card.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the card menus (CardMenu3, CardMenu4): a FrameLayout that holds the menu panel, and the
 * reading-aid modes the menus store (as ordinals) for the word views.
 */
public class CardMenuDef extends FrameLayout {

    /** Reading aid under/beside the characters of a word; stored by ordinal, keep the order. */
    public enum ShowMode {None, PinYin, Phonetic}

    /**
     * The standard View constructors, so menus can be built in code or inflated from XML with or
     * without a style.
     */
    public CardMenuDef(Context context) {
        super(context);
    }

    public CardMenuDef(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardMenuDef(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
