/*
 * Fetches an application's icon from the package manager once. It shows the icon scaled to fit
 * inside the frame. CloneView hands out extra frames that show the same icon elsewhere.
 */
package my.card.lib.myappbar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An installed app's own icon.
 */
public class LoaderAppIcon extends FrameLayout {
    final Drawable icon;

    public LoaderAppIcon(Context context, ApplicationInfo ai) {
        super(context);
        // Every image view made by newImageView is given this one Drawable object.
        icon = context.getPackageManager().getApplicationIcon(ai);
        addView(newImageView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    ImageView newImageView() {
        ImageView iv = new ImageView(getContext());
        // FIT_CENTER keeps the icon's aspect ratio whatever size the frame is given.
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setImageDrawable(icon);
        return iv;
    }

    /** A new frame showing the same icon; keepPadding gives it this view's padding. */
    public FrameLayout CloneView(boolean keepPadding) {
        FrameLayout fl = new FrameLayout(getContext());
        // Without keepPadding the clone has no padding of its own, so the icon fills the whole
        // frame.
        if (keepPadding) fl.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        fl.addView(newImageView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return fl;
    }
}
