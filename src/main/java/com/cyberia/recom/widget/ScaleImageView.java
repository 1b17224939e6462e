/*
 * Shows a bitmap through an image matrix built only from currentScale, left and top. initMatrix
 * fits the whole image, centered, once both the view size and the bitmap size are known. One
 * finger drags the image, two fingers zoom around their midpoint, and adjustPosition then clamps
 * the image to the view. A tap or a double tap is detected from press times and moves; a double
 * tap resets the zoom, and a tap calls OnScreenFlipListener. A drag that starts at an image edge
 * and heads outward becomes SLIDE, which stops moving the image. Each touch event ends by
 * rewriting the matrix.
 */
package com.cyberia.recom.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Stack;

/**
 * 支持拖动和放大的图片
 * 
 * 
 */
public final class ScaleImageView extends ImageView {

    // 该模式下触发图片滑动页面
    static final int SLIDE = 3;
    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * SLIDE is also set when there is no bitmap; in SLIDE the image does not move.
     */
    int mode = NONE;

    Matrix matrix = new Matrix();
    PointF start = new PointF();// 按下开始点
    PointF mid = new PointF();// 放大中间点
    /**
     * Keeps the press point for the tap distance test, while start follows each move.
     */
    PointF down = new PointF();
    float oldDist = 1f;// 两触点上次距离
    float currentScale;
    /**
     * The scale at which the whole image fits the view; zoom never goes below it.
     */
    float minScale;
    /**
     * left and top are the image's top-left corner in view pixels.
     */
    float left = 0;// 左边距
    float top = 0;// 上边距
    /**
     * Both flags are captured at press time from the image's position.
     */
    boolean leftFlipPrepare;// 是否允许向左滑动动
    boolean rightFlipPrepare;// 是否允许向右滑动

    private float viewWidth;// 视图宽
    private float viewHeight;// 视图高
    private float srcWidth;// 原图宽
    private float srcHeight;// 原图高

    private int previousAction;// 上一次事件
    private boolean isDoubleClick;// 是否双击

    /**
     * Holds press times; only the top is read, and it is cleared after a double tap.
     */
    private Stack<Long> touchDownTimes = new Stack<Long>();

    OnScreenFlipListener onScreenFlip;

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	 // 初始化Matrix
        int w = getWidth();
        int h = getHeight();
        // getWidth and getHeight report the last layout, so they are 0 before the first layout and
        // the matrix waits for a later measure.
        if (w > 0 && h > 0) {
	        // The matrix is rebuilt when the width or the height changes.
	        if (viewWidth != w || viewHeight != h) {
	            viewWidth = w;
	            viewHeight = h;
	            initMatrix();
	        } 
        }
    }
    
    /**
     * Resetting the source size makes touches go to SLIDE, and makes the next bitmap rebuild the
     * matrix even when its size matches.
     */
    public void setDefaultImage(int resid) {
        setScaleType(ScaleType.CENTER_INSIDE);
        // 先置默认图
        setImageResource(resid);
        srcWidth = 0;
        srcHeight = 0;
    }
    
    @Override
    public void setImageBitmap(Bitmap src) {
        if (null == src) {
            return;
        }

        super.setImageBitmap(src);

        // A bitmap of the same size keeps the current zoom and offset.
        if (srcWidth != src.getWidth() || srcHeight != src.getHeight()) {

            srcWidth = src.getWidth();
            srcHeight = src.getHeight();

            setScaleType(ScaleType.MATRIX);
            // 初始化Matrix
            initMatrix();
        }

    }
    
    public boolean haveMatrixImg() {
    	return srcWidth > 0 && srcHeight > 0;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 图片无效时不处理
        if (srcWidth == 0 || srcHeight == 0) {
            // With no bitmap sized, every event is consumed without moving anything.
            mode = SLIDE;
            return true;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            down.set(event.getX(), event.getY());
            start.set(event.getX(), event.getY());
            mode = DRAG;
            leftFlipPrepare = isLeftArrive();
            rightFlipPrepare = isRightArrive();

            long now = System.currentTimeMillis();
            // Example: presses at 1000 ms and 1300 ms are 300 ms apart, within 400, so this is a
            // double tap. The stack is then cleared, so a third press at 1500 ms starts over.
            if (event.getPointerCount() == 1) {
                // 400毫秒内再次按下算作双击
                isDoubleClick = !touchDownTimes.isEmpty() && now - touchDownTimes.peek() <= 400L
                        && event.getPointerCount() == 1;

                touchDownTimes.add(now);

                if (isDoubleClick) {
                    touchDownTimes.clear();
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            if (isDoubleClick && currentScale > minScale) {
                defaultScale();
            } else if (previousAction == MotionEvent.ACTION_DOWN) {
                if (null != onScreenFlip) {
                    onScreenFlip.onClick();
                }
            } else if (mode == DRAG) {
                // Measured from down, since start has followed the finger.
                float moveX = event.getX() - down.x;
                float moveY = event.getY() - down.y;

                // 移动距离小于5像素时算为点击事件
                if (Math.abs(moveX) < 5.0F
                        && Math.abs(moveY) < 5.0F) {
                    if (null != onScreenFlip) {
                        onScreenFlip.onClick();
                    }
                }
            } else if (mode == ZOOM) {
                try {
                    // A parent of another type throws ClassCastException, which is caught and
                    // dropped here.
                    ScaleImageViewGroup viewgroup = (ScaleImageViewGroup) getParent();
                    viewgroup.snapToDestination();
                } catch (Exception e) {
                }
            }
            mode = NONE;
            mid.set(0, 0);
            oldDist = 0f;
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
            oldDist = spacing(event);
            // Zoom starts only when the fingers are more than 10 px apart, which keeps
            // newDist/oldDist away from a tiny divisor.
            if (oldDist > 10.0F) {
                midPoint(mid, event);
                mode = ZOOM;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (mode == DRAG) {
                float moveX = event.getX() - start.x;
                float moveY = event.getY() - start.y;

                // Moving start to the current point makes the next move incremental.
                start.offset(moveX, moveY);

                // A drag that began at the left edge and moves right, or began at the right edge
                // and moves left, turns into SLIDE. This event's move still applies, and
                // adjustPosition then clamps it.
                if (leftFlipPrepare && moveX > 0) {
                    mode = SLIDE;
                } else if (rightFlipPrepare && moveX < 0) {
                    mode = SLIDE;
                }

                translate(moveX, moveY);
                adjustPosition();
            } else if (mode == ZOOM) {
                float newDist = spacing(event);
                if (newDist > 10.0F) {
                    // The ratio is relative to the last event: going from 100 px to 120 px
                    // multiplies currentScale by 1.2.
                    float scale = newDist / oldDist;
                    scale(scale, mid.x, mid.y);
                    adjustPosition();
                    oldDist = newDist;
                }
            } else if (mode == SLIDE) {
                float moveX = event.getX() - start.x;
                float moveY = event.getY() - start.y;
                start.offset(moveX, moveY);
            }
            break;
        }

        // Stored after the switch, so a release compares against the event before it.
        previousAction = event.getAction() & MotionEvent.ACTION_MASK;

        updateImageMatrix();
        return true;
    }

    /**
     * Picks the smaller ratio so the whole image fits. Example: a 400x800 view and an 800x800
     * bitmap give minScale 0.5, left 0 and top 200.
     */
    public void initMatrix() {
        // 初始化Matrix
        if (viewWidth > 0 && viewHeight > 0 && srcWidth > 0 && srcHeight > 0) {
            float scaleWidth = viewWidth / srcWidth;
            float scaleHeight = viewHeight / srcHeight;

            if (scaleWidth < scaleHeight) {
                minScale = scaleWidth;
            } else {
                minScale = scaleHeight;
            }

            currentScale = minScale;

            left = (viewWidth - srcWidth * currentScale) / 2;// 左边距
            top = (viewHeight - srcHeight * currentScale) / 2;// 上边距

            // 根据原始位置及比例调整
            updateImageMatrix();

        }
    }

    /**
     * 更新图片矩阵
     */
    private void updateImageMatrix() {
        matrix.reset();
        // Scaling comes before the translation, so left and top stay in unscaled view pixels.
        matrix.postScale(currentScale, currentScale);
        matrix.postTranslate(left, top);
        setImageMatrix(matrix);
    }

    /**
     * 恢复最小缩放比例并居中
     */
    private void defaultScale() {
        currentScale = minScale;

        left = (viewWidth - srcWidth * currentScale) / 2;// 左边距
        top = (viewHeight - srcHeight * currentScale) / 2;// 上边距
    }

    /**
     * 是否到达图片左边框
     */
    private boolean isLeftArrive() {
        return (currentScale <= minScale || left >= 0);
    }

    /**
     * 是否到达图片右边框
     */
    private boolean isRightArrive() {
        // True at the fit scale, when the image is no wider than the view, or when its right edge
        // is already inside the view.
        if (currentScale <= minScale) {
            return true;
        }

        float scaleWidth = srcWidth * currentScale;

        if (scaleWidth <= viewWidth) {
            return true;
        }

        if (left + scaleWidth <= viewWidth) {
            return true;
        }

        return false;
    }

    /*
     * 缩放图片
     * 
     * @param scale 缩放比例
     * 
     * @param centerX 锚点坐标X
     * 
     * @param centerY 锚点坐标Y
     */
    private void scale(float scale, float centerX, float centerY) {
        // 计算实际宽高
        currentScale *= scale;

        // Zooming below the fit scale snaps back to fit and center. Otherwise the anchor point
        // stays fixed: with left 0, centerX 100 and scale 2, left becomes -100.
        if (currentScale < minScale) {
            defaultScale();
        } else {
            // 坐标偏移
            left = (left - centerX) * scale + centerX;
            top = (top - centerY) * scale + centerY;
        }
    }

    /*
     * 平移图片
     * 
     * @param x 偏移X
     * 
     * @param y 偏移Y
     */
    private void translate(float x, float y) {
        left += x;
        top += y;
    }

    /*
     * 调整位置
     */
    private void adjustPosition() {
        float scaleWidth = srcWidth * currentScale;

        // 图片宽度不超过视图时居中
        if (scaleWidth <= viewWidth) {
            left = (viewWidth - scaleWidth) / 2;
        } else {
            // 判断边界左边距不允许>0
            if (left > 0) {
                // For an image wider than the view, left is kept in [viewWidth-scaleWidth, 0]; a
                // 600 px image in a 400 px view gives [-200, 0]. The same rule applies to top.
                left = 0;
            } else if (left + scaleWidth < viewWidth) {
                left = viewWidth - scaleWidth;
            }
        }

        float scaleHeight = srcHeight * currentScale;

        // 图片高度不超过视图时居中
        if (scaleHeight <= viewHeight) {
            top = (viewHeight - scaleHeight) / 2;
        } else {
            // 判断边界
            if (top > 0) {
                top = 0;
            } else if (top + scaleHeight < viewHeight) {
                top = viewHeight - scaleHeight;
            }
        }
    }

    // 计算两触点距离
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Needs two pointers; it is called only on a second press and on ZOOM moves.
        return FloatMath.sqrt(x * x + y * y);
    }

    // 计算两触点中间点
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        // Fixed at the second press and not updated while the pinch continues.
        point.set(x / 2, y / 2);
    }
}
