/*
 * Callback that receives the gesture recognised by GestureControlView after a touch ends.
 */
package hk.com.quanevio.jvcremote.home.listener;

import hk.com.quanevio.jvcremote.home.view.GestureControlView;

public interface OnGestureOverListener {
    public void onListener(GestureControlView.Gesture gesture);
}
