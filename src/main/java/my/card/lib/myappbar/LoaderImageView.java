package my.card.lib.myappbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import my.card.lib.R;
import my.card.lib.common.MyTools;

/**
 * A promoted app's icon, loaded from its URL on a worker thread. With useCache the icon is kept in
 * the app bar's storage folder and read from there next time; with showProgress a spinner shows
 * until it arrives.
 */
public class LoaderImageView extends FrameLayout {
    public Bitmap mBitmap;
    final String imageUrl;
    final ImageView imageView;
    /** The clones' image views, filled too when the icon arrives after they were made. */
    final ArrayList<ImageView> cloneViews = new ArrayList<>();
    ProgressBar progressBar;

    public LoaderImageView(Context context, String imageUrl, final boolean useCache, boolean showProgress) {
        super(context);
        this.imageUrl = imageUrl;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (showProgress) {
            progressBar = new ProgressBar(context);
            addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        }
        final Context ctx = context;
        final String dir = context.getString(R.string.MyAppBarSavePath);
        // The cache file is named by the URL's last path part; for example, ".../icons/app1.png"
        // gives "app1.png".
        final String file = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
        // Posts through the main looper, so the views are touched on the UI thread whichever
        // thread built this view.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With the cache, storage is read first; the network is used only when nothing
                // usable is stored.
                Bitmap bmp = useCache ? MyTools.GetBitmapFromStorage(ctx, dir, file) : null;
                if (bmp == null) {
                    bmp = MyTools.loadImageFromUrl(LoaderImageView.this.imageUrl);
                    // Only a successful download is saved.
                    if (bmp != null && useCache) MyTools.SaveBitmapToStorage(ctx, bmp, dir, file);
                }
                final Bitmap result = bmp;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If both the cache and the download fail, mBitmap stays null, the picture
                        // stays empty and the spinner still hides.
                        mBitmap = result;
                        if (result != null) {
                            imageView.setImageBitmap(result);
                            for (ImageView iv : cloneViews) iv.setImageBitmap(result);
                        }
                        if (progressBar != null) progressBar.setVisibility(GONE);
                    }
                });
            }
        }).start();
    }

    /** A new frame showing the same icon, for a second place on screen. */
    public FrameLayout CloneView() {
        FrameLayout fl = new FrameLayout(getContext());
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The padding goes on the clone's image view, not on its frame.
        iv.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        // Before the icon arrives, or after a failed load, the clone joins cloneViews.
        if (mBitmap != null) iv.setImageBitmap(mBitmap);
        else cloneViews.add(iv);
        fl.addView(iv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return fl;
    }
}
