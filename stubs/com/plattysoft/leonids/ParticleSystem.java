// Stand-in for the Leonids particle library, which no registry here serves: it takes the same
// settings but draws nothing; the setters return this so calls can still be chained.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;
import android.view.animation.Interpolator;

public class ParticleSystem {
    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax,
                                                      int minAngle, int maxAngle) {
        return this;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        return this;
    }

    public ParticleSystem setFadeOut(long duration, Interpolator interpolator) {
        return this;
    }

    public void emit(View emitter, int particlesPerSecond, int emittingTime) {
    }
}
