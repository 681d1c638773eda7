package com.tmall.wireless.wangxin.utils.multouchscale;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.tmall.wireless.ui.widget.TMImageView;

/**
 * The picture of the zoom popup: fitted into the view (by mBaseZoom), then zoomed and moved by
 * the user; getScale() is that zoom over the fit, kept within mMinZoom and mMaxZoom by the buttons.
 * It draws through its matrix once its scale type is MATRIX.
 */
public class ImageViewTouch extends TMImageView {
    private static final float ZOOM_STEP = 1.25f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];

    float mBaseZoom = 1f;
    float mMinZoom = 1f;
    float mMaxZoom = 3f;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drops the picture and the user's zoom.
     */
    public void clear() {
        setImageDrawable(null);
        suppMatrix.reset();
        showMatrix();
    }

    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        setImageBitmap(bitmap);
        if (resetSupp) {
            suppMatrix.reset();
        }
        fitBase();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            fitBase();
        }
    }

    private void fitBase() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() <= 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        mBaseZoom = Math.min(getWidth() / width, getHeight() / height);
        baseMatrix.setScale(mBaseZoom, mBaseZoom);
        baseMatrix.postTranslate((getWidth() - width * mBaseZoom) / 2f, (getHeight() - height * mBaseZoom) / 2f);
        showMatrix();
    }

    private void showMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        setImageMatrix(displayMatrix);
    }

    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void zoomIn() {
        zoomTo(Math.min(mMaxZoom, getScale() * ZOOM_STEP));
    }

    public void zoomOut() {
        zoomTo(Math.max(mMinZoom, getScale() / ZOOM_STEP));
    }

    public void zoomTo(float scale) {
        zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * Zooms about the point, then moves the picture back into the view.
     */
    public void zoomToPoint(float scale, float x, float y) {
        zoomToNoCenter(scale, x, y);
        center(true, true);
    }

    /**
     * Zooms about the point, leaving the picture where that puts it, out of the limits too.
     */
    public void zoomToNoCenter(float scale, float x, float y) {
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, x, y);
        showMatrix();
    }

    public void zoomToNoCenterValue(float scale, float x, float y) {
        zoomToNoCenter(scale, x, y);
    }

    public void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        showMatrix();
    }

    /**
     * Centres the picture along an axis where it is smaller than the view, else closes a gap
     * at either edge.
     */
    public void center(boolean horizontal, boolean vertical) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        displayMatrix.mapRect(rect);
        float dx = horizontal ? offset(rect.left, rect.right, getWidth()) : 0;
        float dy = vertical ? offset(rect.top, rect.bottom, getHeight()) : 0;
        panBy(dx, dy);
    }

    private static float offset(float start, float end, int size) {
        if (end - start < size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
