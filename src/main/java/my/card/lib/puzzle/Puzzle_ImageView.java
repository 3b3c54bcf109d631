package my.card.lib.puzzle;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A piece of the flip puzzle. Coordinate names the piece's part of the card ("0"/"1" the top and
 * bottom halves, "00".."11" row and column of the quarters); setup() fits the piece to the side
 * facing the card's middle, so the pieces meet as one picture.
 */
public class Puzzle_ImageView extends ImageView {
    public String Coordinate = "00";

    public Puzzle_ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup() {
        // MATRIX turns on the updates in setFrame and setImageDrawable; before setup the piece
        // scales by its own scale type.
        setScaleType(ScaleType.MATRIX);
        UpdateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // The offsets depend on the view's size, so every new frame recomputes them.
        if (getScaleType() == ScaleType.MATRIX) UpdateMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (getScaleType() == ScaleType.MATRIX) UpdateMatrix();
    }

    void UpdateMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable, no size yet, or a drawable without an intrinsic size, the old matrix
        // stays.
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        // Fits inside the view. For example, a 200x100 view with a 100x100 picture gives scale 1,
        // freeX 100 and freeY 0.
        float scale = Math.min((float) vw / d.getIntrinsicWidth(), (float) vh / d.getIntrinsicHeight());
        float freeX = vw - d.getIntrinsicWidth() * scale;
        float freeY = vh - d.getIntrinsicHeight() * scale;
        // Row 0 sits at the bottom of its view and row 1 at the top; column 0 sits at the right and
        // column 1 at the left; halves are centred across.
        float dx = Coordinate.length() < 2 ? freeX / 2 : (Coordinate.charAt(1) == '0' ? freeX : 0);
        // For the halves "0"/"1" the first character is the row as well.
        float dy = Coordinate.charAt(0) == '0' ? freeY : 0;
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate(dx, dy);
        setImageMatrix(m);
    }
}
