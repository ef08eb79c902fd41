/*
 * Shows a bitmap on a SurfaceView and lets the user zoom, pan and annotate it with freehand lines,
 * rectangles, circles, ovals and arrows. onTouchEvent routes each touch by the mode in
 * currentDraw: to pinch zoom or the gesture detector in DRAW_NOTHING, or to a handler for one
 * shape kind. Each shape handler builds an in-progress shape and, on finger-up, moves it into its
 * own list. Every change calls post(this), so run() rebuilds the whole frame on the UI thread:
 * first the bitmap and committed shapes under the shared mMatrix, then the in-progress shape in
 * raw touch coordinates. getBitmap() paints the committed shapes into the bitmap itself, using the
 * centring offset saved by the last run().
 */
package com.lanvivio.yixueyingxiang.app.upload.activity.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.PopupWindow;

import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;

import java.util.ArrayList;

/**
 * 相机的预览的SurfaceView
 */
public class CameraSurfaceView extends SurfaceView implements Runnable {
    /**
     * 画笔默认宽
     */
    private static final float DEFAULT_PAINT_STROKE_WIDTH = 16;
    private static final String TAG = "CameraSurfaceView";
    /**
     * Text annotations. They are drawn, undone and cleared like the shapes, but no method here
     * adds to this list.
     */
    private ArrayList<Word> mWords;
    /**
     * 0:nothing（缩放、拖动）
     * 1:path
     * 2:word
     * 3:rect
     * 4:circle
     * 5:oval
     * 6:arrow
     */
    public static final int DRAW_NOTHING = 0;
    public static final int DRAW_PATH = 1;
    public static final int DRAW_WORD = 2;
    public static final int DRAW_RECT = 3;
    public static final int DRAW_CIRCLE = 4;
    public static final int DRAW_OVAL = 5;
    public static final int DRAW_ARROW = 6;

    /**
     * Active mode, one of the DRAW_ constants. It selects the touch handler, the live preview in
     * drawCurrent and the list that back() trims. A value outside the constants matches no case,
     * so touches are consumed and nothing happens.
     */
    private int currentDraw = 0;
    /**
     * 当前绘图路径
     */
    private Path mPath;
    private PopupWindow popupWindow;
    private Paint mPaint;
    private float mPaintStrokeWidth = DEFAULT_PAINT_STROKE_WIDTH;
    /**
     * Gets only single-pointer touches in DRAW_NOTHING mode, for double-tap zoom and one-finger
     * panning.
     */
    private GestureDetector mDetector;
    /**
     * 是否能够绘图
     */
    private boolean mCanDraw;
    private Canvas mCanvas;
    /**
     * Image being edited. run() draws nothing while it is null, and getBitmap() paints the
     * annotations directly into it.
     */
    private Bitmap mBitmap;

    /**
     * Offset of the centred bitmap as computed by the last run(). getBitmap() shifts by its
     * negative so annotations land on the same bitmap pixels. Both stay zero until the first frame
     * is drawn.
     */
    private int mDisX;
    private int mDisY;

    public CameraSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all constructors. mPaint is a template: each new shape copies it on finger-down,
     * so later setColor and setTextSize calls only affect shapes started afterwards.
     */
    private void init(Context context) {
        mWords = new ArrayList<>();
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(DEFAULT_PAINT_STROKE_WIDTH);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setTextSize(25);
        mPaint.setAntiAlias(true);
        mDetector = new GestureDetector(context, mSimpleOnGestureListener);
    }

    /**
     * Committed shapes, one list per kind. run() and getBitmap() draw them in list order, and
     * back() removes from the end of the list that matches the current mode.
     */
    private ArrayList<CirclePath> mCirclePaths = new ArrayList<>();
    private ArrayList<RectPath> mRectPaths = new ArrayList<>();
    private ArrayList<OvalPath> mOvalPaths = new ArrayList<>();
    private ArrayList<ArrowPath> mArrowPaths = new ArrayList<>();

    private ArrayList<LinePath> mLinePaths = new ArrayList<>();


    /**
     * Bounds for pinch zoom and the double-tap target, compared against the x scale of mMatrix.
     */
    public static final float MAX_SCALE = 3f;
    public static final float MIN_SCALE = 1f;
    public static final float SCALE_STEP = 2f;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While drawing is enabled every event is consumed, which keeps the later events of a
        // gesture coming to this view. While disabled, touches fall back to SurfaceView's default
        // handling, and neither zoom nor pan runs.
        if (mCanDraw) {
            switch (currentDraw) {
                case DRAW_NOTHING:
                    // In DRAW_NOTHING, two-finger events do pinch zoom and every other event goes
                    // to the detector for double tap and pan.
                    if (!nothingEvent(event)) {
                        mDetector.onTouchEvent(event);
                    }
                    break;
                case DRAW_PATH:
                    lineEven(event);
                    break;
                case DRAW_WORD:
                    wordEven(event);
                    break;
                case DRAW_RECT:
                    rectEvent(event);
                    break;
                case DRAW_CIRCLE:
                    circleEvent(event);
                    break;
                case DRAW_OVAL:
                    ovalEvent(event);
                    break;
                case DRAW_ARROW:
                    arrowEvent(event);
                    break;
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }


    /**
     * Returns true when it consumes a multi-pointer event, so onTouchEvent skips the detector;
     * single-pointer events return false. Only an extra finger's pointer-down and moves are acted
     * on, and both use pointers 0 and 1.
     */
    private boolean nothingEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        if (pointerCount > 1) {
            /** 处理多点触屏 **/
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    /** 多个点同时触屏 **/
                    Log.i(TAG, "ACTION_DOWN");
                    // Baseline for the next move. After this it is only replaced once a move
                    // crosses the threshold.
                    mOldDist = getDistanceOfTwoPoints(event); // 两点按下时的距离
                    break;
                case MotionEvent.ACTION_MOVE:
                    /** 触屏点移动 **/
                    Log.i(TAG, "ACTION_MOVE");
                    int matrixLength = 9;
                    float newDist = getDistanceOfTwoPoints(event);
                    /** 在用户多点触碰的过程中，会有多次小范围的移动，为了避免频繁地触发缩放，设置了移动的阈值为20 **/
                    if (Math.abs(newDist - mOldDist) > 20f) {
                        float[] values = new float[matrixLength];
                        mMatrix.getValues(values);
                        Log.i(TAG, "偏移量" + values[Matrix.MTRANS_X] + ":" + values[Matrix.MTRANS_Y]);
                        // Index 0 is the x scale of mMatrix.
                        float scale = values[0];
                        float X = (event.getX(0) + event.getX(1)) / 2;
                        float Y = (event.getY(0) + event.getY(1)) / 2;
                        /** 每次进行缩放的时候，在前面缩放的基础上累加缩放 **/
                        if (mOldDist > newDist) {
                            scale = scale - (Math.abs(newDist - mOldDist) / 200);
                        } else {
                            scale = scale + (Math.abs(newDist - mOldDist) / 200);
                        }
                        // Keeps the target scale within [1, 3].
                        if (scale < MIN_SCALE) {
                            scale = MIN_SCALE;
                        } else if (scale > MAX_SCALE) {
                            scale = MAX_SCALE;
                        }
                        // A target of exactly 1 resets the matrix, which also drops any pan
                        // offset, so the image returns to its unzoomed position.
                        if (scale == 1) {
                            //复原处理
                            mMatrix.reset();
                        } else {
                            // postScale multiplies the existing scale, so the target is turned
                            // into a ratio, e.g. 1.7 / 1.5 ≈ 1.133. It is applied around the
                            // midpoint of the two fingers so that point stays under them.
                            scale = scale / values[Matrix.MSCALE_X];
                            mMatrix.postScale(scale, scale, X, Y);
                        }
                        Log.i(TAG, scale / values[Matrix.MSCALE_X] + ":" + Math.abs(newDist - mOldDist));
                        // Updated only after a step is applied, so a slow pinch accumulates until
                        // it crosses 20 px.
                        mOldDist = newDist;
                        post(this);
                    }
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Finger distance at the last applied zoom step, in pixels.
     */
    private float mOldDist = 0f;


    /**
     * 获得两点之间的距离
     *
     * @param event
     * @return
     */
    private float getDistanceOfTwoPoints(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);

        float x1 = event.getX(1);
        float y1 = event.getY(1);

        float disX = Math.abs(x0 - x1);
        float disY = Math.abs(y0 - y1);

        return (float) Math.sqrt(disX * disX + disY * disY);
    }

    private LinePath mCurrentLinPath;
    /**
     * 分别为缩放和偏移
     */
    private Matrix mMatrix = new Matrix();

    /**
     * Builds two paths at once. mCurrentLinPath collects raw touch points for the live preview,
     * which drawCurrent paints without the matrix. mPath collects the same points mapped into
     * unzoomed coordinates by pathTo. On finger-up mPath replaces the preview path, so the stored
     * line stays aligned with the bitmap at any later zoom.
     */
    private void lineEven(MotionEvent event) {
        // getAction() is not masked, so a second finger's pointer down/up matches no case here;
        // the other shape handlers compare the action the same way.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath = new Path();
                mCurrentLinPath = new LinePath(new Path(), new Paint(mPaint));
                mCurrentLinPath.getPath().moveTo(event.getX(), event.getY());
                pathTo(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no line started in this mode is ignored.
                if (mCurrentLinPath != null) {
                    mCurrentLinPath.getPath().lineTo(event.getX(), event.getY());
                    pathTo(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mCurrentLinPath != null) {
                    pathTo(event);
                    mCurrentLinPath.setPath(mPath);
                    mLinePaths.add(mCurrentLinPath);
                }
                mCurrentLinPath = null;
                mPath = null;
                break;
        }
        post(this);
    }



    /**
     * Relies on lineEven having created mPath on the down event. A down starts a new subpath, and
     * any other action extends it.
     */
    private void pathTo(MotionEvent event) {

        Point point = new Point((int) event.getX(), (int) event.getY());
        calculationRealPoint(point, mMatrix);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPath.moveTo(point.x, point.y);
        } else
            mPath.lineTo(point.x, point.y);
    }

    /**
     * Inverts only the scale and translation of the matrix, which is all that the zoom and pan
     * code here produces. Example: x scale 2 and x translation -100 turn a touch at x 300 into
     * (300 + 100) / 2 = 200. The point is changed in place and truncated to whole pixels.
     */
    public void calculationRealPoint(Point point, Matrix matrix) {
        float[] f = new float[9];                       //创建一个数组用于存放Matrix矩阵
        matrix.getValues(f);                            //获取数值
        float dx = f[Matrix.MTRANS_X];                  //获取在矩阵x方向位移
        float dy = f[Matrix.MTRANS_Y];
        float scalex = f[Matrix.MSCALE_X];              //获取在矩阵x方向的缩放
        float scaley = f[Matrix.MSCALE_Y];

        int oldx = point.x;
        int oldy = point.y;

        int x = (int) ((oldx - dx) / scalex);
        int y = (int) ((oldy - dy) / scaley);

        point.x = x;
        point.y = y;
    }


    private ArrowPath mCurrentArrowPath;

    /**
     * The arrow starts one pixel right of and below the touch, so start and end differ from the
     * first frame on. Moves only update the end when the touch is off the start point, so the
     * in-progress arrow never has zero length for drawAL to normalise. On finger-up the arrow is
     * passed mMatrix through reset and moved into mArrowPaths. An up exactly on the start point
     * commits nothing and leaves the arrow in progress.
     */
    private void arrowEvent(MotionEvent event) {
        boolean isUpdate = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(mPaint);
                mCurrentArrowPath = new ArrowPath((int) event.getX(), (int) event.getY(), (int) event.getX() + 1,
                        (int) event.getY() + 1, paint);
                break;
            case MotionEvent.ACTION_MOVE:
                if (null != mCurrentArrowPath) {
                    float x1 = event.getX();
                    float y1 = event.getY();
                    if (mCurrentArrowPath.getsX() != (int) x1 || mCurrentArrowPath.getsY() != (int) y1) {
                        mCurrentArrowPath.seteX((int) x1);
                        mCurrentArrowPath.seteY((int) y1);
                        isUpdate = true;
                    }
                } else {
                    // With no arrow in progress the view is still redrawn, and the same holds for
                    // the up case below.
                    isUpdate = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                if (null != mCurrentArrowPath) {
                    float x1 = event.getX();
                    float y1 = event.getY();
                    if (mCurrentArrowPath.getsX() != (int) x1 || mCurrentArrowPath.getsY() != (int) y1) {
                        mCurrentArrowPath.seteX((int) x1);
                        mCurrentArrowPath.seteY((int) y1);
                        LogD("Action:" + event.getAction() + "  mCurrentArrowPath-->sx:" +
                                mCurrentArrowPath.getsX() + " sy:" + mCurrentArrowPath.getsY() + " ex:" +
                                mCurrentArrowPath.geteX() + " ey:" + mCurrentArrowPath.geteY());
                        mCurrentArrowPath.reset(mMatrix);
                        mArrowPaths.add(mCurrentArrowPath);
                        mCurrentArrowPath = null;
                        isUpdate = true;
                    }
                } else {
                    isUpdate = true;
                }
                break;
            default:
                isUpdate = true;
        }
        if (isUpdate) {
            post(this);
        }
    }


    private RectPath mCurrentRectPath;

    /**
     * 矩形 确定对角线的两个点
     *
     * @param event
     */
    private void rectEvent(MotionEvent event) {
        // Down starts a 1 px rectangle at the touch, and moves drag its right and bottom edges.
        // Dragging up or left therefore leaves right < left or bottom < top. On up, the final
        // edges are set, reset receives mMatrix, and the rectangle is committed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentRectPath = new RectPath();
                Paint paint = new Paint(mPaint);
                mCurrentRectPath.setPaint(paint);
                mCurrentRectPath.setLeft(event.getX());
                mCurrentRectPath.setTop(event.getY());
                mCurrentRectPath.setRight(event.getX() + 1);
                mCurrentRectPath.setBottom(event.getY() + 1);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentRectPath == null) break;
                float x1 = event.getX();
                float y1 = event.getY();
                // mCurrentRectPath is only created on DOWN. A MOVE or UP that arrives without that
                // DOWN, for example after the mode changes mid-gesture, is ignored. The circle and
                // oval handlers work the same way.
                mCurrentRectPath.setRight(x1);
                mCurrentRectPath.setBottom(y1);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                if (mCurrentRectPath == null) break;
                float x2 = event.getX();
                float y2 = event.getY();
                mCurrentRectPath.setRight(x2);
                mCurrentRectPath.setBottom(y2);
                mCurrentRectPath.reset(mMatrix);
                mRectPaths.add(mCurrentRectPath);
                mCurrentRectPath = null;
                break;
        }
        post(this);
    }

    private CirclePath mCurrentCirclePath;

    /**
     * The centre stays at the down point and the radius is the distance to the current touch.
     * Example: centre (100, 100) and touch (130, 140) give sqrt(30² + 40²) = 50. The radius is 1
     * until the first move.
     */
    private void circleEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentCirclePath = new CirclePath();
                mCurrentCirclePath.setCx(event.getX());
                mCurrentCirclePath.setCy(event.getY());
                mCurrentCirclePath.setRadius(1f);
                Paint paint = new Paint(mPaint);
                mCurrentCirclePath.setPaint(paint);

                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentCirclePath == null) break;
                float x1 = event.getX();
                float y1 = event.getY();
                float radius = (float) Math.sqrt(Math.pow(Math.abs(x1 - mCurrentCirclePath.getCx()), 2) + Math.pow(Math.abs(y1 - mCurrentCirclePath.getCy()), 2));
                mCurrentCirclePath.setRadius(radius);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                if (mCurrentCirclePath == null) break;
                float x2 = event.getX();
                float y2 = event.getY();
                float radius1 = (float) Math.sqrt(Math.pow(Math.abs(x2 - mCurrentCirclePath.getCx()), 2) + Math.pow(Math.abs(y2 - mCurrentCirclePath.getCy()), 2));
                mCurrentCirclePath.setRadius(radius1);
                mCurrentCirclePath.reset(mMatrix);
                mCirclePaths.add(mCurrentCirclePath);
                mCurrentCirclePath = null;
                break;
        }
        post(this);
    }


    private OvalPath mCurrentOvalPath;

    /**
     * Follows the same flow as rectEvent, but the corners live in the RectF that drawOval fits the
     * ellipse into, and its fields are written directly.
     */
    private void ovalEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(mPaint);
                RectF newOne = new RectF(event.getX(), event.getY(), event.getX() + 1, event.getY() + 1);
                mCurrentOvalPath = new OvalPath(newOne, paint);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentOvalPath == null) break;
                float x1 = event.getX();
                float y1 = event.getY();
                mCurrentOvalPath.getRectF().right = x1;
                mCurrentOvalPath.getRectF().bottom = y1;
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                if (mCurrentOvalPath == null) break;
                float x2 = event.getX();
                float y2 = event.getY();
                mCurrentOvalPath.getRectF().right = x2;
                mCurrentOvalPath.getRectF().bottom = y2;
                mCurrentOvalPath.reset(mMatrix);
                mOvalPaths.add(mCurrentOvalPath);
                mCurrentOvalPath = null;
                break;
        }
        post(this);
    }


    /**
     * Reacts only to finger-down and, unlike the shape handlers, posts no redraw.
     */
    private void wordEven(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "DRAW_WORD+ACTION_DOWN");
                showPop((int) event.getX(), (int) event.getY());
                break;
        }
    }


    /**
     * Ignores its coordinates: it only dismisses the popup if one is showing, and adds nothing to
     * mWords.
     */
    private void showPop(float x, float y) {
        if (popupWindow != null && popupWindow.isShowing()) {
            //取消窗口
            popupWindow.dismiss();
        }
    }


    @Override
    public void run() {
        // Runs on the UI thread through post(this). Nothing is drawn while mBitmap is null, or
        // when lockCanvas returns null because the surface is not ready yet.
        if (null != mBitmap) {
            SurfaceHolder holder = getHolder();
            Canvas canvas = holder.lockCanvas();
            if (null != canvas) {
                // The solid background overwrites the previous frame, including areas the bitmap
                // no longer covers after a zoom or pan.
                canvas.drawColor(0xffEBEBEB);
                canvas.save();
                // setMatrix replaces the canvas transform with the zoom/pan matrix. The
                // save/restore around it returns drawCurrent to the untransformed canvas.
                canvas.setMatrix(mMatrix);
                int width = canvas.getWidth();
                int height = canvas.getHeight();

                int bitmapWidth = mBitmap.getWidth();
                int bitmapHeight = mBitmap.getHeight();
                // Centres the bitmap in unzoomed coordinates, e.g. a 1080 px wide view and an 800
                // px bitmap give left = 140. The offset is kept for getBitmap.
                int left = (width - bitmapWidth) / 2;
                int top = (height - bitmapHeight) / 2;
                mDisX = left;
                mDisY = top;
                canvas.drawBitmap(mBitmap, left, top, mPaint);
                /** 绘制先前的绘图 **/
                drawText(canvas, mWords);
                drawOval(canvas, mOvalPaths);
                drawArrow(canvas, mArrowPaths);
                drawCircle(canvas, mCirclePaths);
                drawRect(canvas, mRectPaths);
                drawLine(canvas, mLinePaths);
                canvas.restore();
                // The shape being dragged holds raw touch coordinates, so it is drawn after
                // restore, outside the matrix.
                drawCurrent(canvas);
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Draws only the in-progress object for the current mode. DRAW_WORD and DRAW_NOTHING have
     * none.
     */
    private void drawCurrent(Canvas canvas) {
        switch (currentDraw) {
            case DRAW_ARROW:
                if (null != mCurrentArrowPath) {
                    drawAL(mCurrentArrowPath.getsX(), mCurrentArrowPath.getsY(), mCurrentArrowPath.geteX(), mCurrentArrowPath.geteY(), canvas, mCurrentArrowPath.getPaint());
                }
                break;
            case DRAW_CIRCLE:
                if (null != mCurrentCirclePath) {
                    canvas.drawCircle(mCurrentCirclePath.getCx(), mCurrentCirclePath.getCy(), mCurrentCirclePath.getRadius(), mCurrentCirclePath.getPaint());
                }
                break;
            case DRAW_RECT:
                if (null != mCurrentRectPath) {
                    canvas.drawRect(mCurrentRectPath.getLeft(), mCurrentRectPath.getTop(), mCurrentRectPath.getRight(), mCurrentRectPath.getBottom(), mCurrentRectPath.getPaint());
                }
                break;
            case DRAW_OVAL:
                if (null != mCurrentOvalPath) {
                    canvas.drawOval(mCurrentOvalPath.getRectF(), mCurrentOvalPath.getPaint());
                }
                break;
            case DRAW_PATH:
                if (null != mCurrentLinPath) {
                    canvas.drawPath(mCurrentLinPath.getPath(), mCurrentLinPath.getPaint());
                }
                break;

        }
    }

    private void drawLine(Canvas canvas, ArrayList<LinePath> paths) {
        for (LinePath path : paths) {
            canvas.drawPath(path.getPath(), path.getPaint());
        }
    }

    private void drawArrow(Canvas canvas, ArrayList<ArrowPath> paths) {
        for (ArrowPath path : paths) {
            drawAL(path.getsX(), path.getsY(), path.geteX(), path.geteY(), canvas, path.getPaint());
        }
    }

    private void drawOval(Canvas canvas, ArrayList<OvalPath> rectFS) {
        for (OvalPath path : rectFS) {
            canvas.drawOval(path.getRectF(), path.getPaint());
        }

    }

    private void drawRect(Canvas canvas, ArrayList<RectPath> rectPaths) {
        for (RectPath path : rectPaths) {
            canvas.drawRect(path.getLeft(), path.getTop(), path.getRight(), path.getBottom(), path.getPaint());
        }
    }


    private void drawCircle(Canvas canvas, ArrayList<CirclePath> paths) {
        for (CirclePath path : paths) {
            canvas.drawCircle(path.getCx(), path.getCy(), path.getRadius(), path.getPaint());
        }
    }


    private void drawText(Canvas canvas, ArrayList<Word> words) {
        for (Word word : words) {
            canvas.drawText(word.getWordString(), word.getLeft(), word.getTop(), word.getPaint());
        }
    }

    /**
     * The paint argument is not used here. Every arrow is drawn with this method's own 8 px red
     * stroke, so setColor does not change arrows.
     */
    private void drawAL(int sx, int sy, int ex, int ey, Canvas canvas, Paint paint) {
        Paint paint1 = new Paint();
        paint1.setColor(Color.RED);//画笔颜色
        paint1.setStrokeWidth(8f);//画笔粗细
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setAntiAlias(true);
        double H = 18; // 箭头高度
        double L = 8; // 底边垂线长度
        // The head is a triangle with height H along the shaft and half-width L. Rotating the
        // shaft direction by ±atan(L/H) and scaling it to sqrt(L² + H²) ≈ 19.7 gives vectors whose
        // parts along and across the shaft are exactly H and L.
        double arrowAngle = Math.atan(L / H); // 箭头角度
        double arrowLen = Math.sqrt(L * L + H * H); // 箭头的长度
        double[] p1 = rotateVec(ex - sx, ey - sy, arrowAngle, true, arrowLen);
        double[] p2 = rotateVec(ex - sx, ey - sy, -arrowAngle, true, arrowLen);
        // Subtracting these vectors from the tip gives the two base corners. Example: a shaft from
        // (0, 0) to (100, 0) gives p1 = (18, 8), so the corners are (82, -8) and (82, 8).
        double x_3 = ex - p1[0]; // (x3,y3)是第一端点
        double y_3 = ey - p1[1];
        double x_4 = ex - p2[0]; // (x4,y4)是第二端点
        double y_4 = ey - p2[1];
        //画线
        canvas.drawLine(sx, sy, ex, ey, paint1);

        //画箭头
        Path triangle = new Path();
        triangle.moveTo(ex, ey);
        triangle.lineTo((int) x_3, (int) y_3);
        triangle.lineTo((int) x_4, (int) y_4);
        // With a STROKE paint, the closed triangle is outlined rather than filled.
        triangle.close();
        canvas.drawPath(triangle, paint1);

    }

    /**
     * Rotates (px, py) by ang radians using the standard rotation formulas, then rescales it to
     * newLen. The result is written only when isChLen is true; otherwise the returned array holds
     * two zeros. A zero input vector makes d zero, so the components come out NaN.
     */
    public double[] rotateVec(int px, int py, double ang, boolean isChLen,
                              double newLen) {

        double mathstr[] = new double[2];

        // 矢量旋转函数，参数含义分别是x分量、y分量、旋转角、是否改变长度、新长度

        double vx = px * Math.cos(ang) - py * Math.sin(ang);

        double vy = px * Math.sin(ang) + py * Math.cos(ang);

        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);

            vx = vx / d * newLen;

            vy = vy / d * newLen;

            mathstr[0] = vx;

            mathstr[1] = vy;

        }

        return mathstr;

    }


    public int getCurrentDraw() {
        return currentDraw;
    }

    /**
     * Changing mode also closes any showing popup. An in-progress shape of the old mode is kept,
     * but its handler gets no more events until that mode is chosen again.
     */
    public void setCurrentDraw(int currentDraw) {
        this.currentDraw = currentDraw;
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 和其他活动交互
     */

    public Bitmap getBitmap() {
        // Paints the committed annotations straight into mBitmap, so the returned object is the
        // edited image and each call paints them again on top. Translating by the negative
        // centring offset maps view coordinates to bitmap pixels: with left 140, a shape at x 340
        // lands at bitmap x 200. new Canvas(bitmap) needs a mutable bitmap, and mDisX and mDisY
        // are only set once run() has drawn a frame.
        if (null != mBitmap) {
            mCanvas = new Canvas(mBitmap);
            mCanvas.translate(-mDisX, -mDisY);
            drawText(mCanvas, mWords);
            drawCircle(mCanvas, mCirclePaths);
            drawRect(mCanvas, mRectPaths);
            drawArrow(mCanvas, mArrowPaths);
            drawOval(mCanvas, mOvalPaths);
            drawLine(mCanvas, mLinePaths);
        }
        return mBitmap;
    }

    /**
     * Replaces the image and schedules a redraw. The annotation lists and the matrix are kept.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        post(this);
    }

    public boolean isSetBitmap() {
        return null != mBitmap;
    }


    public boolean isCanDraw() {
        return mCanDraw;
    }

    public void setCanDraw(boolean canDraw) {
        mCanDraw = canDraw;
    }


    /**
     * Undo works per kind: it removes the newest entry of the list for the current mode only, and
     * removes nothing in DRAW_NOTHING. An empty list is left as is. A redraw is posted in every
     * case.
     */
    public void back() {
        switch (currentDraw) {
            case DRAW_NOTHING:
                break;
            case DRAW_OVAL:
                int oSize = mOvalPaths.size() - 1;
                if (oSize >= 0) {
                    mOvalPaths.remove(mOvalPaths.size() - 1);
                }
                break;
            case DRAW_CIRCLE:
                int cSize = mCirclePaths.size() - 1;
                if (cSize >= 0) {
                    mCirclePaths.remove(mCirclePaths.size() - 1);
                }
                break;
            case DRAW_ARROW:
                int size = mArrowPaths.size() - 1;
                if (size >= 0) {
                    mArrowPaths.remove(mArrowPaths.size() - 1);
                }
                break;
            case DRAW_RECT:
                int rSize = mRectPaths.size() - 1;
                if (rSize >= 0) {
                    mRectPaths.remove(mRectPaths.size() - 1);
                }
                break;
            case DRAW_PATH:
                int pSize = mLinePaths.size() - 1;
                if (pSize >= 0) {
                    mLinePaths.remove(mLinePaths.size() - 1);
                }
                break;
            case DRAW_WORD:
                int wSize = mWords.size() - 1;
                if (wSize >= 0) {
                    mWords.remove(mWords.size() - 1);
                }
                break;

        }
        post(this);
    }


    /**
     * Both setters change the template paint only. Shapes already started keep their own copies.
     */
    public void setTextSize(float textSize) {
        mPaint.setTextSize(textSize);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }


    /**
     * Empties every annotation list but keeps the matrix, the bitmap and any shape still being
     * dragged.
     */
    public void reset() {
        mWords.clear();
        mOvalPaths.clear();
        mLinePaths.clear();
        mArrowPaths.clear();
        mRectPaths.clear();
        mCirclePaths.clear();
        post(this);
    }

    private boolean mIsEdited;
    /**
     * 图像是否经过剪切
     */
    private boolean mIsCrop = false;

    /**
     * True when any annotation exists or the crop flag is set. The result is also stored in
     * mIsEdited.
     */
    public boolean isEdited() {
        int size = mWords.size()
                + mCirclePaths.size()
                + mRectPaths.size()
                + mOvalPaths.size()
                + mArrowPaths.size()
                + mLinePaths.size();

        mIsEdited = size > 0
                || mIsCrop;
        return mIsEdited;
    }

    /**
     * Feeds isEdited: a true value counts as an edit even when there are no annotations.
     */
    public void setIsCrop(boolean bool) {
        mIsCrop = bool;
    }

    private void LogD(String str) {
        LogUtil.d(str);
    }

    /**
     * 监听双击放大
     */
    private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Toggles zoom. When the x scale is above 1, the matrix is reset, which also drops the
        // pan. Otherwise the image scales to MAX_SCALE around the tap point; from scale 1 the
        // factor is 3 / 1 = 3.
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.i(TAG, "onDoubleTap");
            int matrixLength = 9;
            float[] values = new float[matrixLength];
            mMatrix.getValues(values);
            if (values[Matrix.MSCALE_X] > MIN_SCALE) {
                mMatrix.reset();
            } else {
                float scaleX = MAX_SCALE / (values[Matrix.MSCALE_X]);
                float scaleY = MAX_SCALE / (values[Matrix.MSCALE_Y]);
                float px = e.getX();
                float py = e.getY();
                mMatrix.postScale(scaleX, scaleY, px, py);
            }
            post(CameraSurfaceView.this);
            return true;
        }

        // distanceX/Y are old minus new position, so they are negated to move the image with the
        // finger. On each axis the step is dropped when the new translation would go above 0 or
        // below -(bitmap size × x scale - view size). Example: a 1000 px bitmap at scale 2 in a
        // 1080 px view gives a limit of 920; from a translation of -900, a 30 px drag left would
        // reach -930, so it is ignored.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            /**
             * 重置图形的偏移量 * 重置的偏移量不能超越 最底层的高度
             */
            if (null == mBitmap) {
                // No image yet, so there is nothing to pan.
                return false;
            }
            int matrixLength = 9;
            float[] values = new float[matrixLength];
            mMatrix.getValues(values);
            float maxWidth = mBitmap.getWidth() * values[Matrix.MSCALE_X] - getWidth();
            float maxHeight = mBitmap.getHeight() * values[Matrix.MSCALE_X] - getHeight();
            // Scales below 1 are not panned.
            if (values[Matrix.MSCALE_X] < 1.0f) {
                return false;
            } else {
                float distX = -distanceX;
                float destX = values[Matrix.MTRANS_X] + distX;

                float distY = -distanceY;
                float destY = values[Matrix.MTRANS_Y] + distY;

                if (destX > 0 || -destX > maxWidth) {
                    distX = 0;
                }

                if (destY > 0 || -destY > maxHeight) {
                    distY = 0;
                }

                mMatrix.postTranslate(distX, distY);
                Log.i(TAG, "onScroll" + distX + ":" + distY + "mBitmap.getHeight()" + mBitmap.getHeight() + "value[Matrix.MSCALE_X]" + values[Matrix.MSCALE_X]);
                post(CameraSurfaceView.this);
                return true;
            }
        }
    };
}
