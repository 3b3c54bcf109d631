/*
 * Keeps single-line text within the view's width by lowering the font from maxTextSize in 1 px
 * steps. refit runs when the text, the width or the maximum size changes. It measures with a copy
 * of the view's paint, so the view's own size is only set once the search ends.
 */
package my.card.lib.ui;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A one-line TextView that shrinks its text so it fits its width, never above its maximum size
 * (the size it was given, or setMaxTextSize).
 */
public class AutofitTextView extends androidx.appcompat.widget.AppCompatTextView {
    static final float MIN_TEXT_SIZE_PX = 8f;
    /**
     * Maximum size in px, taken from the size the view had at construction, or from
     * setMaxTextSize.
     */
    float maxTextSize;
    boolean sizeToFit = true;

    public AutofitTextView(Context context) {
        this(context, null);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        setSingleLine(true);
    }

    /** Turns fitting on and fits the text again. */
    public void setSizeToFit() {
        sizeToFit = true;
        refit(getWidth());
    }

    public void setMaxTextSize(int unit, float size) {
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        refit(getWidth());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) refit(w);
    }

    void refit(int width) {
        // The superclass constructor can set text before this class's field initializers run,
        // while sizeToFit is still false and maxTextSize still 0, so such early calls return here.
        if (!sizeToFit || maxTextSize == 0) return;
        int avail = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before layout the width is 0; onSizeChanged fits the text once a real width arrives.
        if (avail <= 0) return;
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        String text = getText().toString();
        paint.setTextSize(size);
        // The loop stops at 8 px even if the text still does not fit.
        while (size > MIN_TEXT_SIZE_PX && paint.measureText(text) > avail) {
            size -= 1f;
            paint.setTextSize(size);
        }
        // maxTextSize is not changed, so every refit starts again from the maximum and shorter
        // text can grow back.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
