/*
 * Turns raw sensor angles into requested screen orientations on the host activity. Each callback
 * drops unknown angles, and drops every call while mMode equals the passenger mode. It then sorts
 * the angle into one of three bands: 0–45 or 340–360 requests portrait, 260–300 requests
 * landscape, and 80–135 requests reverse landscape; angles between the bands are ignored. A
 * request is made only when the configuration is not already in that orientation and the angle has
 * moved far enough from mLastRotation, which changes only when a request is made.
 */
package hk.com.quanevio.jvcremote.home;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;
import android.view.OrientationEventListener;

import hk.com.quanevio.jvcremote.common.JVCRemoteActivity;
import hk.com.quanevio.jvcremote.home.fragment.MultiMediaModeFragment;

public class OrientationEventListenerImpl extends OrientationEventListener {

    private static final String TAG = "OrientationEventListenerImpl";
    /**
     * Must be a JVCRemoteActivity, because every orientation request casts it to one.
     */
    private Context mContext;

    /**
     * Holds the last angle that fell inside one of the three bands; angles between the bands leave
     * it unchanged.
     */
    private int mRotation = 0;  // rotation, 0 - 360
    private int mMode;          // passenger mode disables orientation handling
    /**
     * Angle at the last orientation request, used as the reference for the 10-degree and
     * wrap-around thresholds; it starts at 0, so a first landscape angle such as 270 clears the
     * threshold at once.
     */
    private int mLastRotation = 0;


    public OrientationEventListenerImpl(Context context) {
        super(context);

        mContext = context;
    }

    @Override
    public void onOrientationChanged(int orientation) {

        // The listener reports no usable angle here, so there is nothing to compare with
        // mLastRotation.
        if (ORIENTATION_UNKNOWN == orientation){
            return;
        }

        if (mMode == MultiMediaModeFragment.PASSENGER_MODE) {
            return;
        }

        Log.i("旋转角度：", "mLastRotation = " + mLastRotation + ",rotation = " + orientation +
                ",orientation:" + mContext.getResources().getConfiguration().orientation);

        if((orientation>=0 && orientation<=45)
                || (orientation>=340 && orientation<=360)) {

            mRotation = orientation;

            if(mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                // Example of the wrap rule: last 20 then 345 sums to 365 and nothing happens,
                // while last 40 then 350 sums to 390 and portrait is requested.
                if(mLastRotation <= 45 && orientation >= 340 && orientation <= 360) {
                    // 跨越0/360度：两角度之和不超过370时不切换
                    if((mLastRotation + orientation) <= 370) {
                        return;
                    }
                    ((JVCRemoteActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Log.v(TAG, "竖屏");
                    mLastRotation = orientation;
                } else if(mLastRotation >= 340 && orientation >= 0 && orientation <= 45) {
                    // 跨越0/360度：两角度之和不超过370时不切换
                    if((mLastRotation + orientation) <= 370) {
                        return;
                    }
                    ((JVCRemoteActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Log.v(TAG, "竖屏");
                    mLastRotation = orientation;
                } else if((mLastRotation>10 && mLastRotation>=orientation)
                        || orientation<mLastRotation+10){
                    // For the branch above: portrait is requested only after a drop of at least 10
                    // degrees, so last 270 then 30 switches while last 5 then 8 does nothing; any
                    // case not caught above, such as last 0 then 20, requests portrait directly.
                    if(mLastRotation>orientation && orientation<=mLastRotation-10){
                        ((JVCRemoteActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        Log.v(TAG,"竖屏");
                        mLastRotation = orientation;
                    }
                } else {
                    ((JVCRemoteActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Log.v(TAG,"竖屏");
                    mLastRotation = orientation;
                }
            }
        }

        // Landscape band: a request needs a move of at least 10 degrees from mLastRotation in
        // either direction, so jitter such as 265 then 270 requests nothing, while mRotation is
        // still updated.
        if(orientation>=260 && orientation<=300) {

            if(mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                if(mLastRotation < orientation && orientation>=mLastRotation+10){
                    ((JVCRemoteActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Log.v(TAG,"横屏");
                    mLastRotation = orientation;
                }else if(mLastRotation > orientation && orientation<=mLastRotation-10){
                    ((JVCRemoteActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Log.v(TAG,"横屏");
                    mLastRotation = orientation;
                }
            }

            mRotation = orientation;
        }

        // Reverse landscape band with the same 10-degree rule: last 0 then 90 requests
        // SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
        if(orientation>=80 && orientation<=135) {

            if(mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {

                if(mLastRotation < orientation && orientation >= mLastRotation+10){
                    ((JVCRemoteActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    Log.v(TAG,"横屏（逆向）");
                    mLastRotation = orientation;
                }else if(mLastRotation > orientation && orientation<=mLastRotation-10){
                    ((JVCRemoteActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    Log.v(TAG,"横屏（逆向）");
                    mLastRotation = orientation;
                }
            }

            mRotation = orientation;
        }

    }

    public int getRotation() {
        return this.mRotation;
    }

    /**
     * Replaces the reference angle that every threshold in onOrientationChanged is measured from.
     */
    public void setLastRotation(int lastRotation) {
        this.mLastRotation = lastRotation;
    }

    public int getLastRotation() {
        return this.mLastRotation;
    }

    /**
     * Read on every callback; setting the passenger mode stops all requests until another mode is
     * set.
     */
    public void setMode(int mode) {
        this.mMode = mode;
    }
}
