package com.tmall.wireless.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The host's image view: loads the URL it is given (http, https, file or a path) off the main
 * thread, shows it and tells its listeners. A bitmap once loaded is lent to the next view given the
 * same URL, unless that view disables borrowing.
 */
public class TMImageView extends ImageView {
    private static final LruCache<String, Bitmap> LOADED = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface LoadSuccListener {
        void onSuccess(ImageView view, String url, Drawable drawable, boolean isInmemory);
    }

    public interface FailListener {
        void onFail(ImageView view, String url, int errCode);
    }

    private String url;
    private int placeHoldResId;
    private boolean retainBackground;
    private boolean borrowBitmap = true;
    private int fixHeight = -1;
    private LoadSuccListener succListener;
    private FailListener failListener;

    public TMImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shapes the view as the feature outlines it (a CircleFeature makes it round).
     */
    public void addFeature(ViewOutlineProvider feature) {
        setOutlineProvider(feature);
        setClipToOutline(true);
    }

    public void setSuccListener(LoadSuccListener listener) {
        succListener = listener;
    }

    public void setFailListener(FailListener listener) {
        failListener = listener;
    }

    /**
     * The background shown while an image loads; it goes once the image shows, unless retained.
     */
    public void setPlaceHoldImageResId(int resId) {
        placeHoldResId = resId;
    }

    public void retainBackgroundAfterLoadSuccess(boolean retain) {
        retainBackground = retain;
    }

    public void disableBorrowBitmap(boolean disable) {
        borrowBitmap = !disable;
    }

    /**
     * With retain, the view is the given height and as wide as its image's ratio makes it.
     */
    public void retainRatioWithfixHeight(boolean retain, int height) {
        fixHeight = retain ? height : -1;
        requestLayout();
    }

    public void setImageUrl(final String url) {
        this.url = url;
        Bitmap lent = borrowBitmap && url != null ? LOADED.get(url) : null;
        if (lent != null) {
            show(url, lent, true);
            return;
        }
        setImageDrawable(null);
        if (placeHoldResId != 0) {
            setBackgroundResource(placeHoldResId);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A view given another URL meanwhile (a reused list row) keeps that one.
                        if (!url.equals(TMImageView.this.url)) {
                            return;
                        }
                        if (bitmap != null) {
                            LOADED.put(url, bitmap);
                            show(url, bitmap, false);
                        } else if (failListener != null) {
                            failListener.onFail(TMImageView.this, url, -1);
                        }
                    }
                });
            }
        });
    }

    private void show(String url, Bitmap bitmap, boolean inMemory) {
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        setImageDrawable(drawable);
        if (!retainBackground) {
            setBackground(null);
        }
        if (succListener != null) {
            succListener.onSuccess(this, url, drawable, inMemory);
        }
    }

    private static Bitmap load(String url) {
        Uri uri = Uri.parse(url);
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            return BitmapFactory.decodeFile(uri.getScheme() == null ? url : uri.getPath());
        }
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (fixHeight < 0 || drawable == null || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(fixHeight * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight(), fixHeight);
    }
}
