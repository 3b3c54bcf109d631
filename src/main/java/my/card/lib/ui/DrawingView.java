/*
 * Records finger strokes as two parallel lists: the paths, and the paint that was current when
 * each stroke began. onDraw redraws every stroke in order. The colour and line-style setters build
 * a new Paint rather than changing the current one, so strokes already drawn keep their look.
 * Clear empties both lists together.
 */
package my.card.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import my.card.lib.common.DimensionConverter;

/**
 * Finger drawing over the card. Each stroke keeps the colour and line style it was drawn with.
 * While disabled it takes no touches, so swipes reach the gallery below.
 */
public class DrawingView extends View {

    /**
     * paths and paints are parallel: paints.get(i) draws paths.get(i). Both are appended together
     * on ACTION_DOWN and cleared together in Clear, so their sizes stay equal.
     */
    ArrayList<Path> paths = new ArrayList<Path>();
    ArrayList<Paint> paints = new ArrayList<Paint>();
    /**
     * Default stroke: opaque colour, width 5 in raw pixels (not converted from dp), solid line.
     */
    Paint paint = newPaint(0xFF3F51B5, 5f, null);
    Path curPath;

    public DrawingView(Context context) {
        super(context);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static Paint newPaint(int color, float width, float[] dash) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setColor(color);
        p.setStrokeWidth(width);
        if (dash != null)
            p.setPathEffect(new DashPathEffect(dash, 0));
        return p;
    }

    public void Clear() {
        paths.clear();
        paints.clear();
        curPath = null;
        invalidate();
    }

    public int getPaintColor() {
        return paint.getColor();
    }

    public void setPaintColor(int color) {
        // The old Paint is still held in paints by earlier strokes, so it is copied before the
        // colour changes; changing it in place would recolour those strokes.
        paint = new Paint(paint);
        paint.setColor(color);
    }

    /** style is "width[,dash,gap]" in dimension strings, e.g. "5dp" or "5dp,12dp,8dp". */
    public void setLineStyle(String style) {
        // "5dp,12dp,8dp" gives three values: the width from the first, and dash intervals {12dp,
        // 8dp} from the next two. With fewer than three parts the new paint is solid.
        String[] parts = style.split("\\,");
        float[] vals = new float[parts.length];
        for (int i = 0; i < parts.length; i++)
            vals[i] = DimensionConverter.stringToDimension(parts[i].trim(), getResources().getDisplayMetrics());
        paint = newPaint(paint.getColor(), vals[0], parts.length >= 3 ? new float[]{vals[1], vals[2]} : null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;

        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                curPath = new Path();
                curPath.moveTo(x, y);
                // The 0.1 px segment makes a tap with no movement still draw a round dot, since a
                // path holding only a moveTo draws nothing.
                curPath.lineTo(x + 0.1f, y);
                paths.add(curPath);
                paints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
                // curPath is null before the first DOWN and after UP, CANCEL or Clear.
                if (curPath != null)
                    curPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                curPath = null;
                break;
        }
        // Returns true for every action while enabled, so this view keeps getting the rest of the
        // gesture.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < paths.size(); i++)
            canvas.drawPath(paths.get(i), paints.get(i));
    }
}
