/*
 * Lets the user pick a pen colour from a palette, and optionally a line style, in a dialog
 * fragment set up through Builder. onCreateDialog lays out round swatches in rows of four. When
 * line picking is on, it also adds a preview of the current line style that opens
 * LinePickerDialog. Both update mSelectedColor and mLineStyleIdx, which the listener receives. In
 * dismiss-on-select mode a swatch tap reports and closes at once; otherwise taps redraw the
 * palette and OK reports. SendResult passes only the first report, so the false report from
 * onDismiss after a choice is dropped.
 */
package my.card.lib.ui.ColorPicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ArrayRes;

import my.card.lib.app.GlobalVariable;
import my.card.lib.dialog.LinePickerDialog;

/**
 * Colour dialog of the card's drawing pen: a palette of colour swatches and, when asked for, a
 * line-style row that opens LinePickerDialog. OK reports the chosen colour and style, cancel
 * reports nothing chosen.
 */
public class SpectrumDialog extends DialogFragment {

    /**
     * selected is false when the dialog closed without a choice; color and lineWidthIdx still
     * carry the current values.
     */
    public interface OnSelectedResultListener {
        void onSelectedResult(boolean selected, int color, int lineWidthIdx);
    }

    static final int SWATCHES_PER_ROW = 4;

    /**
     * Empty unless setColors is called, in which case no swatches are shown.
     */
    int[] mColors = new int[0];
    int mSelectedColor;
    boolean mSupportLinePicker;
    int mLineStyleIdx;
    boolean mDismissOnColorSelected = true;
    int mOutlineWidth;
    OnSelectedResultListener mListener;
    /**
     * Latch that allows one report per dialog instance.
     */
    boolean mResultSent;

    LinearLayout llSwatches;
    ImageView ivLineStyle;

    /**
     * Writes straight into the fields of one dialog instance, and build returns that same
     * instance.
     */
    public static class Builder {
        final Context mContext;
        final SpectrumDialog mDialog = new SpectrumDialog();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setColors(@ArrayRes int colorsResId) {
            TypedArray ta = mContext.getResources().obtainTypedArray(colorsResId);
            mDialog.mColors = new int[ta.length()];
            for (int i = 0; i < ta.length(); i++)
                mDialog.mColors[i] = ta.getColor(i, Color.BLACK);
            ta.recycle();
            return this;
        }

        public Builder setSelectedColor(int color) {
            mDialog.mSelectedColor = color;
            return this;
        }

        public Builder setSupportLinePicker(boolean support) {
            mDialog.mSupportLinePicker = support;
            return this;
        }

        public Builder setSelectedLineStyle(int idx) {
            mDialog.mLineStyleIdx = idx;
            return this;
        }

        public Builder setDismissOnColorSelected(boolean dismiss) {
            mDialog.mDismissOnColorSelected = dismiss;
            return this;
        }

        public Builder setOutlineWidth(int width) {
            mDialog.mOutlineWidth = width;
            return this;
        }

        public Builder setOnSelectedResultListener(OnSelectedResultListener listener) {
            mDialog.mListener = listener;
            return this;
        }

        public SpectrumDialog build() {
            return mDialog;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context ctx = getActivity();
        int pad = dp(12);

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        llSwatches = new LinearLayout(ctx);
        llSwatches.setOrientation(LinearLayout.VERTICAL);
        root.addView(llSwatches);
        BuildSwatches(ctx);

        if (mSupportLinePicker) {
            ivLineStyle = new ImageView(ctx);
            ivLineStyle.setScaleType(ImageView.ScaleType.FIT_XY);
            ivLineStyle.setPadding(pad, pad, pad, pad);
            ivLineStyle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));
            ivLineStyle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowLinePicker();
                }
            });
            root.addView(ivLineStyle);
            UpdateLineStyle();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setView(root)
                .setNegativeButton(android.R.string.cancel, null);
        // OK exists only when swatch taps do not close the dialog. Cancel closes the dialog, and
        // onDismiss then reports false.
        if (!mDismissOnColorSelected)
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SendResult(true);
                }
            });
        return builder.create();
    }

    void BuildSwatches(Context ctx) {
        llSwatches.removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < mColors.length; i++) {
            // Example: 10 colours give rows of 4, 4 and 2.
            if (i % SWATCHES_PER_ROW == 0) {
                row = new LinearLayout(ctx);
                row.setGravity(Gravity.CENTER);
                llSwatches.addView(row);
            }
            final int color = mColors[i];
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(color);
            // The chosen colour gets a thick dark ring, the others a thin grey outline.
            if (color == mSelectedColor)
                swatch.setStroke(dp(5), Color.DKGRAY);
            else
                swatch.setStroke(mOutlineWidth, Color.LTGRAY);
            ImageView iv = new ImageView(ctx);
            iv.setImageDrawable(swatch);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(48), dp(48));
            lp.setMargins(dp(6), dp(6), dp(6), dp(6));
            iv.setLayoutParams(lp);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before SendResult, so the report carries the tapped colour.
                    mSelectedColor = color;
                    if (mDismissOnColorSelected) {
                        // Reports before dismissing, so the latch is already set when onDismiss
                        // tries to report false.
                        SendResult(true);
                        dismiss();
                        return;
                    }
                    // Rebuilds every swatch so the ring moves to the new colour.
                    BuildSwatches(v.getContext());
                    // Redraws the line preview in the new colour.
                    UpdateLineStyle();
                }
            });
            row.addView(iv);
        }
    }

    void UpdateLineStyle() {
        // ivLineStyle is null when line picking is off, so this then does nothing.
        if (ivLineStyle != null)
            ivLineStyle.setImageDrawable(gv().objAppData.getDrawViewPaintLineDrawable(mLineStyleIdx, mSelectedColor));
    }

    void ShowLinePicker() {
        // The picker opens with the current style, drawn in the current colour.
        final LinePickerDialog dlg = new LinePickerDialog(getActivity(), mLineStyleIdx, mSelectedColor);
        dlg.setOnLinePickerDialogListener(new LinePickerDialog.OnLinePickerDialogListener() {
            @Override
            public void onLineSelected(int SelectedIndex) {
                // Only stored here. In dismiss-on-select mode it reaches the listener with a later
                // swatch tap, or with the false report on cancel.
                mLineStyleIdx = SelectedIndex;
                UpdateLineStyle();
                dlg.CancelDialog();
            }

            @Override
            public void onClosed() {
            }
        });
        dlg.ShowDialog();
    }

    void SendResult(boolean selected) {
        // Only the first call reports.
        if (mResultSent)
            return;
        mResultSent = true;
        if (mListener != null)
            mListener.onSelectedResult(selected, mSelectedColor, mLineStyleIdx);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every close, including after OK or a swatch tap; in those cases the latch drops
        // this false report.
        SendResult(false);
    }

    GlobalVariable gv() {
        // Needs the fragment attached to an activity whose application object is a GlobalVariable.
        return (GlobalVariable) getActivity().getApplicationContext();
    }

    int dp(int v) {
        // Rounds to the nearest pixel: with density 2.625, dp(12) is 31.5 + 0.5, which gives 32.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
