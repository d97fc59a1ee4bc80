/*
 * Draws each finger's stroke as a smoothed line while the view is touched, and on lift turns the
 * recorded points into a Gesture for the registered listener. onTouchEvent keeps one PathBean per
 * finger, adds a second when a second pointer appears during moves, and appends each sample to
 * both the Path and the point list. On ACTION_UP, GestureManager either detects a stationary press
 * or resamples each stroke to five points, turns them into four segment directions and scores them
 * against Gesture's angle tables. Results and a delayed canvas clear go through mHandler.
 */
package hk.com.quanevio.jvcremote.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import hk.com.quanevio.jvcremote.home.bean.PathBean;
import hk.com.quanevio.jvcremote.home.listener.OnGestureOverListener;

import java.util.ArrayList;
import java.util.HashMap;

public class GestureControlView extends View {
    //屏幕被按压
    private static final int SCREEN_TOUCH = 0;
    //右划
    private static final int RIGHT_SLIDE = 1;
    //左划
    private static final int LEFT_SLIDE = 2;
    //上划
    private static final int UP_SLIDE = 3;
    //下划
    private static final int DOWN_SLIDE = 4;
    //右扭
    private static final int RIGHT_CURVE = 5;
    //左扭
    private static final int LEFT_CURVE = 6;
    //向上扭
    private static final int UP_CURVE = 7;
    //向下扭
    private static final int DOWN_CURVE = 8;
    //双指上划
    private static final int UP_SLIDE_TWO_FINGERS = 9;
    //双指下划
    private static final int DOWN_SLIDE_TWO_FINGERS = 10;

    /**
     * Message codes for mHandler: deliver a recognised gesture, or wipe the drawn strokes.
     */
    private static final int WHAT_DEAL_GESTURE = 0;
    private static final int WHAT_CLEAR_CANVAS = 1;
    private static final String TAG = "GestureControlView";


    private Paint mPaint;
    private Path mPath;
    private GestureDetector mGestureDetector;
    private int mDistanceY;
    private int mDistanceX;

    private OnGestureOverListener listener;

    /**
     * Normally one or two entries, index 0 being the first finger down; cleared on each
     * ACTION_DOWN and read by onDraw and the recogniser.
     */
    private ArrayList<PathBean> mPathBeans = new ArrayList<>();

    private HashMap<Integer, Path> mPathMap = new HashMap<>();

    private boolean isTwoFingers = false;

    /**
     * The no-argument Handler runs messages on the looper of the thread that builds the view,
     * normally the UI thread. A message whose obj is null, meaning no gesture passed the score
     * threshold, is dropped without calling the listener.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_DEAL_GESTURE:
                    if (msg.obj != null) {
                        listener.onListener((Gesture) msg.obj);
                    }
                    break;
                case WHAT_CLEAR_CANVAS:
                    for (PathBean pathBean : mPathBeans) {
                        // Resetting each Path empties the drawing but keeps the PathBeans and
                        // their points until the next ACTION_DOWN clears them.
                        pathBean.getmPath().reset();
                    }
                    invalidate();
                    break;

            }
        }
    };

    public GestureControlView(Context context) {
        super(context);
        init(context);
    }

    public GestureControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Sets up a thick, anti-aliased stroke paint; its colour is applied in onDraw.
     */
    private void init(Context context) {
        mPaint = new Paint();
        mPath = new Path();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(30);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mDistanceX = getMeasuredHeight() / 3;
        mDistanceY = getMeasuredWidth() / 3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(Color.parseColor("#03CCEC"));
        // Keeps the strokes fully opaque.
        mPaint.setAlpha(255);
        for (PathBean pathBean : mPathBeans) {
            canvas.drawPath(pathBean.getmPath(), mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Last position seen for path 0 and path 1, used as the quadratic control point so each new
     * segment ends halfway between the previous and the current sample.
     */
    private float mPreX[] = new float[2];
    private float mPreY[] = new float[2];

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        float x = event.getX();
        float y = event.getY();

        //此处的方法使支持多触点的时候需要求值多个触点坐标
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Starts a fresh gesture: old strokes are dropped and each pointer present gets a new
            // path beginning at its position.
            case MotionEvent.ACTION_DOWN:
                Log.v(TAG, "ACTION_DOWN:" + pointerCount);
                mPathBeans.clear();
                for (int i = 0; i < pointerCount; i++) {
                    PathBean pathBean = new PathBean();
                    // The raw point feeds recognition, while the Path only serves drawing.
                    pathBean.getPointFs().add(new PointF(event.getX(i), event.getY(i)));
                    Path path = pathBean.getmPath();
                    path.reset();//清空path中的内容
                    path.moveTo(event.getX(i), event.getY(i));
                    mPathBeans.add(pathBean);
                    mPreX[i] = event.getX(i);
                    mPreY[i] = event.getY(i);
                    Log.v(TAG, "pointerId:" + event.getPointerId(i));
                }
                // Cancels a clear still pending from the previous gesture, so it cannot erase the
                // stroke just started.
                mHandler.removeMessages(WHAT_CLEAR_CANVAS);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                Log.v(TAG, "ACTION_POINTER_DOWN");
                isTwoFingers = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                Log.v(TAG, "ACTION_POINTER_UP");
                isTwoFingers = false;
                break;
            case MotionEvent.ACTION_MOVE:
                Log.v(TAG, "ACTION_MOVE+" + pointerCount);
                for (int i = 0; i < pointerCount; i++) {
                    // Only the first two pointers are tracked, matching the two slots of mPreX and
                    // mPreY.
                    if (i >= 2) {
                        break;
                    }
                    // With one path and a pointer at index 1, the second finger has just joined,
                    // so its path is started here instead of extended.
                    if (mPathBeans.size() == 1 && i == 1) {
                        //出现第二个指头
                        PathBean pathBean = new PathBean();
                        pathBean.getPointFs().add(new PointF(event.getX(i), event.getY(i)));
                        Path path = pathBean.getmPath();
                        path.reset();//清空path中的内容
                        path.moveTo(event.getX(i), event.getY(i));
                        mPathBeans.add(pathBean);
                        mPreX[i] = event.getX(i);
                        mPreY[i] = event.getY(i);
                    } else if (mPathBeans.size() > 1 && pointerCount == 1) {
                        //the finger left goes on its own path: the second one when the first lifted
                        int pathIndex = Math.min(event.getPointerId(i), 1);
                        PathBean pathBean = mPathBeans.get(pathIndex);
                        pathBean.getPointFs().add(new PointF(event.getX(i), event.getY(i)));
                        Path path = pathBean.getmPath();
                        // Same smoothing as the branch below, applied to the path chosen by
                        // pointer id.
                        path.quadTo(mPreX[pathIndex], mPreY[pathIndex], (event.getX(i) + mPreX[pathIndex]) / 2, (event.getY(i) + mPreY[pathIndex]) / 2);
                        mPreX[pathIndex] = event.getX(i);
                        mPreY[pathIndex] = event.getY(i);
                    } else {
                        // Skips pointers that have no path yet.
                        if (i<mPathBeans.size()){
                        PathBean pathBean = mPathBeans.get(i);
                        pathBean.getPointFs().add(new PointF(event.getX(i), event.getY(i)));
                        Path path = pathBean.getmPath();
                        // Example: with previous (100,200) and current (120,210), the curve bends
                        // toward (100,200) and ends at (110,205); the latest point itself is
                        // reached only by the next segment.
                        path.quadTo(mPreX[i], mPreY[i], (event.getX(i) + mPreX[i]) / 2, (event.getY(i) + mPreY[i]) / 2);
                        mPreX[i] = event.getX(i);
                        mPreY[i] = event.getY(i);
                    }}

                }
                break;
            // Adds the lift point to each stroke, then classifies the finished strokes.
            case MotionEvent.ACTION_UP:
                Log.v(TAG, "ACTION_UP+" + pointerCount);
                for (int i = 0; i < pointerCount; i++) {
                    if (i >= 2) {
                        break;
                    }
                    // As in ACTION_MOVE, when several paths exist but one pointer is left, the
                    // lifting finger is routed to a path by its pointer id.
                    if (mPathBeans.size() > 1 && pointerCount == 1) {
                        int pathIndex = Math.min(event.getPointerId(i), 1);
                        PathBean pathBean = mPathBeans.get(pathIndex);
                        pathBean.getPointFs().add(new PointF(event.getX(i), event.getY(i)));
                        Path path = pathBean.getmPath();
                        path.quadTo(mPreX[pathIndex], mPreY[pathIndex], (event.getX(i) + mPreX[pathIndex]) / 2, (event.getY(i) + mPreY[pathIndex]) / 2);
                    } else {
                        if (i<mPathBeans.size()){
                        PathBean pathBean = mPathBeans.get(i);
                        pathBean.getPointFs().add(new PointF(event.getX(i), event.getY(i)));
                        Path path = pathBean.getmPath();
                        path.quadTo(mPreX[i], mPreY[i], (event.getX(i) + mPreX[i]) / 2, (event.getY(i) + mPreY[i]) / 2);
                        mPreX[i] = event.getX(i);

                        mPreY[i] = event.getY(i);}
                    }
                }

                //handle gestures
                Message message = new Message();
                message.what = WHAT_DEAL_GESTURE;
                // Null when no candidate scores above GestureManager.minTrustedScore.
                message.obj = GestureManager.gesture(mPathBeans);
                // The result is queued, so the listener runs on a later handler turn rather than
                // inside onTouchEvent.
                mHandler.sendMessage(message);
                // Keeps the drawing visible for one second, unless a new ACTION_DOWN cancels the
                // clear first.
                mHandler.sendEmptyMessageDelayed(WHAT_CLEAR_CANVAS, 1000);
                break;

        }
        invalidate();//重绘界面
        return true;//返回true，才能继续收到后续的触摸事件
    }


    /**
     * Must be set before the first recognised gesture arrives, because the handler calls it
     * directly.
     */
    public void setListener(OnGestureOverListener listener) {
        this.listener = listener;
    }


    /**
     * 用户手势
     */
    public enum Gesture {
        /**
         * A segment's direction is atan2 of start minus end in screen coordinates, where y grows
         * downward, so a rightward stroke gives π, a leftward one 0, an upward one π/2 and a
         * downward one -π/2.
         */
        SCREEN_TOUCH, RIGHT_SLIDE, LEFT_SLIDE, UP_SLIDE, DOWN_SLIDE, RIGHT_CURVE, LEFT_CURVE, UP_CURVE, DOWN_CURVE, TWO_FINGERS_UP_SLIDE, TWO_FINGERS_DOWN_SLIDE, TWO_FINGERS_LEFT_SLIDE, TWO_FINGERS_RIGHT_SLIDE;

        /**
         * Candidate sets for similarGesture: a single path is matched against these nine
         * one-finger gestures, any other count against the two two-finger slides.
         */
        public static Gesture[] oneFingerGestures = {SCREEN_TOUCH, RIGHT_SLIDE, LEFT_SLIDE, UP_SLIDE, DOWN_SLIDE, RIGHT_CURVE, LEFT_CURVE, UP_CURVE, DOWN_CURVE};
        public static Gesture[] twoFingerGestures = {TWO_FINGERS_UP_SLIDE, TWO_FINGERS_DOWN_SLIDE};

        //多个手势用于计算拟合度的角度值
        /**
         * 输出多个角度值
         *
         * @return
         */
        public double[] angles(Gesture gesture) {
            // Returns the reference direction in radians for each of the four segments between
            // five resampled points; only the argument decides, not the constant it is called on.
            // SCREEN_TOUCH has no segments, so its score stays 0 and gesture() can never select
            // it.
            double[] angles = null;
            switch (gesture) {
                case SCREEN_TOUCH:
                    angles = new double[0];
                    break;
                case RIGHT_SLIDE:
                    angles = new double[]{3.14f, 3.14f, 3.14f, 3.14f};
                    break;
                case LEFT_SLIDE:
                    angles = new double[]{0, 0, 0, 0};
                    break;
                case UP_SLIDE:
                    angles = new double[]{1.54f, 1.57, 1.57, 1.57};
                    break;
                case DOWN_SLIDE:
                    angles = new double[]{-1.54, -1.57, -1.57, -1.57};
                    break;
                case RIGHT_CURVE:
                    // Curve entries change direction from segment to segment, so a stroke matches
                    // them only if it bends in the same order.
                    angles = new double[]{-2.65,-2.5,-1.05,-0.65};
                    break;
                case LEFT_CURVE:
                    angles = new double[]{-0.65,-1.05,-2.5,-2.65};
                    break;
                case UP_CURVE:
                    angles = new double[]{1.98, 2.47, -2.25, -2.09};
                    break;
                case DOWN_CURVE:
                    angles = new double[]{-1.95, -2.17, 2.49, 1.95};
                    break;
                case TWO_FINGERS_UP_SLIDE:
                    angles = new double[]{1.54, 1.57, 1.57, 1.57};
                    break;
                case TWO_FINGERS_DOWN_SLIDE:
                    angles = new double[]{-1.54, -1.57, -1.57, -1.57};
                    break;
                case TWO_FINGERS_LEFT_SLIDE:
                    angles = new double[]{-1.54, -1.57, -1.57, -1.57};
                    break;
                case TWO_FINGERS_RIGHT_SLIDE:
                    angles = new double[]{3.14, 3.14, 3.14, 3.14};
                    break;

            }
            return angles;
        }

        //屏幕被压手势的判定条件：所有点的坐标和第一个点的坐标在一定值的范围内
        public static boolean isScreenTouch(ArrayList<PathBean> pathBeans) {
            //当有两个以上手指时，不判定为屏幕压触
            if (pathBeans.size() > 1) {
                return false;
            }
            // Requires a non-empty list. Example: with first point (100,100), a sample at (108,95)
            // keeps the press, while (112,100) is more than 10 px off and rejects it.
            ArrayList<PointF> points = pathBeans.get(0).getPointFs();
            PointF point = points.get(0);
            for (int i = 0; i < points.size(); i++) {
                //判定点的坐标偏移
                PointF pointF = points.get(i);
                if (point.x + 10 < pointF.x
                        || point.y + 10 < pointF.y
                        || point.x - 10 > pointF.x
                        || point.y - 10 > pointF.y) {
                    return false;
                }
            }
            return true;
        }

        /**
         * 传入多个角度值，返回最匹配的手势
         *
         * @param angles
         * @return
         */
        public static Gesture similarGesture(float[][] angles) {
            //判断长度，指头个数
            if (angles.length == 1) {
                return gesture(oneFingerGestures, angles[0]);
            } else {
                // With two or more paths, only the first finger's directions, angles[0], are
                // scored, against the two two-finger slides.
                return gesture(twoFingerGestures, angles[0]);
            }
        }

        //最优拟合度算法
        public static Gesture gesture(Gesture[] gestures, float[] angles) {
            // Each candidate scores the sum over its segments of 1 - d/π, where d is the angular
            // gap wrapped into [0, π]; four segments give at most 4.
            float[] values = new float[gestures.length];
            for (int i = 0; i < values.length; ++i) {
                values[i] = 0;
            }
            int selectedIndex = -1;
            float bigValue = 0;
            for (int i = 0; i < gestures.length; ++i) {
                //得到当前手势的角度数组
                //拟合度值：当前手势和每组角度的差值总和
                Gesture gesture = gestures[i];
                float value = 0;
                double[] angle0 = gesture.angles(gesture);
                for (int j = 0; j < angle0.length; ++j) {
                    double a0 = angle0[j];
                    // Only the first four of the five entries from GestureManager.angles are read,
                    // since each table holds four values.
                    float a1 = angles[j];
                    //除以180度(pi)是正则化
                    double distance = Math.abs(a0 - a1);
                    //超过180度时，反向判定
                    if (distance > Math.PI) {
                        distance = Math.PI * 2 - distance;
                    }
                    value += 1 - distance / Math.PI;
                    // Each term is at least 0, so the running sum never falls and bigValue ends as
                    // the highest total; on a tie the earlier candidate stays, because the test is
                    // strict.
                    if (value > bigValue) {
                        selectedIndex = i;
                        bigValue = value;
                    }
                }
                values[i] = value;
            }
            Gesture gesture = null;
            // Example: a straight rightward stroke gives four angles of π, so RIGHT_SLIDE scores
            // about 4.0, above the 2.8 threshold, while LEFT_SLIDE scores 0.
            if (selectedIndex != -1 && bigValue>GestureManager.minTrustedScore) {
                gesture = gestures[selectedIndex];
            }
            return gesture;
        }
    }

    /**
     * Turns finished strokes into a Gesture: a stationary press is checked first, and otherwise
     * each stroke is reduced to resampleCount points and then to direction angles.
     */
    static class GestureManager {
        /**
         * Five points give four segments, matching the four values in each Gesture angle table
         * except SCREEN_TOUCH.
         */
        private static int resampleCount = 5;
        //最小拟合度，当低于这个拟合度时不判定为手势
        //可信任的最小拟合度
        public static double minTrustedScore = (resampleCount - 1) * 0.7;

        /**
         * Needs at least one path, and the first path needs at least one point; returns null when
         * no candidate beats minTrustedScore.
         */
        public static Gesture gesture(ArrayList<PathBean> pathBeans) {
            Gesture gesture = null;
            if (Gesture.isScreenTouch(pathBeans)) {
                //屏幕被压
                Log.v(TAG, "" + Gesture.SCREEN_TOUCH);
                gesture = Gesture.SCREEN_TOUCH;
            } else {
                //对点进行取样
                PointF[][] resampleFingerPoints = new PointF[pathBeans.size()][];
                for (int i = 0; i < pathBeans.size(); i++) {
                    PathBean pathBean = pathBeans.get(i);
                    resampleFingerPoints[i] = resample(pathBean.getPointFs());
                }
                //将多个点通过角度算法转换为一个特征值数组
                float[][] fingerAngles = new float[resampleFingerPoints.length][];
                for (int i = 0; i < fingerAngles.length; i++) {
                    fingerAngles[i] = angles(resampleFingerPoints[i]);
                }
                //特征值和手势角度表对比，拟合度最高的手势为用户手势
                gesture = Gesture.similarGesture(fingerAngles);
            }
            return gesture;
        }

        /**
         * keep the first and last points and pick evenly spaced points in between; when there are
         * too few to pick from, take them on the lines between the points
         * @param points
         * @return
         */
        public static PointF[] resample(ArrayList<PointF> points) {
            // Any non-empty list works; this log only notes that short strokes will be
            // interpolated.
            if (points.size() <= resampleCount) {
                Log.v(TAG, "条件不满足: points.count <= resampleCount");
            }

            PointF[] resamplePoints = new PointF[resampleCount];
            // Integer step between picks: 22 points give (22-2)/4 = 5, so indices 0, 5, 10, 15 and
            // 21 are kept. Fewer than 6 points give 0, and a single point also gives 0 because
            // Java truncates -1/4 toward zero.
            int multiple = (points.size() - 2) / (resampleCount - 1);//排除首尾两个点，剩余等分数组
            Log.v(TAG, "multiple:" + multiple + "," +
                    "" + points.size());
            //等比取点逻辑
            //滤除中间的点
            //首尾不动
            resamplePoints[0] = points.get(0);
            for (int i = 1; i <= resampleCount - 2; i++) {
                int index = multiple * i;
                resamplePoints[i] = points.get(index);
                // A step of 0 means too few points to pick from, so slot i goes at fractional
                // index i(n-1)/4 and is interpolated; with n = 3 and i = 1, at = 0.5, halfway
                // between points 0 and 1.
                if (multiple == 0) {
                    float at = (float) i * (points.size() - 1) / (resampleCount - 1);
                    index = (int) at;
                    PointF from = points.get(index);
                    // Clamped so the last point pairs with itself instead of reading past the end.
                    PointF next = points.get(Math.min(index + 1, points.size() - 1));
                    resamplePoints[i] = new PointF(from.x + (next.x - from.x) * (at - index), from.y + (next.y - from.y) * (at - index));
                }
                if (points.get(index) == null) {
                    Log.v(TAG, "get(index)_null");
                }
                if (resamplePoints[i] == null) {
                    Log.v(TAG, "resamplePoint_null");
                }
            }
            // The last sample is kept as is, so a stroke's endpoints always survive resampling.
            resamplePoints[resampleCount - 1] = points.get(points.size() - 1);

            return resamplePoints;
        }

        public static float[] angles(PointF[] points) {
            if (points.length <= 2) {
                Log.v(TAG, "条件不满足: points.size()<=2");
            }
            // One slot per point, but the loop fills only consecutive pairs, so the last slot
            // stays 0 and five points yield four real angles.
            float[] angles = new float[points.length];
            for (int i = 0; i < points.length - 1; ++i) {
                PointF p0 = points[i];
                PointF p1 = points[i + 1];
                if (p0 == null || p1 == null) {
                    Log.v(TAG, "angles_null");
                }
                angles[i] = angle(p0, p1);
            }
            return angles;
        }

        /**
         * 计算两点角度
         *
         * @param from
         * @param to
         * @return
         */
        public static float angle(PointF from, PointF to) {
            // Start minus end, so moving from (0,0) to (10,0) gives atan2(0, -10) = π.
            float x = from.x - to.x;
            float y = from.y - to.y;
            return (float) Math.atan2(y, x);
        }
    }

}
