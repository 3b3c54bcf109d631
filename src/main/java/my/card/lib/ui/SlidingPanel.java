package my.card.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import my.card.lib.R;

/**
 * The card menu's panel (root of card_menu3): a LinearLayout with a content part (id panelContent)
 * and a handle (id panelHandle). The content shows while open and is gone while closed; a tap on
 * the handle toggles it, and setOpen can slide it in or out.
 */
public class SlidingPanel extends LinearLayout {

    private View mHandle, mContent;
    private boolean mOpen;

    public SlidingPanel(Context context) {
        super(context);
    }

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHandle = findViewById(R.id.panelHandle);
        mContent = findViewById(R.id.panelContent);
        // The panel starts open or closed according to the content's visibility in the layout.
        mOpen = mContent.getVisibility() == View.VISIBLE;
        mHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOpen(!mOpen, true);
            }
        });
    }

    public View getHandle() {
        return mHandle;
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void setOpen(boolean open, boolean animate) {
        mOpen = open;
        // A running slide is stopped and its offset reset, so a quick second tap starts from a
        // known position.
        mContent.animate().cancel();
        mContent.setTranslationY(0);
        if (!animate) {
            mContent.setVisibility(open ? View.VISIBLE : View.GONE);
            return;
        }
        // Slides up out of sight (closing) or down from above (opening).
        int h = mContent.getHeight();
        // Content that was never laid out, for example gone since inflation, has height 0. It is
        // measured so it slides its real height, within the panel's width once that is known.
        if (h == 0) {
            mContent.measure(MeasureSpec.makeMeasureSpec(getWidth(), getWidth() > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            h = mContent.getMeasuredHeight();
        }
        if (open) {
            // Made visible first, then placed one height above and slid down to 0 over 300 ms.
            mContent.setVisibility(View.VISIBLE);
            mContent.setTranslationY(-h);
            mContent.animate().translationY(0).setDuration(300);
        } else if (mContent.getVisibility() == View.VISIBLE) {
            mContent.animate().translationY(-h).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // When hidden, the offset is reset so a later open without animation shows the
                    // content in place.
                    mContent.setVisibility(View.GONE);
                    mContent.setTranslationY(0);
                }
            });
        }
    }
}
