/*
 * Displays each loaded bitmap through CircleDrawable, a Drawable that paints the bitmap through a
 * shader into a circle. Universal Image Loader calls display with the decoded bitmap. The drawable
 * then works out its radius and shader matrix in onBoundsChange, so draw only has to fill one
 * circle.
 */
package com.evmeza.mayiyihuo.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Universal Image Loader displayer that shows the loaded bitmap cut to a circle (used for avatars).
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageDrawable(new CircleDrawable(bitmap));
    }

    /**
     * Draws the centre square of the bitmap, scaled to the bounds, inside the largest circle that
     * fits the bounds.
     */
    static class CircleDrawable extends Drawable {
        private final Bitmap bitmap;
        private final BitmapShader shader;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Half the shorter side of the bounds. onBoundsChange sets it and draw reads it.
         */
        private float radius;

        CircleDrawable(Bitmap bitmap) {
            this.bitmap = bitmap;
            // CLAMP would stretch edge pixels, but the matrix below keeps the whole circle inside
            // the scaled square, so no stretched edge shows.
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setFilterBitmap(true);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            radius = Math.min(bounds.width(), bounds.height()) / 2f;
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // A bitmap with a zero side has no square to fit, so the shader keeps its previous
            // matrix.
            if (side <= 0) return;
            // For example, a 200x100 bitmap in 50x50 bounds at (0,0) gives side 100, radius 25 and
            // scale 0.5. The first translate moves the centre square x 50..150 to 0..100, the
            // scale makes it 0..50, and the last translate adds 0.
            float scale = 2 * radius / side;
            Matrix m = new Matrix();
            m.setTranslate(-(bitmap.getWidth() - side) / 2f, -(bitmap.getHeight() - side) / 2f);
            m.postScale(scale, scale);
            m.postTranslate(bounds.exactCenterX() - radius, bounds.exactCenterY() - radius);
            shader.setLocalMatrix(m);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, paint);
        }

        /**
         * The intrinsic size is the whole bitmap's, so a wrap_content view takes the full image
         * size and the circle fits its shorter side.
         */
        @Override
        public int getIntrinsicWidth() {
            return bitmap.getWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return bitmap.getHeight();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // The corners outside the circle are left transparent, so the drawable is never
            // opaque.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
