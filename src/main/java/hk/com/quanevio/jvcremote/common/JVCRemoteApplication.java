/*
 * Application subclass whose onCreate only calls the framework implementation.
 */
package hk.com.quanevio.jvcremote.common;

import android.app.Application;

public class JVCRemoteApplication extends Application{

	private static final String TAG = "JVCRemoteApplication";


	@Override
	public void onCreate() {
		super.onCreate();
	}
	
}
