/*
 * Shows an image from a URL in a full-screen popup and lets the user zoom and pan it with pinch,
 * drag, double tap and zoom buttons. The constructor builds the popup, wires the back and zoom
 * buttons, installs one touch listener on the root view and then starts the image load. When the
 * load succeeds, onSuccess switches the image to matrix scaling and reattaches that listener; if
 * no bitmap arrives it removes the listener instead. The listener feeds every event to the
 * ScaleGestureDetector and, unless a pinch is under way, to the GestureDetector. The two gesture
 * listeners share the mOnScale flag for this.
 */
package com.tmall.wireless.wangxin.utils.multouchscale;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.tmall.wireless.ui.widget.TMImageView;
import com.tmall.wireless.wangxin.R;

import unnamed.FeatureFlags;
import unnamed.ScreenUtils;

/**
 * 多点触控时提供放大缩小的功能
 */
public class SingleScalePopWindow implements TMImageView.LoadSuccListener {
    /**
     * Set to null only by destory(); after that, show, isshow and dismiss do nothing because of
     * their null checks.
     */
    private PopupWindow pop_single;
    private View dlg_view;

    private Application mApp;
    private ImageViewTouch mImageView;
    private ZoomControls mZoomButtons;
    private TextView backView;

    private static final int SHOW_HIDE_CONTROL_ANIMATION_TIME = 300;

    private ScaleGestureDetector mScaleGestureDetector;
    private OnTouchListener mRootListener;
    private GestureDetector mGestureDetector;

    /**
     * True from onScaleBegin until 300 ms after onScaleEnd. While it is true, the root listener
     * skips the GestureDetector and onScroll does not pan.
     */
    private boolean mOnScale = false;
    /**
     * Tracks whether the zoom buttons are visible, so that a single tap shows them only when they
     * are hidden.
     */
    private boolean mControlsShow = false;

    /**
     * Anchor view handed to showAtLocation.
     */
    private View playout;// 父容器

    /**
     * setupOnTouchListeners runs before initImage, so mRootListener is already built when
     * onSuccess reattaches it.
     */
    public SingleScalePopWindow(Application app, View parentLayout,
            String imageUrl) {
        mApp = app;
        playout = parentLayout;
        LayoutInflater inflater = LayoutInflater.from(app
                .getApplicationContext());
        dlg_view = inflater.inflate(R.layout.scale_image_view, null);
        // The popup covers the full screen width and height reported by ScreenUtils.
        pop_single = new PopupWindow(dlg_view, ScreenUtils.getScreenWidth(),
                ScreenUtils.getScreenHeight());
        pop_single.setAnimationStyle(R.style.tm_FadeInAnimation);
        // 设置弹出窗体的背景
        pop_single.setBackgroundDrawable(new BitmapDrawable());
        // 设置弹出窗体可获取焦点
        pop_single.setFocusable(true);
        // Puts the image back in its placeholder state: cleared, wrap-content, centered and
        // unscaled. This is the same reset that setImageUrl does, so the next image starts from
        // that state until onSuccess enlarges it.
        pop_single.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                mImageView.clear();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // 设置图片在布局中居中显示
                params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
                mImageView.setLayoutParams(params);
                mImageView.setScaleType(ImageView.ScaleType.CENTER);
            }
        });
        mImageView = (ImageViewTouch) dlg_view
                .findViewById(R.id.imageviewtouch);
        mZoomButtons = (ZoomControls) dlg_view.findViewById(R.id.zoomButtons);
        backView = (TextView) dlg_view.findViewById(R.id.imageview_back);
        // With the flag off, the back view is removed from the layout, and the popup can then be
        // closed only through dismiss or destory.
        if (FeatureFlags.isBackButtonEnabled()) {
            backView.setText("< 返回");
            backView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop_single.dismiss();
                }
            });
        } else {
            backView.setVisibility(View.GONE);
        }
        // Holding a zoom button repeats its click every 100 ms.
        mZoomButtons.setZoomSpeed(100);
        mZoomButtons.setOnZoomInClickListener(new OnClickListener() {
            public void onClick(View v) {
                getCurrentImageView().zoomIn();
                // Re-enables or disables both buttons after each step, so the button for a limit
                // that has been reached turns off.
                updateZoomButtonsEnabled();
            }
        });
        mZoomButtons.setOnZoomOutClickListener(new OnClickListener() {
            public void onClick(View v) {
                getCurrentImageView().zoomOut();
                updateZoomButtonsEnabled();
            }
        });
        setupOnTouchListeners(app.getApplicationContext(), dlg_view);
        // The zoom buttons start hidden, and the first single tap shows them.
        hideControls();
        initImage(imageUrl);
    }

    /**
     * A null or empty URL starts no load and sets no listener, so the image stays in its cleared
     * state.
     */
    private void initImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            mImageView.setSuccListener(this);
            mImageView.setImageUrl(url);
        }
    }

    /**
     * Resets the layout before loading, so that a previous image's matrix layout does not carry
     * over to the new one.
     */
    public void setImageUrl(String url) {
        mImageView.clear();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 设置图片在布局中居中显示
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        mImageView.setLayoutParams(params);
        mImageView.setScaleType(ImageView.ScaleType.CENTER);
        initImage(url);
    }

    public void show() {
        if (pop_single != null) {
            // The popup is placed at the top-left of the window that holds playout. Calling
            // update() afterwards applies the focusable flag to the popup, which is already
            // showing.
            pop_single.showAtLocation(playout, Gravity.NO_GRAVITY, 0, 0);
            pop_single.setFocusable(true);
            pop_single.update();
        }
    }

    /**
     * Returns false both after destory and when the popup is simply not shown.
     */
    public boolean isshow() {
        boolean flag = false;
        if (pop_single != null) {
            flag = pop_single.isShowing();
        }
        return flag;
    }

    public void dismiss() {
        if (pop_single != null) {
            pop_single.setFocusable(false);
            // Dismissing runs the OnDismissListener, which clears and resets the image.
            pop_single.dismiss();
        }
    }

    public void destory() {
        pop_single.setFocusable(false);
        pop_single.dismiss();
        // After this, the instance cannot be shown again.
        pop_single = null;
    }

    private ImageViewTouch getCurrentImageView() {
        return mImageView;
    }

    // Update the state of the Zoom buttons based on the current scale
    private void updateZoomButtonsEnabled() {
        ImageViewTouch imageView = getCurrentImageView();
        if (imageView != null) {
            // For example, with mMinZoom 1 and mMaxZoom 3 at scale 3, zoom in is disabled and zoom
            // out stays enabled. At scale 2 both buttons are enabled.
            float scale = imageView.getScale();
            mZoomButtons.setIsZoomInEnabled(scale < imageView.mMaxZoom);
            mZoomButtons.setIsZoomOutEnabled(scale > imageView.mMinZoom);
        }
    }

    /**
     * 显示放大缩小的按钮
     */
    private void showControls() {
        // Fades the buttons in from alpha 0 to 1 over 300 ms. setFillAfter keeps the final alpha
        // once the animation ends.
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setFillAfter(true);
        anim.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
        mZoomButtons.startAnimation(anim);
        mControlsShow = true;
        mZoomButtons.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏放大缩小的按钮
     */
    private void hideControls() {
        AlphaAnimation anim = new AlphaAnimation(1, 0);
        anim.setFillAfter(true);
        anim.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
        mZoomButtons.startAnimation(anim);
        mControlsShow = false;
        mZoomButtons.setVisibility(View.GONE);
    }

    /**
     * 初始化多点触摸相关监听以及初始化弹出窗的响应事件
     */
    private void setupOnTouchListeners(Context context, View rootLayout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            mScaleGestureDetector = new ScaleGestureDetector(context,
                    new MyOnScaleGestureListener());
        }
        mGestureDetector = new GestureDetector(context,
                new MyGestureListener());

        mRootListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Skipping the GestureDetector during a pinch keeps the moving fingers from also
                // panning the image.
                if (!mOnScale) {
                    mGestureDetector.onTouchEvent(event);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                    mScaleGestureDetector.onTouchEvent(event);
                }
                // Every event is consumed, so touches never reach the views under the root.
                return true;
            }
        };

        rootLayout.setOnTouchListener(mRootListener);
    }

    /**
     * 图片加载成功后，懒加载进行多点触控图片放大缩小的功能
     */
    @Override
    public void onSuccess(ImageView view, String url, Drawable drawable,
            boolean isInmemory) {
        // MATCH_PARENT gives the matrix room to scale and pan across the whole popup. With a
        // bitmap, the image is handed over with a reset base and switched to MATRIX, and gestures
        // are enabled. Without one, gestures are turned off and the drawable is just fitted to the
        // center.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(params);
        if (((BitmapDrawable) drawable).getBitmap() != null) {
            mImageView.setImageBitmapResetBase(
                    ((BitmapDrawable) drawable).getBitmap(), true);
            mImageView.setScaleType(ImageView.ScaleType.MATRIX);
            dlg_view.setOnTouchListener(mRootListener);
        } else {
            dlg_view.setOnTouchListener(null);
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * 处理多点触摸手势缩放事件的监听
     * 
     */
    class MyOnScaleGestureListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Values from the last onScale call, which onScaleEnd reuses to settle the final zoom.
         */
        float currentScale;
        float currentMiddleX;
        float currentMiddleY;

        @Override
        public boolean onScale(ScaleGestureDetector detector, float middleX,
                float middleY) {
            ImageViewTouch imageView = getCurrentImageView();
            float deltaScale = detector.getScaleFactor();
            // The factor compounds on the current scale: scale 2 with factor 1.1 gives 2.2. The
            // value is stored even when the detector is not in progress, but it is applied only
            // while the detector is in progress.
            float newScale = imageView.getScale() * deltaScale;
            currentScale = newScale;
            currentMiddleX = middleX;
            currentMiddleY = middleY;
            if (detector.isInProgress()) {
                imageView.zoomToNoCenter(newScale, middleX, middleY);
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mOnScale = true;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            ImageViewTouch imageView = getCurrentImageView();
            // Clamps the pinch result into range. With mMaxZoom 3, a result of 3.4 settles at 3
            // through zoomToNoCenterValue, and with mMinZoom 1, a result of 0.8 settles at 1. A
            // value inside the range is applied again through zoomToNoCenter.
            if (currentScale > imageView.mMaxZoom) {
                currentScale = imageView.mMaxZoom;
                imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
                        currentMiddleY);
            } else if (currentScale < imageView.mMinZoom) {
                currentScale = imageView.mMinZoom;
                imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
                        currentMiddleY);
            } else {
                imageView.zoomToNoCenter(currentScale, currentMiddleX,
                        currentMiddleY);
            }
            updateZoomButtonsEnabled();
            imageView.center(true, true);
            // Clearing mOnScale only after the same 300 ms delay keeps the fingers lifting at the
            // end of a pinch from being read as a scroll or a tap.
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mOnScale = false;
                }
            }, SHOW_HIDE_CONTROL_ANIMATION_TIME);
        }

    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            if (!mOnScale) {
                ImageViewTouch imageView = getCurrentImageView();
                // Pans by the negated distances, then recenters the image in both axes.
                imageView.panBy(-distanceX, -distanceY);
                imageView.center(true, true);
            }
            return true;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            return super.onUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A single tap only shows the controls. Nothing in this listener hides them again.
            if (!mControlsShow) {
                showControls();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            ImageViewTouch imageView = getCurrentImageView();
            // When mBaseZoom is below 1, a double tap toggles between scales 1 and 2: at 2 or more
            // it returns to 1, and otherwise it zooms to 2 at the tapped point. In the other case
            // it toggles around the midpoint of the zoom range. With mMinZoom 1 and mMaxZoom 3 the
            // midpoint is 2, so scale 2.5 goes back to 1 and scale 1.5 zooms to 3 at the tap.
            if (imageView.mBaseZoom < 1f) {
                if (imageView.getScale() >= 2f) {
                    imageView.zoomTo(1f);
                } else {
                    imageView.zoomToPoint(2f, e.getX(), e.getY());
                }
            } else {
                if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2f) {
                    imageView.zoomTo(imageView.mMinZoom);
                } else {
                    imageView.zoomToPoint(imageView.mMaxZoom, e.getX(),
                            e.getY());
                }
            }
            return true;
        }

    }
}
