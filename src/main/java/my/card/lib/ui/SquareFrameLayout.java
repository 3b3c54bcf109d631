// A FrameLayout whose height follows its width, for the square cells of the card grids.
package my.card.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is used for both sides. With an exact width, height equals width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
