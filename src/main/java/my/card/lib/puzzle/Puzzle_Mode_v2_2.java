package my.card.lib.puzzle;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import my.card.lib.R;

/**
 * The puzzle's mode control: one button a mode (0..4, labelled by their grids), the current mode
 * marked; a click reports the mode, even the current one, to the OnModeChangeListener.
 */
public class Puzzle_Mode_v2_2 extends LinearLayout {
    /**
     * Button order: index i of aryButtons, aryModesEnabled and puzzle_mode_names all belong to the
     * mode aryModeValue[i].
     */
    public static final int[] aryModeValue = new int[]{0, 1, 2, 3, 4};
    public int PuzzleMode = 2;
    public boolean isLandscape = false;
    /**
     * 1 shows a mode. 0 hides it and ignores its clicks.
     */
    int[] aryModesEnabled = new int[]{1, 1, 1, 1, 1};
    TextView[] aryButtons = new TextView[aryModeValue.length];
    OnModeChangeListener mOnModeChangeListener;

    public interface OnModeChangeListener {
        void onModeChange(int Mode);
    }

    public Puzzle_Mode_v2_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // The buttons only answer while the control itself is clickable, so setClickable(false)
        // locks the whole control.
        setClickable(true);
        // The array needs at least one name a mode, else names[i] throws.
        String[] names = context.getResources().getStringArray(R.array.puzzle_mode_names);
        // 6dp in pixels, e.g. 9 px at density 1.5.
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < aryModeValue.length; i++) {
            final int mode = aryModeValue[i];
            TextView tv = new TextView(context);
            tv.setText(names[i]);
            tv.setTextSize(18);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(pad, pad, pad, pad);
            // Zero width with weight 1 shares the row equally among the visible buttons.
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            lp.setMargins(pad / 2, 0, pad / 2, 0);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time, so SetPuzzleModesEnabled and setClickable take effect
                    // without rebuilding the buttons.
                    if (!isClickable() || aryModesEnabled[getModeIdx(mode)] == 0) return;
                    if (mOnModeChangeListener != null) mOnModeChangeListener.onModeChange(mode);
                }
            });
            aryButtons[i] = tv;
            addView(tv, lp);
        }
        RefreshUI();
    }

    public void setOnModeChangeListener(OnModeChangeListener listener) {
        mOnModeChangeListener = listener;
    }

    public void SetPuzzleModesEnabled(int[] aryEnabled) {
        // A copy, so later writes to the caller's array do not change the control. It must be as
        // long as aryModeValue.
        aryModesEnabled = aryEnabled.clone();
        RefreshUI();
    }

    /**
     * A disabled mode gives way to the nearest enabled mode below it, else to the first enabled one.
     */
    public void SetPuzzleMode(int mode) {
        // An unknown mode (-1) is clamped to index 0. With enabled {1,1,0,1,1}, mode 2 becomes 1.
        // With {0,0,1,1,1}, mode 1 finds nothing below and becomes 2.
        int idx = Math.max(0, Math.min(getModeIdx(mode), aryModeValue.length - 1));
        int found = -1;
        for (int i = idx; i >= 0 && found < 0; i--)
            if (aryModesEnabled[i] == 1) found = i;
        for (int i = idx + 1; i < aryModeValue.length && found < 0; i++)
            if (aryModesEnabled[i] == 1) found = i;
        // When no mode is enabled, the requested (clamped) mode is kept.
        PuzzleMode = aryModeValue[found < 0 ? idx : found];
        RefreshUI();
    }

    public int getModeIdx(int mode) {
        for (int i = 0; i < aryModeValue.length; i++)
            if (aryModeValue[i] == mode) return i;
        return -1;
    }

    /**
     * Marks the current mode, hides the disabled ones and turns the labels when the picture is laid
     * out in landscape.
     */
    public void RefreshUI() {
        for (int i = 0; i < aryButtons.length; i++) {
            TextView tv = aryButtons[i];
            boolean selected = aryModeValue[i] == PuzzleMode;
            tv.setVisibility(aryModesEnabled[i] == 1 ? View.VISIBLE : View.GONE);
            tv.setSelected(selected);
            tv.setBackgroundColor(selected ? Color.rgb(255, 152, 0) : Color.rgb(33, 150, 243));
            tv.setTextColor(Color.WHITE);
            // Labels turn with the picture, so they stay upright next to it in landscape.
            tv.setRotation(isLandscape ? 90 : 0);
        }
    }
}
