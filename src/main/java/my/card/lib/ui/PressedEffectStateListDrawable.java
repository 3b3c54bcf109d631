package my.card.lib.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Shows a drawable tinted with the given colour while its view is pressed. The drawable may be
 * null: then nothing is drawn.
 */
public class PressedEffectStateListDrawable extends StateListDrawable {
    final int pressedColor;

    public PressedEffectStateListDrawable(Drawable drawable, int pressedColor) {
        this.pressedColor = pressedColor;
        // An empty state set matches every state, so the drawable always shows and pressing only
        // tints it.
        if (drawable != null) addState(new int[]{}, drawable);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean pressed = false;
        for (int state : states)
            if (state == android.R.attr.state_pressed) pressed = true;
        // MULTIPLY darkens the drawable toward pressedColor. White leaves it unchanged.
        if (pressed) setColorFilter(pressedColor, PorterDuff.Mode.MULTIPLY);
        else clearColorFilter();
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        // Must be true, or the view never reports state changes and the press tint never appears.
        return true;
    }
}
