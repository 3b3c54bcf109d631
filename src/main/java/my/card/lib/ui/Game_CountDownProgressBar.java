/*
 * Counts down with the main-looper Handler. Start sets the bar's max and progress to totalMs and
 * posts the tick runnable. Each tick lowers remainMs by tickMs and reposts itself until the time
 * reaches 0. isStarted gates Pause and Continue, and isRunning keeps ticks from running after a
 * pause.
 */
package my.card.lib.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The game's time bar: a horizontal bar that empties from totalMs to 0, telling the listener the
 * time left on each tick and when time is up; it can be paused and continued.
 */
public class Game_CountDownProgressBar extends FrameLayout {

    /**
     * onTick gets the milliseconds left: once at Start, then after every tick that leaves time.
     * onFinish is called once, in place of a last onTick, when the time reaches 0.
     */
    public interface OnCountDownListener {
        void onTick(int remainMilliSeconds);

        void onFinish();
    }

    public ProgressBar mProgressBar;
    OnCountDownListener listener;
    /**
     * Bound to the main looper, so ticks and listener calls run on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    int tickMs, remainMs;
    boolean isStarted = false, isRunning = false;
    /**
     * The resource id last applied, 0 before any; setDrawable uses it to skip reloading the same
     * drawable.
     */
    int drawableResId = 0;

    final Runnable tick = new Runnable() {
        public void run() {
            if (!isRunning) return;
            // Clamped at 0. With remainMs 250 and tickMs 100 the values are 150, 50, then max(0,
            // -50) = 0, so onFinish fires on the third tick, after 300 ms rather than 250.
            remainMs = Math.max(0, remainMs - tickMs);
            mProgressBar.setProgress(remainMs);
            if (remainMs <= 0) {
                isRunning = false;
                if (listener != null) listener.onFinish();
            } else {
                if (listener != null) listener.onTick(remainMs);
                handler.postDelayed(this, tickMs);
            }
        }
    };

    public Game_CountDownProgressBar(Context context) {
        this(context, null);
    }

    public Game_CountDownProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Before Start the bar shows full on a 0–100 scale.
        mProgressBar.setMax(100);
        mProgressBar.setProgress(100);
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setOnCountDownListener(OnCountDownListener l) {
        listener = l;
    }

    public void Start(int totalMs, int tickMs) {
        // Drops any pending tick, so calling Start again does not leave two chains running side by
        // side.
        handler.removeCallbacks(tick);
        // At least 1, so each tick lowers remainMs; with 0 the time would never reach 0.
        this.tickMs = Math.max(1, tickMs);
        remainMs = totalMs;
        mProgressBar.setMax(totalMs);
        mProgressBar.setProgress(totalMs);
        isStarted = true;
        isRunning = true;
        if (listener != null) listener.onTick(remainMs);
        handler.postDelayed(tick, this.tickMs);
    }

    public void Pause() {
        if (!isStarted) return;
        isRunning = false;
        handler.removeCallbacks(tick);
    }

    public void Continue() {
        // Does nothing before Start, while already running (which would double the chain), or once
        // time is up.
        if (!isStarted || isRunning || remainMs <= 0) return;
        isRunning = true;
        // Restarts with a full tick delay; time that passed in the tick cut short by Pause is not
        // counted.
        handler.postDelayed(tick, tickMs);
    }

    public void setDrawable(int resId) {
        if (resId == drawableResId) return;
        drawableResId = resId;
        mProgressBar.setProgressDrawable(getResources().getDrawable(resId, getContext().getTheme()));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the chain, so no ticks or listener calls happen after the view leaves its window.
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
