package my.card.lib.anim;

import android.view.animation.Interpolator;

/**
 * A bounce that dies away: amplitude sets how far it overshoots, frequency how often it swings.
 */
public class MyBounceInterpolator implements Interpolator {
    double amplitude;
    double frequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // 1 - e^(-t/amplitude)·cos(frequency·t): 0 at t = 0, then swings around 1 with swings that
        // shrink as t grows.
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
