/*
 * Static helpers for an Android app, grouped loosely into view animation and enabling, bitmap
 * transforms, random number selection, string and number parsing, reading and writing private
 * files, assets and raw resources, dialogs and toasts, store and share intents, and sound
 * playback. Most methods stand alone, but several build on each other: the random-array methods
 * draw from GetRandom and its shared Random, GetAppVerValue parses the string cached by
 * GetAppVerStr, play_resid hands off to play10, and ShowWebViewDialogByUrl reuses one toast
 * through ShowToastMsg and ShowToastMsg2. The methods that create a Handler need a thread with a
 * Looper, usually the main thread.
 */
package my.card.lib.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import my.card.lib.R;
import my.card.lib.anim.MyBounceInterpolator;
import my.card.lib.ui.PressedEffectStateListDrawable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds only static helpers plus two version caches and one shared Random, all of which live for
 * the whole process.
 */
public class MyTools {
    /**
     * Maps a package name to its version name. It is filled only when a lookup succeeds, so a
     * failed lookup is tried again on the next call.
     */
    static HashMap<String, String> hmAppVerStr = new HashMap<>();
    /**
     * Cached version code, where 0 means not loaded yet. Because of that, a lookup that fails or
     * really returns 0 is repeated on every call.
     */
    static int AppVerCode = 0;
    /**
     * One shared generator, used by the two-argument GetRandom and through it by every
     * random-array helper.
     */
    static Random random = new Random();

    /**
     * Disables the view now and re-enables it after time milliseconds. new Handler() binds to the
     * calling thread's Looper, so this must run on a Looper thread such as the UI thread. Two
     * overlapping calls each schedule their own re-enable, and the earlier one wins.
     */
    public static void DisableViewTemporary(final View v, int time) {
        v.setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, time);
    }


    /**
     * Concatenates a then b into a new array. The element type comes from a's runtime class, so
     * joining a String[] with an Object[] that holds a non-String makes arraycopy throw
     * ArrayStoreException.
     */
    public static <T> T[] JoinArray(T[] a, T[] b) {
        int aLen = a.length;
        int bLen = b.length;

        @SuppressWarnings("unchecked")
        T[] c = (T[]) Array.newInstance(a.getClass().getComponentType(), aLen + bLen);
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);

        return c;
    }

    /**
     * For use from an Activity's attachBaseContext override. Below Android N the context is
     * returned unchanged, because LocaleList and setLocales used by updateResources do not exist
     * before that level.
     */
    public static Context attachBaseContext(Context context) {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ? updateResources(context) : context;
    }

    /**
     * Returns a context whose configuration uses the language code stored by LangLib. An empty
     * code means no override, and the original context comes back. Both setLocale and setLocales
     * are set, so that single-locale and list-based lookups agree.
     */
    public static Context updateResources(Context context) {
        Resources res = context.getResources();
        String lang = LangLib.getLangCode(context);
        if (lang.isEmpty()) {
            return context;
        }

        Locale locale = new Locale(lang);
        Configuration c = res.getConfiguration();
        c.setLocale(locale);
        LocaleList localeList = new LocaleList(locale);
        c.setLocales(localeList);
        context = context.createConfigurationContext(c);
        return context;
    }

    public static void PlayYoutubeVideo(Context context, String YoutubeId) {
        // The app URI scheme is tried first. If no activity handles it, startActivity throws, and
        // the catch falls back to the web URL for the same id.
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + YoutubeId));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + YoutubeId));
        try {
            context.startActivity(appIntent);
        } catch (Exception ex) {
            context.startActivity(webIntent);
        }
    }

    /**
     * Compares the current display size in pixels. A square display has x equal to y, so it counts
     * as landscape.
     */
    public static int getScreenOrientation(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        return size.x < size.y ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isDeviceLandScape(Context context) {
        // Reads a boolean from resources, so the answer follows resource qualifiers rather than
        // the live window size measured by getScreenOrientation.
        return context.getResources().getBoolean(R.bool.is_landscape);
    }

    /**
     * Returns the duration in milliseconds, parsed from the string metadata value. The
     * descriptor's offset and length restrict the retriever to this one asset inside a shared
     * file.
     */
    public static int getMP3Duration(AssetFileDescriptor afd) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try { retriever.release(); } catch (IOException e) { }
        Log.v("time", time);
        return Integer.parseInt(time);
    }

    public static Animation PlayRubberBandAnimation2(Context context, View view, float bounceAmount, int bounceFrequency, long time, int repeatCount) {
        // Starts from the bounce animation resource and then overrides its duration, repeat count
        // and interpolator, so only the transform shape comes from the XML.
        Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.bounce);

        myAnim.setDuration(time);
        // Animation.INFINITE loops forever.
        myAnim.setRepeatCount(repeatCount);

        MyBounceInterpolator interpolator = new MyBounceInterpolator(bounceAmount, bounceFrequency);
        myAnim.setInterpolator(interpolator);

        // Clearing first stops an animation that is still running on the view before the new one
        // starts.
        view.clearAnimation();
        view.startAnimation(myAnim);
        return myAnim;
    }

    /**
     * Same as PlayRubberBandAnimation2 with fixed bounce settings (0.2, 20). It does not clear a
     * running animation first; startAnimation replaces it.
     */
    public static Animation PlayRubberBandAnimation(Context context, View view, long time, int repeatCount) {
        Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.bounce);

        myAnim.setDuration(time);
        myAnim.setRepeatCount(repeatCount);

        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        myAnim.setInterpolator(interpolator);

        view.startAnimation(myAnim);
        return myAnim;
    }

    /**
     * getTextBounds measures around the baseline origin, so subtracting the exact centre moves the
     * ink box's centre onto (cx, cy). Example: bounds (0,-20)-(40,0) have centre (20,-10); for
     * cx=cy=50 the text is drawn at (30,60), so its ink spans y 40..60 and is centred on 50.
     */
    static void drawTextCentred(Canvas canvas, Paint paint, String text, float cx, float cy) {
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, cx - textBounds.exactCenterX(), cy - textBounds.exactCenterY(), paint);
    }


    /**
     * Returns a new mutable copy with bold text centred on it and a black shadow of radius 2
     * offset by (1,1). The source bitmap is not modified.
     */
    public static Bitmap DrawTextOnBitmap(Bitmap source, String text, int iClrBaseOnBg, float fTextSize) {
        Bitmap.Config bitmapConfig = source.getConfig();
        //set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        //resource bitmaps are imutable,
        //so we need to convert it to mutable one
        Bitmap bitmap = source.copy(bitmapConfig, true);
        // The canvas draws into the copy, which must be mutable; drawing onto an immutable bitmap
        // throws.
        Canvas canvas = new Canvas(bitmap);

        Paint paintText = new Paint();
        paintText.setColor(iClrBaseOnBg);
        paintText.setAntiAlias(true);
        paintText.setTextSize(fTextSize);
        paintText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintText.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        drawTextCentred(canvas, paintText, text, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        return bitmap;
    }


    /**
     * Same as the other overload, but the caller supplies the typeface instead of bold default.
     */
    public static Bitmap DrawTextOnBitmap(Bitmap source, String text, int iClrBaseOnBg, float fTextSize, Typeface myFont) {
        Bitmap.Config bitmapConfig = source.getConfig();
        //set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        //resource bitmaps are imutable,
        //so we need to convert it to mutable one
        Bitmap bitmap = source.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);

        Paint paintText = new Paint();
        paintText.setColor(iClrBaseOnBg);
        paintText.setAntiAlias(true);
        paintText.setTextSize(fTextSize);
        paintText.setTypeface(myFont);
        paintText.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        drawTextCentred(canvas, paintText, text, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        return bitmap;
    }


    /**
     * From Android M on, Context.getColor resolves the colour against the context's theme. Older
     * versions fall back to the Resources call, which takes no theme.
     */
    public static int getColor(Context c, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return c.getColor(id);
        } else {
            return c.getResources().getColor(id);
        }
    }

    /**
     * Reads the whole raw resource as UTF-8 text in 1 KB chunks and parses it as a JSON array. An
     * I/O error or JSON that is not an array gives null, so callers must check for null.
     */
    public static JSONArray getJsonDataFromRaw(Context context, int Id) {
        try {
            Resources res = context.getResources();
            InputStream in_s = res.openRawResource(Id);

            //You have to create a Writer and read from the file
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(in_s, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                in_s.close();
            }
            //then you have to convert it to string
            String text = writer.toString();
            return new JSONArray(text);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same behaviour as getColor above.
     */
    public static int getColorFromResId(Context c, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return c.getColor(id);
        } else {
            return c.getResources().getColor(id);
        }
    }

    /**
     * Turns off child clipping on v (if it is a ViewGroup) and on each ancestor in turn, so a
     * child can draw outside its parents, for example while it animates. The walk stops at the
     * first view with no parent, so that topmost view's own clipping is left unchanged.
     */
    public static void DisableClipOnParents(View v) {
        if (v == null)
            return;

        if (v.getParent() == null)
            return;

        if (v instanceof ViewGroup) {
            ((ViewGroup) v).setClipChildren(false);
        }

        if (v.getParent() instanceof View) {
            DisableClipOnParents((View) v.getParent());
        }
    }

    /**
     * All four positions are fractions of the view's own size: toX = 1 moves it one full width
     * right. No fill-after is set, so the view snaps back to its laid-out place when the animation
     * ends.
     */
    public static void addMoveAnimation(View v, long time, float fromX, float toX, float fromY, float toY) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        translateAnimation.setDuration(time);
        v.clearAnimation();
        v.startAnimation(translateAnimation);
    }

    /**
     * Replaces the view's background with a looping drawable that alternates black and cyan, each
     * shown for duration milliseconds. clearAnimation affects only view animations, not a
     * previously set animated background, which this simply replaces.
     */
    public static void addFlashBorderAnimation(Context context, View v, int duration) {
        AnimationDrawable animation;
        ColorDrawable black = new ColorDrawable(Color.BLACK);
        ColorDrawable cyan = new ColorDrawable(Color.CYAN);

        animation = new AnimationDrawable();
        animation.addFrame(black, duration);
        animation.addFrame(cyan, duration);
        animation.setOneShot(false);

        v.clearAnimation();
        v.setBackground(animation);
        // The drawable is already attached as the background when start is called, so its frames
        // are drawn as soon as it runs.
        animation.start();
    }

    /**
     * Fades alpha from fully opaque to alpha and back, forever. With REVERSE each half-cycle takes
     * time ms, so one full blink takes 2 × time.
     */
    public static void addFlashAnimation(Context context, View v, long time, float alpha) {
        AlphaAnimation flashAnimation = new AlphaAnimation(1f, alpha);
        flashAnimation.setDuration(time);
        flashAnimation.setInterpolator(new LinearInterpolator());
        flashAnimation.setRepeatCount(Animation.INFINITE);
        flashAnimation.setRepeatMode(Animation.REVERSE);

        v.clearAnimation();
        v.startAnimation(flashAnimation);

    }

    /**
     * Pulses the view between its normal size and scale forever, growing and shrinking around its
     * centre because both pivots are 0.5 of its own size.
     */
    public static void addScaleAnimation(Context context, View v, long time, float scale) {
        ScaleAnimation flashAnimation = new ScaleAnimation(
                1f, scale,  // Start and end values for the X axis scaling
                1f, scale,
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f // Pivot point of Y scaling
        );
        flashAnimation.setDuration(time);
        flashAnimation.setInterpolator(new LinearInterpolator());
        flashAnimation.setRepeatCount(Animation.INFINITE);
        flashAnimation.setRepeatMode(Animation.REVERSE);

        v.clearAnimation();
        v.startAnimation(flashAnimation);
    }

    /**
     * Non-positive bounds return the source untouched. Otherwise one side is set to its bound and
     * the other follows the source aspect ratio. A box wider than the source (ratioMax >
     * ratioBitmap) fixes the height: a 300x300 source in a 200x100 box becomes 100x100.
     */
    public static Bitmap resizeBitmap(Bitmap source, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = source.getWidth();
            int height = source.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float) maxHeight * ratioBitmap);
            } else {
                // Example for this branch: a 300x300 source in a 100x200 box has ratioMax 0.5, not
                // greater than 1, so the width stays 100 and the height becomes 100/1 = 100.
                finalHeight = (int) ((float) maxWidth / ratioBitmap);
            }
            source = Bitmap.createScaledBitmap(source, finalWidth, finalHeight, true);
            return source;
        } else {
            return source;
        }
    }

    /**
     * Scales both sides by the same factor, truncating each. A ratio that makes a side 0 or less
     * makes createScaledBitmap throw IllegalArgumentException.
     */
    public static Bitmap resizeBitmap(Bitmap source, float ratio) {
        int finalWidth = (int) (source.getWidth() * ratio);
        int finalHeight = (int) (source.getHeight() * ratio);
        source = Bitmap.createScaledBitmap(source, finalWidth, finalHeight, true);
        return source;
    }

    /**
     * Draws source into a new transparent maxWidth x maxHeight bitmap. Direction 2 picks the
     * larger scale, which covers the target and crops; any other value picks the smaller, which
     * fits inside. ratio then shrinks or grows that scale, and the image is centred on any axis
     * whose scale was not the chosen one.
     */
    public static Bitmap resizeBitmapFitXY(Bitmap source, int maxWidth, int maxHeight, float ratio, int direction) {
        Bitmap resultBitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
        int width = source.getWidth();
        int height = source.getHeight();

        Canvas canvas = new Canvas(resultBitmap);
        float scale = 0f;
        float scaleY = ((float) maxHeight / (float) height);
        float scaleX = ((float) maxWidth / (float) width);

        // direction 2 fills the target, anything else fits inside it
        if (direction == 2) {
            scale = Math.max(scaleX, scaleY);
        } else {
            scale = Math.min(scaleX, scaleY);
        }

        scale *= ratio;

        // Exact float comparison: when ratio is 1, the axis the scale came from gets offset 0 and
        // the other is centred. Example: a 100x50 source into 200x200 in fit mode has scaleX=2,
        // scaleY=4, scale=2, so posX=0 and posY=(200-100)/2=50.
        float posX = scale == scaleX ? 0 : (((float) maxWidth - (float) width * scale) / 2);
        float posY = scale == scaleY ? 0 : (((float) maxHeight - (float) height * scale) / 2);

        Matrix transformation = new Matrix();
        transformation.postTranslate(posX, posY);
        // preScale applies before the existing translate, so the bitmap is scaled first and then
        // moved to (posX, posY) in target pixels.
        transformation.preScale(scale, scale);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);

        canvas.drawBitmap(source, transformation, paint);
        return resultBitmap;
    }

    /**
     * Crops a centred region that keeps fraction w of the width and h of the height. Example: a
     * 100 px width with w=0.8 gives difW=20, so x starts at 10 and the crop is 80 wide. w or h
     * above 1 gives a negative offset, which createBitmap rejects.
     */
    public static Bitmap shrinkBitmapByRatio(Bitmap source, float w, float h){
        int orgW = source.getWidth();
        int orgH = source.getHeight();
        int difW = (int)(orgW*(1-w));
        int difH = (int)(orgH*(1-h));
        return Bitmap.createBitmap(source, difW/2, difH/2, orgW-difW, orgH-difH);
    }

    /**
     * Draws the original through a zero-saturation colour matrix into a new ARGB bitmap, keeping
     * alpha and leaving the original untouched.
     */
    public static Bitmap setBitmapToGrayscale(Bitmap bmpOriginal) {
        int widthOriginal = bmpOriginal.getWidth();
        int heightOriginal = bmpOriginal.getHeight();
        Bitmap bmpGrayscale = Bitmap.createBitmap(widthOriginal, heightOriginal, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * setScale(0,0,0,1) zeroes red, green and blue and keeps alpha, giving a black silhouette with
     * the original's transparency.
     */
    public static Bitmap setBitmapToBlack(Bitmap bmpOriginal) {
        int widthOriginal = bmpOriginal.getWidth();
        int heightOriginal = bmpOriginal.getHeight();
        Bitmap target = Bitmap.createBitmap(widthOriginal, heightOriginal, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        ColorMatrix cm = new ColorMatrix();
        cm.setScale(0, 0, 0, 1);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        Paint paint = new Paint();
        paint.setColorFilter(f);
        canvas.drawBitmap(bmpOriginal, 0,0, paint);
        return target;
    }

    /**
     * General form of the two methods above: any colour matrix applied to a new ARGB copy.
     */
    public static Bitmap setBitmapColorFilter(Bitmap bmpOriginal, ColorMatrix cm) {
        int widthOriginal = bmpOriginal.getWidth();
        int heightOriginal = bmpOriginal.getHeight();
        Bitmap target = Bitmap.createBitmap(widthOriginal, heightOriginal, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        Paint paint = new Paint();
        paint.setColorFilter(f);
        canvas.drawBitmap(bmpOriginal, 0,0, paint);
        return target;
    }


    /**
     * Grays the image at display time through a view filter; the bitmap itself is not changed, and
     * clearColorFilter undoes it.
     */
    public static void setImageViewToGrayscale(ImageView imageView) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        imageView.setColorFilter(f);
    }

    /**
     * createBitmap with a matrix sizes the result to the rotated bounding box. A 100x50 source
     * rotated 90 degrees comes out 50x100, and other angles add transparent corners.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * A scale of -1 mirrors the bitmap around its own centre, so it stays in place. Passing both
     * flags equals a 180 degree rotation.
     */
    public static Bitmap FlipBitmap(Bitmap source, boolean isHorizon, boolean isVertical){
        Matrix matrix = new Matrix();
        float sH =  isHorizon?-1:1;
        float sV =  isVertical?-1:1;
        matrix.postScale(sH, sV, source.getWidth()/2f, source.getHeight()/2f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Builds a rounded-rectangle mask in a new transparent bitmap, then draws the source over it
     * with SRC_IN, so source pixels survive only where the mask is opaque and the corners outside
     * the radius stay transparent.
     */
    public static Bitmap RoundCornerImage(Bitmap source, float pixels) {

        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap output = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Clears the new bitmap to fully transparent, so the area outside the rounded rectangle
        // keeps alpha 0.
        canvas.drawARGB(0, 0, 0, 0);

        Paint paint = new Paint();

        paint.setAntiAlias(true);

        // Only the mask's alpha matters under SRC_IN; black just makes it fully opaque.
        paint.setColor(Color.BLACK);

        Rect rect = new Rect(0, 0, w, h);

        RectF rectF = new RectF(rect);

        float roundPx = pixels;

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(source, rect, rect, paint);

        return output;

    }

    /**
     * Each entry is trimmed before parsing, so " 12 " becomes 12. Any non-numeric or null entry
     * throws, and nothing is returned in that case.
     */
    public static Integer[] ConvertStringArrayToIntegerArray(String[] strings) {
        Integer[] result = new Integer[strings.length];
        for (int i = 0; i < strings.length; i++) {
            result[i] = Integer.parseInt(strings[i].trim());
        }
        return result;
    }

    /**
     * Any failure, including a null string, gives iDefault; for example "12a" returns iDefault.
     */
    public static int TryParseInt(String strInt, int iDefault) {
        try {
            return Integer.parseInt(strInt);
        } catch (Exception ex) {
            return iDefault;
        }
    }

    /**
     * Float.parseFloat accepts forms such as "1.5", "1e3" and "NaN". Anything else, or null, gives
     * fDefault.
     */
    public static float TryParseFloat(String strInt, float fDefault) {
        try {
            return Float.parseFloat(strInt);
        } catch (Exception ex) {
            return fDefault;
        }
    }

    /**
     * Checks whether the input is a substring of "YT1" or of "NF0". So "Y", "T", "1" and "YT" give
     * true, "N", "F" and "0" give false, and other text such as "yes" gives flagDefault. An empty
     * string is caught first, since it is a substring of both. null throws inside the try and
     * falls back to flagDefault.
     */
    public static boolean TryParseBool(String strInt, boolean flagDefault) {
        try {
            if (strInt.isEmpty()) return flagDefault;
            if ("YT1".contains(strInt)) return true;
            if ("NF0".contains(strInt)) return false;
        } catch (Exception ex) {

        }
        return flagDefault;
    }


    /**
     * Sends the task to the background, then ends the process outright. No activity lifecycle
     * callbacks run after killProcess.
     */
    public static void QuitApp(Activity activity) {
        activity.moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * The instanceof check makes repeated calls harmless: a background that is already wrapped is
     * not wrapped a second time.
     */
    public static void addClickEffectToView(View view) {
        Drawable background = view.getBackground();
        if (!(background instanceof PressedEffectStateListDrawable)) {
            view.setBackground(new PressedEffectStateListDrawable(background, -13388315));
        }
    }

    /**
     * Same wrapping applied to the ImageView's foreground drawable instead of its background.
     */
    public static void addClickEffectToImageView(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof PressedEffectStateListDrawable)) {
            imageView.setImageDrawable(new PressedEffectStateListDrawable(drawable, -13388315));
        }
    }

    /**
     * True when the lowercased package name contains ".pro" anywhere, for example a package ending
     * in ".pro".
     */
    public static boolean isProVersion(Context context) {
        String pkName = context.getPackageName().toLowerCase();
        return pkName.contains(".pro");
    }

    /**
     * Signed whole seconds of date1 minus date2, truncated toward zero. If either date is null,
     * the result is 0.
     */
    public static long GetSecsBetweenTwoDate(Date date1, Date date2) {
        if (date1 == null || date2 == null)
            return 0;
        long diff = date1.getTime() - date2.getTime();

        return diff / 1000;
    }

    /**
     * Absolute whole days, truncated: 36 hours apart gives 1, in either order. Unlike the seconds
     * version, it has no null check.
     */
    public static long GetDaysBetweenTwoDate(Date date1, Date date2) {
        long diff = date1.getTime() - date2.getTime();

        return Math.abs(diff / 1000 / 60 / 60 / 24);
    }

    /**
     * Days since this app's first install. An empty package name tells GetAppFirstInstallTime to
     * use this app's own package.
     */
    public static long GetAppInstallDays(Context context) {
        Date installTime = GetAppFirstInstallTime(context, "");
        return GetDaysBetweenTwoDate(new Date(), installTime);
    }

    /**
     * Returns the first install time of the named package, or of this app when the name is empty.
     * Returns null when the package cannot be found.
     */
    public static Date GetAppFirstInstallTime(Context context, String mPackageName) {
        try {
            if (mPackageName.isEmpty())
                mPackageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mPackageName, 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            return new Date(firstInstallTime);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Formats the signed difference as days:hh:mm:ss. Example: 90 061 000 ms gives 1 day, 1 hour,
     * 1 minute and 1 second, shown as "1:01:01:01".
     */
    public static String GetDaysBetweenTwoDate2(Date date1, Date date2) {
        long diff = date1.getTime() - date2.getTime();

        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);
        return String.format("%d:%02d:%02d:%02d", diffDays, diffHours, diffMinutes, diffSeconds);
    }

    /**
     * Overwrites the file (append is false) in the app-private directory returned by getDir, which
     * creates the directory if needed. The text is encoded with the platform default charset. Any
     * failure returns false.
     */
    public static boolean SaveTextToStorage(Context context, String textdata, String dirname, String filename) {
        try {
            File directory = context.getDir(dirname, Context.MODE_PRIVATE);
            File file = new File(directory, filename);
            FileOutputStream outputStream = new FileOutputStream(file, false);
            outputStream.write(textdata.getBytes());
            outputStream.flush();
            outputStream.close();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns "" both for a missing file and for a read failure. readLine drops line breaks, so
     * text saved as "a\nb" reads back as "ab".
     */
    public static String GetTextFromStorage(Context context, String dirname, String filename) {
        try {
            File directory = context.getDir(dirname, Context.MODE_PRIVATE);
            File file = new File(directory, filename);
            if (!file.exists()) {
                return "";
            }
            BufferedReader br = new BufferedReader(new FileReader(file));
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
            return text.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect on the output. Returns false on any
     * exception.
     */
    public static boolean SaveBitmapToStorage(Context context, Bitmap bmp, String dirname, String filename) {
        try {
            File directory = context.getDir(dirname, Context.MODE_PRIVATE);
            File file = new File(directory, filename);
            FileOutputStream outputStream = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when the file is missing, cannot be read, or does not decode as an image.
     */
    public static Bitmap GetBitmapFromStorage(Context context, String dirname, String filename) {
        try {
            File directory = context.getDir(dirname, Context.MODE_PRIVATE);
            File file = new File(directory, filename);
            if (!file.exists()) {
                return null;
            }

            FileInputStream in = new FileInputStream(file);
            Bitmap bmp = BitmapFactory.decodeStream(in);
            in.close();
            return bmp;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the raw resource as UTF-8. text is assigned only after the whole stream is read, so
     * any failure returns "" rather than partial content.
     */
    public static String GetRawFileText(Context context, int resid) {
        String text = "";
        try {
            InputStream in_s = context.getResources().openRawResource(resid);
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            Reader reader = new BufferedReader(new InputStreamReader(in_s, "UTF-8"));
            int s;
            while ((s = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, s);
            }
            text = writer.toString();
            in_s.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Adds up getLeft from this view up to the child of the root view, giving the x offset within
     * the root view. Scroll offsets of the ancestors are not included.
     */
    public static int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    /**
     * Vertical counterpart of getRelativeLeft, summing getTop up to the root.
     */
    public static int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * Copies bmp1 and draws bmp2, scaled to ratio of bmp1's size, centred on top. Example: bmp1
     * 200x100 with ratio 0.5 puts a 100x50 overlay at (50,25). The scaled overlay is recycled
     * after drawing, since it is only a temporary copy.
     */
    public static Bitmap OverlayTwoBitmaps(Bitmap bmp1, Bitmap bmp2, float ratio)
    {
        Log.d("OverlayTwoBitmaps", "w=" + bmp1.getWidth() + ",h=" + bmp1.getHeight());
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Bitmap ovBmp = Bitmap.createScaledBitmap(bmp2, (int) (bmp1.getWidth() * ratio), (int) (bmp1.getHeight() * ratio), false);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        int x = (int) (bmp1.getWidth() * (1 - ratio) / 2);
        int y = (int) (bmp1.getHeight() * (1 - ratio) / 2);
        canvas.drawBitmap(ovBmp, (float) x, (float) y, null);
        // Release unused resources
        ovBmp.recycle();
        return bmOverlay;
    }
    /**
     * Same layout as OverlayTwoBitmaps, but the overlay is blended with the given Porter-Duff mode
     * instead of plain source-over.
     */
    public static Bitmap OverlayTwoBitmaps2(Bitmap bmp1, Bitmap bmp2, float ratio, PorterDuff.Mode mode)
    {
        Log.d("OverlayTwoBitmaps", "w=" + bmp1.getWidth() + ",h=" + bmp1.getHeight());
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Bitmap ovBmp = Bitmap.createScaledBitmap(bmp2, (int) (bmp1.getWidth() * ratio), (int) (bmp1.getHeight() * ratio), false);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        int x = (int) (bmp1.getWidth() * (1 - ratio) / 2);
        int y = (int) (bmp1.getHeight() * (1 - ratio) / 2);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(mode));
        canvas.drawBitmap(ovBmp, (float) x, (float) y, paint);
        paint.setXfermode(null);
        // Release unused resources
        ovBmp.recycle();
        return bmOverlay;
    }


    /**
     * getApplicationInfo throws when the package is not known to this app, and that exception is
     * turned into false.
     */
    public static boolean CheckAppExist(Context context, String mPackageName) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getApplicationInfo(mPackageName, 0);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns a string resource value, so its content depends on the resource qualifiers of the
     * current configuration.
     */
    public static String GetScreenSize(Context context) {
        return context.getString(R.string.which_screen);
    }

    /**
     * Removes any filter set by the SetImageViewTo... methods, restoring the image's own colours.
     */
    public static void SetImageViewToOrg(ImageView imageView) {
        imageView.clearColorFilter();
    }

    public static void SetImageViewToGrayscale(ImageView img) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        img.setColorFilter(filter);
    }

    public static void SetImageViewToBlack(ImageView img) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(0, 0, 0, 1);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        img.setColorFilter(filter);
    }

    /**
     * Like the black silhouette above, but multiplies alpha by alpha, so 0.5 gives a
     * half-transparent silhouette.
     */
    public static void SetImageViewToBlack(ImageView img, float alpha) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(0, 0, 0, alpha);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        img.setColorFilter(filter);
    }

    /**
     * Each colour channel becomes 0.33 × (R+G+B) plus the pixel's alpha, and alpha is unchanged.
     * An opaque pixel therefore exceeds 255 and is clamped to white: (0,0,0,255) becomes
     * (255,255,255,255). Transparent pixels stay transparent.
     */
    public static void SetImageViewToBorder(ImageView img) {
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(new float[]{
                0.33f, 0.33f, 0.33f, 1f, 0f,
                0.33f, 0.33f, 0.33f, 1f, 0f,
                0.33f, 0.33f, 0.33f, 1f, 0f,
                0f, 0f, 0f, 1f, 0f
        });
        img.setColorFilter(filter);
    }

    /**
     * Recurses through the whole subtree, so nested layouts and their leaf views all receive the
     * same enabled state, not just direct children.
     */
    public static void SetEnabledToViewGroup(ViewGroup vg, boolean enabled) {
        vg.setEnabled(enabled);
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                SetEnabledToViewGroup((ViewGroup) child, enabled);
            } else {
                child.setEnabled(enabled);
            }
        }
    }

    /**
     * Recursive like SetEnabledToViewGroup, setting clickable on every view in the subtree.
     */
    public static void SetClickableToViewGroup(ViewGroup vg, boolean clickable) {
        vg.setClickable(clickable);
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                SetClickableToViewGroup((ViewGroup) child, clickable);
            } else {
                child.setClickable(clickable);
            }
        }
    }

    /**
     * Blocks the calling thread; on the UI thread this freezes the interface for time ms. An
     * interrupt is printed and then ignored, and the thread's interrupted status is not restored.
     */
    public static void Sleep(int time) {
        try {
            Thread.sleep(time);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the ringer to normal, then raises music volume to half of its maximum if it is
     * lower; it never lowers it. Example: with max 15, half is 7, so a current level of 5 becomes
     * 7 and a level of 10 stays 10.
     */
    public static void InitVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        int iCurVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int iMaxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (iCurVol < iMaxVol / 2)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, iMaxVol / 2, 0);
    }

    /**
     * 0 means use the half-volume rule above. Any other value is set as the exact music stream
     * level, with no flags, so no volume UI is shown.
     */
    public static void InitVolume(Context context, int iVolume) {
        if (iVolume == 0) {
            InitVolume(context);
        } else {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, iVolume, 0);
        }
    }

    /**
     * Opens this app's store page: the market URI first, the https page if no activity handles
     * that, and a toast if both fail.
     */
    public static void GotoPlayMarket(Context context) {
        final String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (Exception anfe) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            } catch (Exception ex) {
                Toast.makeText(context, "Can't Open!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same fallback chain as above, for any package name given by the caller.
     */
    public static void GotoPlayMarket(Context context, String mPackageName) {
        final String appPackageName = mPackageName;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (Exception anfe) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            } catch (Exception ex) {
                Toast.makeText(context, "Can't Open!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens a publisher search using the same fallback chain. An empty publisher falls back to the
     * string resource.
     */
    public static void GotoMyPlayMarket(Context context, String mPublisher) {
        String publisher = mPublisher;
        if (publisher.isEmpty()) {
            publisher = context.getString(R.string.Publisher);
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + publisher)));
        } catch (Exception anfe) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:" + publisher)));
            } catch (Exception ex) {
                Toast.makeText(context, "Can't Open!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns the cached version name for this package, or looks it up and caches it. On lookup
     * failure it returns "" without caching.
     */
    public static String GetAppVerStr(Context c) {
        String strPackageName = c.getPackageName();

        if (hmAppVerStr.containsKey(strPackageName))
            return hmAppVerStr.get(c.getPackageName());

        String version = "";
        try {
            version = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
            hmAppVerStr.put(strPackageName, version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Parses the version name as a float: "1.2" gives 1.2, while "1.2.3" cannot be parsed and
     * gives 0.
     */
    public static float GetAppVerValue(Context c) {
        return TryParseFloat(GetAppVerStr(c), 0);
    }

    /**
     * Reads the version code on first use and keeps it in the static field for later calls.
     */
    public static int GetAppVerCode(Context c) {
        try {
            if (AppVerCode == 0) {
                AppVerCode = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return AppVerCode;
    }

    /**
     * Inclusive on both ends: GetRandom(1, 3) returns 1, 2 or 3. Equal bounds return min without
     * touching the shared generator.
     */
    public static int GetRandom(int min, int max) {
        if (min == max) return min;
        return min + random.nextInt((max - min) + 1);
    }

    /**
     * Uses a fresh generator on each call. With isReSeed true it is seeded from the current
     * millisecond, so two calls in the same millisecond return the same value.
     */
    public static int GetRandom(int min, int max, boolean isReSeed) {
        Random rnd = new Random();
        if (isReSeed) {
            rnd.setSeed(System.currentTimeMillis());
        }
        return min + rnd.nextInt((max - min) + 1);
    }

    /**
     * Adds the current time to the caller's seed, so the same seed gives different values at
     * different moments. Range is inclusive like GetRandom.
     */
    public static int GetRandom2(int min, int max, long seed) {
        seed += System.currentTimeMillis();
        Random rnd = new Random();
        rnd.setSeed(seed);
        return min + rnd.nextInt((max - min) + 1);
    }

    /**
     * Returns iCount values from min..max, chosen by how the range size compares to iCount, or
     * null when none of the branches apply.
     */
    public static Integer[] GetRandomArray(int min, int max, int iCount, Integer mFirst) {
        // Range larger than iCount: distinct random values are drawn until iCount are collected,
        // with mFirst, when given, placed first and counted toward iCount.
        if ((max - min + 1) > iCount) {
            ArrayList<Integer> iResult = new ArrayList<Integer>();
            if (mFirst != null) {
                iResult.add(mFirst);
            }
            while (iResult.size() < iCount) {
                int res = MyTools.GetRandom(min, max);
                if (!iResult.contains(res)) {
                    iResult.add(res);
                }
            }
            return iResult.toArray(new Integer[iResult.size()]);
        } else if ((max - min + 1) == iCount) {
            // The range 0..3·iCount always has more than iCount values, so this recursive call
            // takes the first branch.
            Integer[] iResult = GetRandomArray(0, iCount * 3, iCount, null);
            List<Integer> list = Arrays.asList(iResult);
            Integer[] iResult2 = iResult.clone();
            Arrays.sort(iResult2);
            ArrayList<Integer> iResult3 = new ArrayList<Integer>();

            for (int i = 0; i < iCount; i++) {
                int index = list.indexOf(iResult2[i]);
                iResult3.add(index + min);
            }
            return iResult3.toArray(new Integer[iResult3.size()]);
        } else if ((max - min + 1) < iCount) {
            Integer[] iResult = new Integer[iCount];
            int iStartJ = 0;

            if (mFirst != null) {
                iResult[0] = mFirst;
                iStartJ = 1;
            }

            int iStart = GetRandom(min, max);

            for (int j = iStartJ; j < iCount; j++) {
                iResult[j] = iStart;
                if (++iStart > max) iStart = min;
            }

            return iResult;
        }

        return null;
    }

    /**
     * Same branches as GetRandomArray, except that when the range equals iCount it draws iCount-1
     * values at random and fills the last slot with the lowest value still missing.
     */
    public static Integer[] GetRandomCount(int min, int max, int iCount, Integer mFirst) {
        if ((max - min + 1) > iCount) {
            ArrayList<Integer> iResult = new ArrayList<Integer>();
            if (mFirst != null) {
                iResult.add(mFirst);
            }
            while (iResult.size() < iCount) {
                int res = MyTools.GetRandom(min, max);
                if (!iResult.contains(res)) {
                    iResult.add(res);
                }
            }
            return iResult.toArray(new Integer[iResult.size()]);
        } else if ((max - min + 1) == iCount) {
            ArrayList<Integer> iResult = new ArrayList<Integer>();
            if (mFirst != null) {
                iResult.add(mFirst);
            }
            while (iResult.size() < iCount - 1) {
                int res = MyTools.GetRandom(min, max);
                if (!iResult.contains(res)) {
                    iResult.add(res);
                }
            }

            // Exactly one range value is still missing at this point, and the ascending scan adds
            // it. Example: for 1..3 with 3 and 1 drawn, 2 is added.
            for (int i = min; i <= max; i++) {
                if (!iResult.contains(i)) {
                    iResult.add(i);
                    break;
                }
            }

            return iResult.toArray(new Integer[iResult.size()]);
        } else if ((max - min + 1) < iCount) {
            Integer[] iResult = new Integer[iCount];
            int iStartJ = 0;

            if (mFirst != null) {
                iResult[0] = mFirst;
                iStartJ = 1;
            }

            int iStart = GetRandom(min, max);

            for (int j = iStartJ; j < iCount; j++) {
                iResult[j] = iStart;
                if (++iStart > max) iStart = min;
            }

            return iResult;
        }

        return null;
    }

    /**
     * Starts from mArray's values, then adds distinct random values from min..max that are not in
     * mArray2, until the list holds iCount entries. If mArray already holds iCount or more, it is
     * returned as is.
     */
    public static ArrayList<Integer> GetRandomCount2(int min, int max, int iCount, int[] mArray, ArrayList<Integer> mArray2) {
        ArrayList<Integer> iResult = new ArrayList<Integer>();
        if (mArray != null) {
            for (int i = 0; i < mArray.length; i++) {
                iResult.add(mArray[i]);
            }
        }
        while (iResult.size() < iCount) {
            int res = MyTools.GetRandom(min, max);
            if (!iResult.contains(res)) {
                if (mArray2 != null) {
                    if (!mArray2.contains(res))
                        iResult.add(res);
                } else {
                    iResult.add(res);
                }
            }
        }
        return iResult;
    }

    /**
     * getDimensionPixelSize converts the dimension resource to whole pixels for the current
     * density, rounding the value.
     */
    public static int GetPixFromDipResource(Context context, int iPixRes) {
        return context.getResources().getDimensionPixelSize(iPixRes);
    }

    /**
     * Fetches and decodes an image synchronously. On the main thread Android throws
     * NetworkOnMainThreadException, which the catch turns into null like any other failure.
     */
    public static Bitmap loadImageFromUrl(String url) {
        try {
            URL mUrl = new URL(url);

            Object content = mUrl.getContent();

            InputStream in = (InputStream) content;

            Bitmap d = BitmapFactory.decodeStream(in);
            in.close();

            return d;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads the text at urlStr synchronously, line by line, appending separator after every
     * line including the last: lines "a" and "b" with "," give "a,b,". Any failure returns "".
     */
    public static String GetUrlData(String urlStr, String separator) {
        try {
            Log.d("GetUrlData:", "url:" + urlStr + (separator.isEmpty() ? "" : "," + separator));
            URL url = new URL(urlStr);

            StringBuilder sb = new StringBuilder();
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(url.openStream()))) {

                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    sb.append(inputLine + separator);
                }
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Tries the first URL, then the second. A result counts only if it is non-empty and findStr,
     * when non-empty, occurs in its first 20 characters. With an empty findStr, the second URL's
     * result is returned whatever it is, including "".
     */
    public static String GetUrlData(String urlStrGoogle, String urlStrSelf, String separator, String findStr) {
        String str = GetUrlData(urlStrGoogle, separator);
        if(!str.isEmpty() && (findStr.isEmpty() || str.substring(0,Math.min(20, str.length())).contains(findStr))) {
            return str;
        }
        str = GetUrlData(urlStrSelf, separator);
        if (!str.isEmpty() && !findStr.isEmpty()) {
            if (str.substring(0,Math.min(20, str.length())).contains(findStr)) {
                return str;
            }
            str = "";
        }
        return str;
    }

    /**
     * Starts the package's launcher activity with a "FROM" extra holding the same package name.
     * Returns false when the package has no launch intent.
     */
    public static boolean RunApp(Context c, String packagename) {
        Intent intent = c.getPackageManager().getLaunchIntentForPackage(packagename);
        if (intent != null) {
            Bundle b = new Bundle();
            b.putString("FROM", packagename);
            intent.putExtras(b);
            c.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * getIdentifier returns 0 when no resource of that type and name exists in this package.
     */
    public static int getResourceIdByName(Context context, String resourceType, String resourceName) {
        String packageName = context.getPackageName();
        Resources res = context.getResources();
        return res.getIdentifier(resourceName, resourceType, packageName);
    }

    /**
     * Looks up an id by name, then finds the view in the activity. The context must be an
     * Activity, or the cast throws; an unknown name returns null.
     */
    public static View getViewByName(Context context, String resourceType, String resourceName) {
        String packageName = context.getPackageName();
        Resources res = context.getResources();
        int id = res.getIdentifier(resourceName, resourceType, packageName);
        if (id > 0) {
            return ((Activity) context).findViewById(id);
        }
        return null;
    }

    /**
     * Sends plain text through the system chooser with the given title, letting the user pick the
     * target app.
     */
    public static void shareTo(Context context, String strSubject, String strBody, String strTitle) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, strSubject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, strBody);
        context.startActivity(Intent.createChooser(emailIntent, strTitle));
    }

    private final Rect textBounds = new Rect();

    /**
     * Shows a simple OK dialog with nothing to do on click. A null context is ignored, and any
     * exception, for example from a finishing activity, is swallowed.
     */
    public static void ShowDialog1(Context c, String title, String message) {
        if (c == null) {
            return;
        }
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(c);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).show();
        } catch (Exception ex) {
        }
    }

    /**
     * Same as ShowDialog1 but with string resource ids, and without the null check or the
     * exception catch.
     */
    public static void ShowDialog2(Context c, int titleId, int messageId) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(c);
        dialog.setTitle(titleId);
        dialog.setMessage(messageId);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).show();
    }

    /**
     * Shows one image in a zoomable WebView inside a dialog. The asset base URL lets a relative
     * path such as "img/a.png" load from the app's assets. If creating the WebView fails, a plain
     * text dialog is shown instead.
     */
    public static void ShowImageWebViewDialog(Context c, int titleId, String pathOrUrl) {
        try {
            WebView webview = new WebView(c);
            webview.getSettings().setSupportZoom(true);
            webview.getSettings().setBuiltInZoomControls(true);
            // Pinch zoom stays on, while the on-screen zoom buttons are hidden.
            webview.getSettings().setDisplayZoomControls(false);
            String encodedHtml = "<html><body><img src='" + pathOrUrl + "'/></body></html>";
            webview.loadDataWithBaseURL("file:///android_asset/", encodedHtml, "text/html", "utf-8", null);

            AlertDialog.Builder alert = new AlertDialog.Builder(c);
            AlertDialog alertDialog = alert.create();
            alertDialog.setView(webview);

            alertDialog.setTitle(titleId);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialog.show();
        }
        catch (Exception e){
            ShowDialog1(c, "Infomation", "This Function need WebView ");
        }
    }

    /**
     * Shows the HTML fragment inside an h3 heading in a zoomable WebView dialog. A null base URL
     * means relative links do not resolve to assets.
     */
    public static void ShowWebViewDialog(Context c, int titleId, String strHTML) {
        WebView webview = new WebView(c);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.loadDataWithBaseURL(null, "<html><body><h3>" + strHTML + "</h3></body></html>", "text/html", "utf-8", null);

        AlertDialog.Builder alert = new AlertDialog.Builder(c);
        AlertDialog alertDialog = alert.create();
        alertDialog.setView(webview);

        alertDialog.setTitle(titleId);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    /**
     * Same as above, reading the HTML from a string resource.
     */
    public static void ShowWebViewDialog(Context c, int titleId, int messageId) {
        WebView webview = new WebView(c);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.loadDataWithBaseURL(null, "<html><body><h3>" + c.getString(messageId) + "</h3></body></html>", "text/html", "utf-8", null);

        AlertDialog.Builder alert = new AlertDialog.Builder(c);
        AlertDialog alertDialog = alert.create();
        alertDialog.setView(webview);

        alertDialog.setTitle(titleId);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    /**
     * Same as above, with a plain title string instead of a resource id.
     */
    public static void ShowWebViewDialog(Context c, String title, String message) {
        WebView webview = new WebView(c);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.loadDataWithBaseURL(null, "<html><body><h3>" + message + "</h3></body></html>", "text/html", "utf-8", null);

        AlertDialog.Builder alert = new AlertDialog.Builder(c);
        AlertDialog alertDialog = alert.create();
        alertDialog.setView(webview);

        alertDialog.setTitle(title);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    /**
     * Loads url in a dialog's WebView. Links open inside the same view, and one toast per dialog
     * shows loading and error messages.
     */
    public static void ShowWebViewDialogByUrl(final Context c, int titleId, String url) {
        WebView webview = new WebView(c);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.setWebViewClient(new WebViewClient() {
            // Holds the toast created on the first page start or error, so later messages reuse it
            // with ShowToastMsg2 instead of stacking new toasts.
            Toast t = null;
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this dialog
                // instead of handing it to an external browser.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if(t != null)
                    ShowToastMsg2(t, R.string.LoadingText, Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
                else
                    t = ShowToastMsg(c, R.string.LoadingText, Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if(t != null)
                   ShowToastMsg2(t, R.string.LoadFail, Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
                else
                    t = ShowToastMsg(c, R.string.LoadFail, Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        webview.loadUrl(url);
        AlertDialog.Builder alert = new AlertDialog.Builder(c);
        AlertDialog alertDialog = alert.create();
        alertDialog.setView(webview);

        alertDialog.setTitle(titleId);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Close",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    /**
     * Places split between elements only: ["a","b"] with "," gives "a,b", and an empty array gives
     * "".
     */
    public static String JoinString(String[] strs, String split) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < strs.length; i++) {
            if (i != 0)
                sb.append(split);
            sb.append(strs[i]);
        }
        return sb.toString();
    }

    /**
     * Integer version; a null element is appended as the text "null".
     */
    public static String JoinString(Integer[] strs, String split) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < strs.length; i++) {
            if (i != 0)
                sb.append(split);
            sb.append(strs[i]);
        }
        return sb.toString();
    }

    /**
     * Returns the text from the first start match, included, up to the next end match after it,
     * excluded. Example: "x[ab]y" with "[" and "]" gives "[ab"; "" if either is missing.
     */
    public static String CutString(String str, String start, String end) {
        int i = str.indexOf(start);
        int j = str.indexOf(end, i + 1);
        if (i == -1 || j == -1)
            return "";
        else
            return str.substring(i, j);
    }

    /**
     * Like CutString but without the start marker: "x[ab]y" with "[" and "]" gives "ab".
     */
    public static String CutString2(String str, String start, String end) {
        int i = str.indexOf(start);
        int j = str.indexOf(end, i + 1);
        if (i == -1 || j == -1)
            return "";
        else
            return str.substring(i + start.length(), j);
    }

    /**
     * Returns the shown toast so callers can update it later through ShowToastMsg2.
     */
    public static Toast ShowToastMsg(Context c, int strId, int iDuration, int iGravity, int iX, int iY) {
        Toast toastMsg = Toast.makeText(c, strId, iDuration);
        toastMsg.setGravity(iGravity, iX, iY);
        toastMsg.show();

        return toastMsg;
    }

    public static Toast ShowToastMsg(Context c, String strId, int iDuration, int iGravity, int iX, int iY) {
        Toast toastMsg = Toast.makeText(c, strId, iDuration);
        toastMsg.setGravity(iGravity, iX, iY);
        toastMsg.show();

        return toastMsg;
    }

    /**
     * Reuses an existing toast with new text, duration and position, then shows it again. A null
     * toast is ignored and null is returned.
     */
    public static Toast ShowToastMsg2(Toast toastMsg, int strId, int iDuration, int iGravity, int iX, int iY) {
        if(toastMsg == null)
            return null;

        toastMsg.setText(strId);
        toastMsg.setDuration(iDuration);
        toastMsg.setGravity(iGravity, iX, iY);
        toastMsg.show();

        return toastMsg;
    }

    /**
     * Splits each entry at the first "|" only, so "k|v|w" maps k to "v|w". An entry without "|"
     * throws ArrayIndexOutOfBoundsException, and a repeated key keeps the last value.
     */
    public static Hashtable<String, String> ConvertToHashTable(String[] data) {
        Hashtable<String, String> langhash = new Hashtable<String, String>();
        String[] idvalue;
        for (int i = 0; i < data.length; i++) {
            idvalue = data[i].toString().split("\\|", 2);
            langhash.put(idvalue[0], idvalue[1]);
        }
        return langhash;
    }

    /**
     * Adds to langhash, creating it when null. It skips entries that lack split or whose first
     * character appears in except. String.split treats split as a regular expression, while the
     * contains check treats it literally.
     */
    public static Hashtable<String, String> ConvertToHashTable(String[] data, String split, String except, Hashtable<String, String> langhash) {
        String[] idvalue;
        if (langhash == null) langhash = new Hashtable<String, String>();

        for (int i = 0; i < data.length; i++) {
            if (data[i].contains(split) && !except.contains(data[i].substring(0, 1))) {
                idvalue = data[i].toString().split(split, 2);
                langhash.put(idvalue[0], idvalue[1]);
            }
        }
        return langhash;
    }

    /**
     * Builds language and country with a hyphen; a locale with no country gives a trailing hyphen,
     * such as "en-".
     */
    public static String getLocaleLanguage() {
        Locale locale = Locale.getDefault();
        String strLangCode = String.format("%s-%s", locale.getLanguage(), locale.getCountry());  // -> :en-EN, zh-TW
        return strLangCode;
    }

    /**
     * Renders the view off-screen at its layout-param size. Both sizes must be positive pixel
     * values, because the MATCH_PARENT and WRAP_CONTENT constants are negative and createBitmap
     * rejects them.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getLayoutParams().width, v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Measure and layout must run before draw, or an unattached view has zero size and draws
        // nothing.
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.draw(c);
        return b;
    }


    /**
     * Reads the stream to its end and decodes the bytes with the platform default charset. An I/O
     * error is ignored and whatever was read so far is returned.
     */
    public static String ReadTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {

        }
        return outputStream.toString();
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which the null check
     * turns into false.
     */
    public static boolean isInternetConnected(Context c) {
        ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected() && ni.isAvailable();
    }

    /**
     * Plays an asset without blocking: prepareAsync returns at once, onPrepared starts playback,
     * and the player releases itself when done. The descriptor can be closed right after
     * setDataSource, because the player no longer needs it.
     */
    public static void play(Context context, String filename) throws IOException, InterruptedException {
        AssetFileDescriptor descriptor = context.getAssets().openFd(filename);
        final MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        descriptor.close();
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer player) {
                player.start();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mp.prepareAsync();
    }

    /**
     * Like play, but the caller supplies the descriptor and remains responsible for closing it.
     */
    public static void play3(Context context, AssetFileDescriptor assetFileDescriptor) throws IOException, InterruptedException {
        final MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer player) {
                player.start();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mp.prepareAsync();
    }

    /**
     * Uses the caller's player, which must be in its idle state for setDataSource. Releasing it
     * stays with the caller, since no completion listener is set here.
     */
    public static void play4(MediaPlayer mp, AssetFileDescriptor assetFileDescriptor) throws IOException, InterruptedException {
        mp.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer player) {
                player.start();
            }
        });
        mp.prepareAsync();
    }

    /**
     * Like play4, but seeks to msec milliseconds once prepared and before starting.
     */
    public static void play5(MediaPlayer mp, AssetFileDescriptor assetFileDescriptor, int msec) throws IOException, InterruptedException {
        final int msec2 = msec;
        mp.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer player) {
                player.seekTo(msec2);
                player.start();
            }
        });
        mp.prepareAsync();
    }

    /**
     * Returns true once preparation has been queued. Errors that happen later during preparation
     * do not change this result; a failure in start releases the player.
     */
    public static boolean play6(AssetFileDescriptor assetFileDescriptor) {
        try {
            MediaPlayer mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mediaPlayer) {
                    try {
                        mediaPlayer.start();
                    } catch (Exception e) {
                        mediaPlayer.release();
                        e.printStackTrace();
                    }
                }
            });
            mMediaPlayer.prepareAsync();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A player that has finished its one sound releases itself. */
    static final MediaPlayer.OnCompletionListener releaseOnCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };

    /**
     * Prepares synchronously, so the calling thread waits until the asset is ready before playback
     * starts. Errors are only printed.
     */
    public static void play7(Context context, String filename) {
        try {
            MediaPlayer mp = new MediaPlayer();
            AssetFileDescriptor descriptor = context.getAssets().openFd(filename);
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mp.setOnCompletionListener(releaseOnCompletion);
            mp.prepare();
            mp.start();
        }
        catch (Exception io) {
            io.printStackTrace();
        }
    }

    /**
     * Prepares and starts the caller's player synchronously. Returns the duration in milliseconds,
     * or -1 on any failure.
     */
    public static int play8(MediaPlayer mp, AssetFileDescriptor descriptor) {
        try {
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            mp.prepare();
            mp.start();
            return mp.getDuration();
        } catch (Exception e) {
            Log.e("play8", e.toString());
            return -1;
        }
    }

    /**
     * Posts the playback to the current thread's Looper with a 1 ms delay, so it runs after the
     * current message finishes. The player releases itself on completion, and also on failure.
     */
    public static void play9(Context context, final String filename) {
        Handler mainHandler = new Handler();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    AssetFileDescriptor descriptor = context.getAssets().openFd(filename);
                    mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    descriptor.close();
                    mp.prepare();
                    mp.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    mp.release();
                }
            }
        }, 1);
    }

    /**
     * Same deferred playback as play9 for a given descriptor. The runnable closes the descriptor,
     * so the caller hands over ownership and must not close or reuse it.
     */
    public static void play10(Context context, final AssetFileDescriptor descriptor) throws Exception {
        Handler mainHandler = new Handler();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    final MediaPlayer mp = new MediaPlayer();
                    mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    descriptor.close();
                    mp.setOnCompletionListener(releaseOnCompletion);
                    mp.prepare();
                    mp.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1);
    }


    public static void play_resid(Context context, int resid) {
        // openRawResourceFd returns null for a raw resource stored compressed, which cannot be
        // opened as a descriptor; such a resource is skipped.
        AssetFileDescriptor descriptor = context.getResources().openRawResourceFd(resid);
        if(descriptor == null) return;

        try {
            play10(context, descriptor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the path at its last "/" and lists that asset directory: "sounds/a.mp3" looks for
     * "a.mp3" in the listing of "sounds". Any exception counts as not found.
     */
    public static boolean CheckAssetFileExist(Context context, String path) {
        int i = path.lastIndexOf("/");
        String filename = path.substring(i + 1);
        path = path.substring(0, i);
        try {
            String[] list = context.getAssets().list(path);
            return Arrays.asList(list).contains(filename);
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * A missing asset throws IOException to the caller. Data that does not decode as an image
     * returns null.
     */
    public static Bitmap getBitmapFromAsset(Context context, String strName) throws IOException
    {
        AssetManager assetManager = context.getAssets();

        InputStream istr = assetManager.open(strName);
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        istr.close();

        return bitmap;
    }

    /**
     * Sizes the buffer from available() and fills it with one read, then decodes it with the
     * platform default charset. A missing asset throws IOException.
     */
    public static String getFileDataFromAsset(Context context, String strPath) throws IOException {
        InputStream iInputStream = context.getAssets().open(strPath);

        int size = iInputStream.available();

        byte[] data = new byte[size];

        iInputStream.read(data);

        iInputStream.close();

        return new String(data);
    }

    /**
     * Collects iCount distinct random values from min..max after the caller's seed values in
     * mExceptArray. Values in mExceptArray2 are avoided unless that list covers the whole range,
     * in which case it is ignored.
     */
    public static ArrayList<Integer> GetRandomArrayList(int min, int max, int iCount, int[] mExceptArray, ArrayList<Integer> mExceptArray2) {
        ArrayList<Integer> iResult = new ArrayList<Integer>();
        if (mExceptArray != null) {
            for (int i = 0; i < mExceptArray.length; i++) {
                iResult.add(mExceptArray[i]);
            }
        }

        int iTotalCount = max - min + 1;
        boolean isChckId2 = true;

        // When the exclusion list is shorter than the range, at least one value is still allowed,
        // so the list is applied without counting.
        if (mExceptArray2 == null)
            isChckId2 = false;
        else if (mExceptArray2.size() < iTotalCount)
            isChckId2 = true;
        else {
            // Counts how many range values remain after exclusions. Example: min 1, max 3,
            // excluded [1,2,3] leaves 0, so the list is ignored.
            iTotalCount = max - min + 1;
            for (int i = min; i <= max; i++) {
                if (mExceptArray2.contains(i))
                    --iTotalCount;
            }
            // every number in range is excluded, so ignore the exclusion list
            if (iTotalCount == 0) {
                isChckId2 = false;
            }
        }

        while (iResult.size() < iCount) {
            int res = MyTools.GetRandom(min, max);
            if (!iResult.contains(res)) {
                if (mExceptArray2 != null) {
                    if (isChckId2) {
                        if (!mExceptArray2.contains(res))
                            iResult.add(res);
                    }
                    else
                        iResult.add(res);
                } else {
                    iResult.add(res);
                }
            }
        }
        return iResult;
    }

    /**
     * Formats a count of seconds: 125 gives "02:05", and 3725 gives "1:02:05" once there is at
     * least one hour.
     */
    public static String getTimeDurationStr(int duration)
    {
        int hours = duration / 3600;
        if (hours == 0) {
            return String.format("%02d:%02d", (duration%3600)/60, (duration%60));
        }
        return String.format("%d:%02d:%02d", hours, (duration%3600)/60, (duration%60));
    }
}
