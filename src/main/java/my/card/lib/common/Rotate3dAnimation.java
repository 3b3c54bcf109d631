/*
 * Rotates a view about the vertical axis through a given centre while moving it in depth. Each
 * frame, applyTransformation interpolates the angle and builds the matrix with the Camera created
 * in initialize. It then shifts the matrix so the turn happens around (centerX, centerY).
 */
package my.card.lib.common;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its Y axis from one angle to another, around (centerX, centerY), pushed back
 * by depthZ (towards the end when reverse, else towards the start).
 */
public class Rotate3dAnimation extends Animation {
    final float fromDegrees, toDegrees, centerX, centerY, depthZ;
    final boolean reverse;
    Camera camera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
                             float depthZ, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The camera is created here, so applyTransformation depends on initialize having run
        // first.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        camera.save();
        // Depth runs from 0 to depthZ when reverse is set and from depthZ to 0 otherwise; with
        // depthZ 300, half time gives 150 either way.
        camera.translate(0f, 0f, depthZ * (reverse ? interpolatedTime : 1f - interpolatedTime));
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the pivot to the origin before the camera transform and back after it makes the
        // given point the centre of rotation, not the view's corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
