/*
 * ViewPager adapter over a fixed list of prebuilt page views. instantiateItem adds the view for a
 * position to the container and returns that same view as the page key. isViewFromObject matches
 * by identity, and destroyItem removes the view again. Each page is given a touch listener that
 * only logs the action.
 */
package hk.com.quanevio.jvcremote.home.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter{

    private static final String TAG = "MyPagerAdapter";

    private List<View> mViews;

    /**
     * The list is held by reference, and getCount reads its size on each call.
     */
    public MyPagerAdapter(List<View> views) {
        this.mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = mViews.get(position);

        container.addView(mViews.get(position));

        // Returning true marks each event as handled, so the page view's own onTouchEvent and
        // click handling never run; the listener is replaced each time the page is instantiated.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Log.d(TAG, "===view MotionEvent.ACTION_DOWN===");
                        break;

                    case MotionEvent.ACTION_MOVE:
                        Log.d(TAG, "===view MotionEvent.ACTION_MOVE===");
                        break;

                    case MotionEvent.ACTION_UP:
                        Log.d(TAG, "===view MotionEvent.ACTION_UP===");
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        Log.d(TAG, "===view MotionEvent.ACTION_CANCEL===");
                        break;
                }
                return true;
            }
        });
        return mViews.get(position);
    }
}
