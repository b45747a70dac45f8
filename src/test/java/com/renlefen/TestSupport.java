/*
 * Shared helpers for the Robolectric tests: a polling loop that drives the main looper until a
 * condition holds, and a Canvas subclass that records some draw calls before drawing them as
 * usual.
 */
package com.renlefen;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class TestSupport {

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    public static void runMainUntil(BooleanSupplier condition) throws InterruptedException {
        // The wait is limited to ten seconds from the first call. After that, the loop fails the
        // test with an AssertionError instead of hanging.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            // Sleeping lets other threads post their work, and idle() then runs everything already
            // queued on the main looper. A callback that is posted late is still picked up on a
            // later pass.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A canvas that records the circles, round rectangles and shaded rectangles drawn on it. */
    public static class RecordingCanvas extends Canvas {
        public final List<float[]> circles = new ArrayList<>();
        public final List<Integer> roundRectColors = new ArrayList<>();
        public final List<Object> rectShaders = new ArrayList<>();

        public RecordingCanvas() {
            // A real 400 by 400 bitmap backs the canvas, so the super calls have somewhere to
            // draw.
            super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // Each circle is stored as {cx, cy, radius, color}. The ARGB colour int is widened to
            // float, so tests compare it with a float cast of the expected int.
            circles.add(new float[]{cx, cy, radius, paint.getColor()});
            super.drawCircle(cx, cy, radius, paint);
        }

        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            roundRectColors.add(paint.getColor());
            super.drawRoundRect(rect, rx, ry, paint);
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            // Only rects drawn with a shader are recorded. Plain fills are drawn but not kept.
            if (paint.getShader() != null) {
                rectShaders.add(paint.getShader());
            }
            super.drawRect(left, top, right, bottom, paint);
        }
    }
}
