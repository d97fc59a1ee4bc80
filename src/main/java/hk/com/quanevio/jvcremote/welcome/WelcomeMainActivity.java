package hk.com.quanevio.jvcremote.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import hk.com.quanevio.jvcremote.R;
import hk.com.quanevio.jvcremote.common.JVCRemoteActivity;
import hk.com.quanevio.jvcremote.home.HomeMainActivity;

public class WelcomeMainActivity extends JVCRemoteActivity {
	
	private ImageView mImage;
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.welcome_activity_layout);
		
		mImage = (ImageView) findViewById(R.id.id_welcome_image_id);
		
		// Show the welcome screen for one second, then move on to the home screen
		mHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				finishSelf();
			}
		};
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left before the second is up: the home screen is not opened by this instance
		mHandler.removeMessages(0);
	}
	
	private void finishSelf() {
		startActivity(new Intent(this, HomeMainActivity.class));
		finish();
	}
}
