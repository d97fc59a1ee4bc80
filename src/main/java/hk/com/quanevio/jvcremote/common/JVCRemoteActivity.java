/*
 * Base activity that measures the screen once when it is created and keeps its longer and shorter
 * side for later use. The lifecycle overrides pass through to the framework, with resume and pause
 * also logged.
 */
package hk.com.quanevio.jvcremote.common;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;

public class JVCRemoteActivity extends Activity {

	private static final String TAG = "JVCRemoteActivity";
	private GestureDetector mGestureDetector;
	/**
	 * Both sizes stay zero until onCreate has run.
	 */
	private int mScreenMax;
	private int mScreenMin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // longer and shorter side of the screen
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();

        display.getSize(point);
        // Taking the larger and smaller dimension makes the values independent of orientation, so
        // 1080 by 1920 and 1920 by 1080 both give a max of 1920 and a min of 1080.
        mScreenMax = point.x > point.y ? point.x : point.y;
        mScreenMin = point.x < point.y ? point.x : point.y;
	}
    @Override
    protected void onResume() {
    	super.onResume();

	    Log.v(TAG, "onResume");
    }
	
    public int getScreenMax() {
        return mScreenMax;
    }

    /**
     * The setters overwrite the measured values without checking that max stays at least min.
     */
    public void setScreenMax(int screenMax) {
        this.mScreenMax = screenMax;
    }

    public int getScreenMin() {
        return mScreenMin;
    }

    public void setScreenMin(int screenMin) {
        this.mScreenMin = screenMin;
    }
	@Override
	protected void onPause() {
		super.onPause();
		Log.v(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

 }
