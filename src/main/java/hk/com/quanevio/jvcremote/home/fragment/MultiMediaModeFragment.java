/*
 * A remote-control screen that turns button touches and gestures into operate-remocon
 * notifications sent through the host HomeMainActivity, and switches between driver, passenger and
 * disconnected layouts. Touches go from onTouch to shortPress or longPress, which post delayed
 * messages to mHandler. The handler sends ON or OFF, and for held buttons a scheduled executor
 * repeats CONTINUE until an OFF stops it. synchronizeFlag is shared between these paths. A
 * broadcast receiver follows connection changes, and RotationObserver enables or disables the
 * orientation listener when the auto-rotate setting changes; both are registered in initView and
 * released in onDestroy.
 */
package hk.com.quanevio.jvcremote.home.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.quanevio.jvcremote.R;
import hk.com.quanevio.jvcremote.common.CMD;
import hk.com.quanevio.jvcremote.home.HomeMainActivity;
import hk.com.quanevio.jvcremote.home.OrientationEventListenerImpl;
import hk.com.quanevio.jvcremote.home.adapter.MyPagerAdapter;
import hk.com.quanevio.jvcremote.home.bean.NotifyTextInfoBean;
import hk.com.quanevio.jvcremote.home.listener.OnGestureOverListener;
import hk.com.quanevio.jvcremote.home.view.GestureControlView;
import hk.com.quanevio.jvcremote.home.view.MyViewPager;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Receives touches from every control view and gesture callbacks from GestureControlView; onClick
 * is implemented but has no cases.
 */
public class MultiMediaModeFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener, OnGestureOverListener {
	private static final String TAG = "MultiMediaModeFragment";
	/**
	 * Values of mCurMode; changeMode flips between exactly these two, and setModeLayout treats
	 * anything other than DRVIER_MODE as passenger mode.
	 */
	public static final int DRVIER_MODE = 0;
	public static final int PASSENGER_MODE = 1;
	
	private static final int HORIZONTAL = 2;
	private static final int VERTICAL = 1;

	/**
	 * Action codes passed as the first argument of sendNotifyOperateRemocon; OFF, ON and LONG_ON
	 * also serve as Message.what values for mHandler, while CONTINUE is only sent by the repeating
	 * task and the gesture sequences.
	 */
	private static final int SEND_NOTIFY_OPERATE_REMOCON_OFF = 0;
	private static final int SEND_NOTIFY_OPERATE_REMOCON_ON = 1;
	private static final int SEND_NOTIFY_OPERATE_REMOCON_CONTINUE = 2;
	private static final int SEND_NOTIFY_OPERATE_REMOCON_LONG_ON = 4;

	private static final int WHAT_CONTROL_VOL_DOWN = 0;
	private static final int WHAT_CONTROL_VOL_UP = 1;
	private static final int WHAT_CONTROL_PREV = 2;
	private static final int WHAT_CONTROL_NEXT = 3;
	private static final int WHAT_CONTROL_UP = 4;
	private static final int WHAT_CONTROL_DOWN = 5;

	private LinearLayout mControlUpBtn, mControlDownBtn;
	private TextView mMuteText, mVolumeText, mDisconnectedText, mDirectText;
	private ImageButton mControlPlayBtn, mControlPrevBtn, mControlNextBtn,
			mControlVolDownBtn, mControlVolUpBtn;
	private Button mControl1, mControl2, mControl3, mControl4, mControl5,
			mControl6, mControl7, mControl8, mControl9, mControl0,
			mControlClear, mControlEnter;
	private GestureControlView mGestureView;
	private ImageButton mSourcePre, mSourceNext;
	private TextView mSourceText, mPassengerOtherText1, mPassengerOtherText2,
			mPassengerOtherText3, mPassengerOtherText4;
	private RelativeLayout mPointLayout;

	private String[] mSourceArray;

	private FrameLayout mDriverModeLayout;

	private ViewPager mViewpager;
	private ArrayList<View> mViews;

	private HomeMainActivity mHomeMainActivity;

	private LinearLayout mPassengerModeLayout, mImagesLin, mPsgOtherMessageLayout,
			mControlLayout, mDrvierOtherMessageLayout;

	private RelativeLayout mDisconnectedLayout;

	private View mPage1Layout, mPage2Layout;
	private TextView mDrvierOtherText1, mDrvierOtherText2, mDrvierOtherText3,
			mDrvierOtherText4;

	private OrientationEventListenerImpl mOrientationEventListenerImpl;
	private int mRotation;
	private RotationObserver mRotationObserver;
	/**
	 * Stays 0 if the accelerometer-rotation setting is missing, because the exception is only
	 * logged, so the orientation listener is then disabled.
	 */
	private int status;

	/**
	 * True once an ON has gone out for the current press; the handler sends OFF only while it is
	 * true, so an OFF is dropped when its ON was cancelled before dispatch, for example by a page
	 * scroll removing the pending ON.
	 */
	private boolean synchronizeFlag;
	/**
	 * Non-null only while a held button is repeating CONTINUE; stopLongPress shuts it down and
	 * clears it.
	 */
	private ScheduledExecutorService scheduledExecutor;

	private int mCurMode = DRVIER_MODE;

	/**
	 * Last index chosen by setSourceValue, always within mSourceArray after wrapping.
	 */
	private int mCurSource = 0;

	/**
	 * Runs on the main thread and performs the delayed press messages; msg.obj is the touched view
	 * and msg.arg1 the command code.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SEND_NOTIFY_OPERATE_REMOCON_OFF:
				// Ignores an OFF when no ON was dispatched, so the device never gets a release
				// without a press; stopLongPress also ends any CONTINUE repetition.
				if (synchronizeFlag) {
					synchronizeFlag = false;
					stopLongPress();
					setViewBackground((View) msg.obj, MotionEvent.ACTION_UP);
					mHomeMainActivity.sendNotifyOperateRemocon(
							SEND_NOTIFY_OPERATE_REMOCON_OFF, msg.arg1);
				}
				break;
			case SEND_NOTIFY_OPERATE_REMOCON_ON:
				synchronizeFlag = true;
				setViewBackground((View) msg.obj, MotionEvent.ACTION_DOWN);
				mHomeMainActivity.sendNotifyOperateRemocon(
						SEND_NOTIFY_OPERATE_REMOCON_ON, msg.arg1);
				break;
			// Stops any earlier executor first so a second long press cannot leave an older
			// repeating task running, then sends ON and starts CONTINUE repetition for the same
			// command.
			case SEND_NOTIFY_OPERATE_REMOCON_LONG_ON:
				synchronizeFlag = true;
				stopLongPress();
				mHomeMainActivity.sendNotifyOperateRemocon(
						SEND_NOTIFY_OPERATE_REMOCON_ON, msg.arg1);
				setViewBackground((View) msg.obj, MotionEvent.ACTION_DOWN);
				startLongPress(msg.arg1);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Reacts to the connection-state broadcast by showing either the mode layout with the gesture
	 * view or the disconnected screen.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (HomeMainActivity.ACTION_CONNECTION_STATE_CHANGE
					.equals(action)) {
				Log.v(TAG, "ACTION_CONNECTION_STATE_CHANGE");
				boolean isConnected = intent
						.getBooleanExtra(
								HomeMainActivity.ACTION_CONNECTION_STATE_CHANGE,
								false);
				if (isConnected) {
					mDisconnectedLayout.setVisibility(View.GONE);
					setModeLayout(mCurMode);
					mGestureView.setVisibility(View.VISIBLE);
					mSourceText.setText("");
				} else {
					// Resets to driver mode on disconnect; setModeLayout makes the driver layout
					// visible, so the following lines must hide it again after that call.
					mCurMode = DRVIER_MODE;
					setModeLayout(mCurMode);
					mDisconnectedLayout.setVisibility(View.VISIBLE);
					mDriverModeLayout.setVisibility(View.GONE);
					mPassengerModeLayout.setVisibility(View.GONE);
					mGestureView.setVisibility(View.GONE);
					mSourceText.setText("");
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds the view, then locks the activity to portrait while this fragment is shown.
		View rootView = inflater.inflate(
				R.layout.multi_meida_mode_fragment_layout, container, false);
		initView(rootView);
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		return rootView;
	}

	/**
	 * Needs mHomeMainActivity from onAttach, since it reads the info bean, mode and connection
	 * state from it. The orientation listener must exist before setModeLayout runs, because
	 * setModeLayout calls setMode on it.
	 */
	public void initView(View rootView) {
		mSourceArray = getResources().getStringArray(R.array.source_array);

		mViewpager = (MyViewPager) rootView.findViewById(R.id.id_passenger_mode_view_pager);
		mViews = new ArrayList<View>();

		mImagesLin = (LinearLayout) rootView.findViewById(R.id.id_point_images);
		// Must run before any page change, since setCurDot reads the points array it fills.
		initPoint(mImagesLin);

		mPointLayout = (RelativeLayout) rootView
				.findViewById(R.id.id_point_layout);
		mControlLayout = (LinearLayout) rootView
				.findViewById(R.id.id_control_layout);
		mPsgOtherMessageLayout = (LinearLayout) rootView
				.findViewById(R.id.id_passenger_other_message_layout);
		mDriverModeLayout = (FrameLayout) rootView
				.findViewById(R.id.id_driver_mode_layout);
		mPassengerModeLayout = (LinearLayout) rootView
				.findViewById(R.id.id_passenger_mode_layout);
		mDisconnectedLayout = (RelativeLayout) rootView
				.findViewById(R.id.id_disconnected_layout);
		mDrvierOtherMessageLayout = (LinearLayout) rootView
				.findViewById(R.id.id_driver_mode_other_layout);
		mDisconnectedText = (TextView) rootView
				.findViewById(R.id.id_disconnected_text);

		mGestureView = (GestureControlView) rootView
				.findViewById(R.id.id_driver_gesture_view);
		mGestureView.setListener(this);

		mSourceText = (TextView) rootView.findViewById(R.id.id_source_text);
		mSourcePre = (ImageButton) rootView.findViewById(R.id.id_source_pre);
		mSourcePre.setOnTouchListener(this);
		mSourceNext = (ImageButton) rootView.findViewById(R.id.id_source_next);
		mSourceNext.setOnTouchListener(this);

		// Both pager pages are inflated without a parent; MyPagerAdapter owns them from here on.
		mPage1Layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.passenger_mode_page1_layout, null);
		initPage1Layout(mPage1Layout);

		mPage2Layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.passenger_mode_page2_layout, null);
		initPage2Layout(mPage2Layout);

		mViews.add(mPage1Layout);
		mViews.add(mPage2Layout);
		mViewpager.setAdapter(new MyPagerAdapter(mViews));
		mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setCurDot(position);
				Log.v(TAG, "onPageSelected");
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			// Any scroll state change removes pending ON and LONG_ON messages, so a swipe that
			// starts on a button within the 250 ms delay sends nothing; the later OFF is then
			// dropped by synchronizeFlag.
			@Override
			public void onPageScrollStateChanged(int state) {
				mHandler.removeMessages(SEND_NOTIFY_OPERATE_REMOCON_ON);
				mHandler.removeMessages(SEND_NOTIFY_OPERATE_REMOCON_LONG_ON);
				Log.v(TAG, "onPageScrollStateChanged");
			}
		});

		mPassengerOtherText1 = (TextView) rootView
				.findViewById(R.id.id_passenger_other_text_1);
		mPassengerOtherText2 = (TextView) rootView
				.findViewById(R.id.id_passenger_other_text_2);
		mPassengerOtherText3 = (TextView) rootView
				.findViewById(R.id.id_passenger_other_text_3);
		mPassengerOtherText4 = (TextView) rootView
				.findViewById(R.id.id_passenger_other_text_4);

		mDrvierOtherText1 = (TextView) rootView
				.findViewById(R.id.id_drvier_other_text_1);
		mDrvierOtherText2 = (TextView) rootView
				.findViewById(R.id.id_drvier_other_text_2);
		mDrvierOtherText3 = (TextView) rootView
				.findViewById(R.id.id_drvier_other_text_3);
		mDrvierOtherText4 = (TextView) rootView
				.findViewById(R.id.id_drvier_other_text_4);

		// Restores the last text the activity received, so a recreated fragment does not start
		// blank.
		if (mHomeMainActivity.getmInfoBean() != null) {
			setAllNotifyText(mHomeMainActivity.getmInfoBean());
		}

		mOrientationEventListenerImpl = new OrientationEventListenerImpl(
				getActivity());
		mCurMode = mHomeMainActivity.getmCurMode();
		setModeLayout(mCurMode);

		// Reads the system auto-rotate switch, where 1 means on; the same check is repeated in
		// RotationObserver.onChange when the setting changes.
		try {
			status = Settings.System.getInt(getActivity()
					.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		if (status == 1) {
			mOrientationEventListenerImpl.enable();
			mOrientationEventListenerImpl.setLastRotation(mRotation);
		} else {
			mOrientationEventListenerImpl.disable();
			mOrientationEventListenerImpl.setLastRotation(mRotation);
		}
		// The Handler is created on the main thread here, so onChange callbacks run there too.
		mRotationObserver = new RotationObserver(new Handler());
		mRotationObserver.startObserver();
		mOrientationEventListenerImpl.setMode(mCurMode);

		// When connected this shows the driver layout and hides the passenger one, regardless of
		// the layout setModeLayout picked above for mCurMode.
		if (mHomeMainActivity.getmConnectionState() == HomeMainActivity.BT_CONNECTION_CONNECTED) {
			mDriverModeLayout.setVisibility(View.VISIBLE);
			mDisconnectedLayout.setVisibility(View.GONE);
			mPassengerModeLayout.setVisibility(View.GONE);
			mGestureView.setVisibility(View.VISIBLE);
		} else {
			mDisconnectedLayout.setVisibility(View.VISIBLE);
			mPassengerModeLayout.setVisibility(View.GONE);
			mDriverModeLayout.setVisibility(View.GONE);
			mGestureView.setVisibility(View.GONE);
		}

		// Registered on the activity and unregistered in onDestroy; the receiver touches views, so
		// it relies on initView having set them.
		IntentFilter filter = new IntentFilter();
		filter.addAction(HomeMainActivity.ACTION_CONNECTION_STATE_CHANGE);
		getActivity().registerReceiver(mBroadcastReceiver, filter);
	}

	/**
	 * Every control on the first page routes to onTouch; mVolumeText has no case there, so its
	 * touches are consumed without sending a command.
	 */
	public void initPage1Layout(View view) {
		mControlPlayBtn = (ImageButton) view
				.findViewById(R.id.id_control_play_btn);
		mControlPlayBtn.setOnTouchListener(this);
		mControlDownBtn = (LinearLayout) view
				.findViewById(R.id.id_control_down_btn);
		mControlDownBtn.setOnTouchListener(this);
		mControlUpBtn = (LinearLayout) view.findViewById(R.id.id_control_up_btn);
		mControlUpBtn.setOnTouchListener(this);
		mControlPrevBtn = (ImageButton) view
				.findViewById(R.id.id_control_prev_btn);
		mControlPrevBtn.setOnTouchListener(this);
		mControlNextBtn = (ImageButton) view
				.findViewById(R.id.id_control_next_btn);
		mControlNextBtn.setOnTouchListener(this);
		mControlVolDownBtn = (ImageButton) view
				.findViewById(R.id.id_control_vol_down_btn);
		mControlVolDownBtn.setOnTouchListener(this);
		mControlVolUpBtn = (ImageButton) view
				.findViewById(R.id.id_control_vol_up_btn);
		mControlVolUpBtn.setOnTouchListener(this);

		mMuteText = (TextView) view.findViewById(R.id.id_mute_text);
		mMuteText.setOnTouchListener(this);
		mVolumeText = (TextView) view.findViewById(R.id.id_volume_text);
		mVolumeText.setOnTouchListener(this);
	}

	/**
	 * Number pad page; each key sends a short press through onTouch.
	 */
	public void initPage2Layout(View view) {
		mDirectText = (TextView) view.findViewById(R.id.id_direct_text);
		mDirectText.setOnTouchListener(this);

		mControl1 = (Button) view.findViewById(R.id.id_control_1);
		mControl1.setOnTouchListener(this);
		mControl2 = (Button) view.findViewById(R.id.id_control_2);
		mControl2.setOnTouchListener(this);
		mControl3 = (Button) view.findViewById(R.id.id_control_3);
		mControl3.setOnTouchListener(this);
		mControl4 = (Button) view.findViewById(R.id.id_control_4);
		mControl4.setOnTouchListener(this);
		mControl5 = (Button) view.findViewById(R.id.id_control_5);
		mControl5.setOnTouchListener(this);
		mControl6 = (Button) view.findViewById(R.id.id_control_6);
		mControl6.setOnTouchListener(this);
		mControl7 = (Button) view.findViewById(R.id.id_control_7);
		mControl7.setOnTouchListener(this);
		mControl8 = (Button) view.findViewById(R.id.id_control_8);
		mControl8.setOnTouchListener(this);
		mControl9 = (Button) view.findViewById(R.id.id_control_9);
		mControl9.setOnTouchListener(this);
		mControl0 = (Button) view.findViewById(R.id.id_control_0);
		mControl0.setOnTouchListener(this);
		mControlClear = (Button) view.findViewById(R.id.id_control_clear);
		mControlClear.setOnTouchListener(this);
		mControlEnter = (Button) view.findViewById(R.id.id_control_enter);
		mControlEnter.setOnTouchListener(this);
	}

	/**
	 * Two page-indicator dots; a disabled dot marks the current page, and each dot's tag holds its
	 * page index.
	 */
	private ImageView[] points;

	/**
	 * Expects the layout to have at least two ImageView children; tapping a dot moves both the
	 * indicator and the pager to that page.
	 */
	public void initPoint(LinearLayout mImagesLin) {
		points = new ImageView[2];
		for (int i = 0; i < 2; i++) {
			points[i] = (ImageView) mImagesLin.getChildAt(i);
			points[i].setEnabled(true);
			points[i].setTag(i);
			points[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					setCurDot(pos);
					setCurView(pos);
				}
			});
		}
		currentIndex = 0;
		points[currentIndex].setEnabled(false);
	}

	private int currentIndex;

	/**
	 * Out-of-range and unchanged positions are ignored. Example: with currentIndex 0 and position
	 * 1, dot 1 is disabled, dot 0 re-enabled and currentIndex becomes 1.
	 */
	private void setCurDot(int positon) {
		if (positon < 0 || positon > 1 || currentIndex == positon) {
			return;
		}
		points[positon].setEnabled(false);
		points[currentIndex].setEnabled(true);

		currentIndex = positon;
	}

	/**
	 * Only pages 0 and 1 exist; setting the item also fires onPageSelected, which calls setCurDot
	 * again, but that second call returns early because the index already matches.
	 */
	private void setCurView(int positon) {
		if (positon < 0 || positon >= 2) {
			return;
		}
		mViewpager.setCurrentItem(positon);
	}

	/**
	 * The host must be a HomeMainActivity, otherwise the cast throws ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mHomeMainActivity = (HomeMainActivity) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Undoes what initView set up: disables the orientation listener, unregisters the observer and
	 * receiver, and asks the activity to drop its reference to this fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mOrientationEventListenerImpl.disable();
		mOrientationEventListenerImpl = null;
		mRotationObserver.stopObserver();
		mHomeMainActivity.setMultMediaModeFragmentNULL();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	public int getMode() {
		return mCurMode;
	}

	/**
	 * The choice reads mCurMode, not the mode argument; every caller in this class passes
	 * mCurMode.
	 */
	public void setModeLayout(int mode) {
		if (mCurMode == DRVIER_MODE) {
			mDriverModeLayout.setVisibility(View.VISIBLE);
			mPassengerModeLayout.setVisibility(View.GONE);
		} else {
			mPassengerModeLayout.setVisibility(View.VISIBLE);
			mDriverModeLayout.setVisibility(View.GONE);
		}
		// Passenger mode is not allowed to stay in landscape, so the activity is forced back to
		// portrait.
		if (mCurMode == PASSENGER_MODE
				&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mOrientationEventListenerImpl.setMode(mCurMode);
	}

	/**
	 * Toggles between the two modes, applies the layout and returns the new mode. For example,
	 * driver becomes passenger and 1 is returned.
	 */
	public int changeMode() {
		mCurMode = mCurMode == DRVIER_MODE ? PASSENGER_MODE : DRVIER_MODE;
		setModeLayout(mCurMode);
		return mCurMode;
	}

	/**
	 * Wraps by one full cycle: any negative value selects the last entry and any value at or past
	 * the length selects the first. With four sources, -1 becomes 3 and 4 becomes 0.
	 */
	public void setSourceValue(int source) {
		if (source < 0) {
			source = mSourceArray.length - 1;
		} else if (source >= mSourceArray.length) {
			source = 0;
		}
		mCurSource = source;
		mSourceText.setText(mSourceArray[source]);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.v(TAG, "mCurMode:" + mCurMode);
		rotateScreen(newConfig.orientation);
	}

	/**
	 * Rebalances the control bar against the mode layouts: 0.2 to 1.8 in portrait and 0.4 to 1.6
	 * otherwise, keeping the total at 2.0. It assumes all three views sit in LinearLayouts, or the
	 * casts throw.
	 */
	public void rotateScreen(int orientation) {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			((LinearLayout.LayoutParams) mControlLayout.getLayoutParams()).weight = 0.2f;
			((LinearLayout.LayoutParams) mPassengerModeLayout.getLayoutParams()).weight = 1.8f;
			((LinearLayout.LayoutParams) mDriverModeLayout.getLayoutParams()).weight = 1.8f;
		} else {
			((LinearLayout.LayoutParams) mControlLayout.getLayoutParams()).weight = 0.4f;
			((LinearLayout.LayoutParams) mPassengerModeLayout.getLayoutParams()).weight = 1.6f;
			((LinearLayout.LayoutParams) mDriverModeLayout.getLayoutParams()).weight = 1.6f;
		}
	}

	/**
	 * Maps the touched view's id to a command and a press style: long-press controls repeat while
	 * held, the others send one ON and OFF. It returns true for every event, since a view that
	 * declines ACTION_DOWN never receives the matching UP or CANCEL.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.id_source_pre:
			shortPress(v, CMD.CMD_CONTROL_SRC_PRE, event.getAction());
			break;
		case R.id.id_source_next:
			shortPress(v, CMD.CMD_CONTROL_SRC_NEXT, event.getAction());
			break;
		case R.id.id_control_play_btn:
			shortPress(v, CMD.CMD_CONTROL_PLAY, event.getAction());
			break;
		case R.id.id_control_prev_btn:
			longPress(v, CMD.CMD_CONTROL_PREV, event.getAction());
			break;
		case R.id.id_control_next_btn:
			longPress(v, CMD.CMD_CONTROL_NEXT, event.getAction());
			break;
		case R.id.id_control_vol_down_btn:
			longPress(v, CMD.CMD_CONTROL_VOL_DOWN, event.getAction());
			break;
		case R.id.id_control_vol_up_btn:
			longPress(v, CMD.CMD_CONTROL_VOL_UP, event.getAction());
			break;
		case R.id.id_mute_text:
			shortPress(v, CMD.CMD_CONTROL_MUTE, event.getAction());
			break;
		case R.id.id_control_up_btn:
			longPress(v, CMD.CMD_CONTROL_UP, event.getAction());
			break;
		case R.id.id_control_down_btn:
			longPress(v, CMD.CMD_CONTROL_DOWN, event.getAction());
			break;
		case R.id.id_direct_text:
			shortPress(v, CMD.CMD_CONTROL_DIRECT, event.getAction());
			break;
		case R.id.id_control_1:
			shortPress(v, CMD.CMD_CONTROL_1, event.getAction());
			break;
		case R.id.id_control_2:
			shortPress(v, CMD.CMD_CONTROL_2, event.getAction());
			break;
		case R.id.id_control_3:
			shortPress(v, CMD.CMD_CONTROL_3, event.getAction());
			break;
		case R.id.id_control_4:
			shortPress(v, CMD.CMD_CONTROL_4, event.getAction());
			break;
		case R.id.id_control_5:
			shortPress(v, CMD.CMD_CONTROL_5, event.getAction());
			break;
		case R.id.id_control_6:
			shortPress(v, CMD.CMD_CONTROL_6, event.getAction());
			break;
		case R.id.id_control_7:
			shortPress(v, CMD.CMD_CONTROL_7, event.getAction());
			break;
		case R.id.id_control_8:
			shortPress(v, CMD.CMD_CONTROL_8, event.getAction());
			break;
		case R.id.id_control_9:
			shortPress(v, CMD.CMD_CONTROL_9, event.getAction());
			break;
		case R.id.id_control_0:
			shortPress(v, CMD.CMD_CONTROL_0, event.getAction());
			break;
		case R.id.id_control_clear:
			shortPress(v, CMD.CMD_CONTROL_CLEAR, event.getAction());
			break;
		case R.id.id_control_enter:
			shortPress(v, CMD.CMD_CONTROL_ENTER, event.getAction());
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Pressed views are dimmed to 0.6 alpha with the pressed background; other actions such as
	 * ACTION_MOVE leave the look unchanged.
	 */
	public void setViewBackground(View v, int action) {
		if (MotionEvent.ACTION_DOWN == action) {
			v.setAlpha(0.6f);
			v.setBackgroundResource(R.drawable.view_background_pressed_bg);
		} else if (MotionEvent.ACTION_UP == action) {
			v.setAlpha(1.0f);
			v.setBackgroundResource(R.drawable.view_background_bg);
		} else if (MotionEvent.ACTION_CANCEL == action) {
			v.setAlpha(1.0f);
			v.setBackgroundResource(R.drawable.view_background_bg);
		}
	}

	/**
	 * ON and OFF are both delayed by 250 ms, so they keep their order. A quick tap still sends
	 * both, unless a page scroll removes the ON first. CANCEL is treated like UP.
	 */
	public void shortPress(View v, int key, int action) {
		if (MotionEvent.ACTION_DOWN == action) {
			Log.v(TAG, "HomeMainActivity.CTRL_TYPE_ON");
			Message msg = new Message();
			msg.what = SEND_NOTIFY_OPERATE_REMOCON_ON;
			msg.obj = v;
			msg.arg1 = key;
			mHandler.sendMessageDelayed(msg, 250);
		} else if (MotionEvent.ACTION_UP == action) {
			Log.v(TAG, "HomeMainActivity.CTRL_TYPE_OFF");
			Message msg = new Message();
			msg.what = SEND_NOTIFY_OPERATE_REMOCON_OFF;
			msg.obj = v;
			msg.arg1 = key;
			mHandler.sendMessageDelayed(msg, 250);
		} else if (MotionEvent.ACTION_CANCEL == action) {
			Log.v(TAG, "HomeMainActivity.ACTION_CANCEL");
			Message msg = new Message();
			msg.what = SEND_NOTIFY_OPERATE_REMOCON_OFF;
			msg.obj = v;
			msg.arg1 = key;
			mHandler.sendMessageDelayed(msg, 250);
		}
	}

	/**
	 * Like shortPress, but ACTION_DOWN queues LONG_ON so the handler starts repetition. CANCEL
	 * queues OFF only if an ON has already been dispatched.
	 */
	public void longPress(View v, int key, int action) {
		if (MotionEvent.ACTION_DOWN == action) {
			Log.v(TAG, "HomeMainActivity.CTRL_TYPE_ON");
			Message msg = new Message();
			msg.what = SEND_NOTIFY_OPERATE_REMOCON_LONG_ON;
			msg.obj = v;
			msg.arg1 = key;
			mHandler.sendMessageDelayed(msg, 250);
		} else if (MotionEvent.ACTION_UP == action) {
			Log.v(TAG, "HomeMainActivity.CTRL_TYPE_OFF");
			Message msg = new Message();
			msg.what = SEND_NOTIFY_OPERATE_REMOCON_OFF;
			msg.obj = v;
			msg.arg1 = key;
			mHandler.sendMessageDelayed(msg, 250);
		} else if (MotionEvent.ACTION_CANCEL == action) {
			if (synchronizeFlag) {
				Log.v(TAG, "HomeMainActivity.ACTION_CANCEL");
				Message msg = new Message();
				msg.what = SEND_NOTIFY_OPERATE_REMOCON_OFF;
				msg.obj = v;
				msg.arg1 = key;
				mHandler.sendMessageDelayed(msg, 250);
			}
		}
	}

	/**
	 * Creates a fresh single-thread executor that sends CONTINUE at once and then again 200 ms
	 * after each run ends. For example, a button held one second after LONG_ON yields about five
	 * or six CONTINUE calls. The calls run off the main thread.
	 */
	private void startLongPress(final int operationCode) {
		scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				Log.v(TAG, "HomeMainActivity.CTRL_TYPE_CONTINUE");
				mHomeMainActivity.sendNotifyOperateRemocon(
						SEND_NOTIFY_OPERATE_REMOCON_CONTINUE, operationCode);
			}
		}, 0, 200, TimeUnit.MILLISECONDS);
	}

	/**
	 * shutdownNow stops further runs; clearing the field lets later calls and the handler's checks
	 * see that nothing is repeating.
	 */
	private void stopLongPress() {
		if (scheduledExecutor != null) {
			scheduledExecutor.shutdownNow();
			scheduledExecutor = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Each recognised gesture sends a complete ON, CONTINUE, OFF sequence at once on the calling
	 * thread. Unlike buttons, there is no 250 ms delay and no synchronizeFlag check; unmatched
	 * gestures send nothing.
	 */
	@Override
	public void onListener(GestureControlView.Gesture gesture) {
		Log.v(TAG, "GestureManager.gesture:" + gesture);
		switch (gesture) {
		case SCREEN_TOUCH:
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_ON, CMD.CMD_CONTROL_TAP);
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_CONTINUE, CMD.CMD_CONTROL_TAP);
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_OFF, CMD.CMD_CONTROL_TAP);
			break;
		case UP_SLIDE:
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_ON, CMD.CMD_CONTROL_UP_SLIDE);
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_CONTINUE, CMD.CMD_CONTROL_UP_SLIDE);
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_OFF, CMD.CMD_CONTROL_UP_SLIDE);
			break;
		case DOWN_SLIDE:
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_ON, CMD.CMD_CONTROL_DOWN_SLIDE);
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_CONTINUE, CMD.CMD_CONTROL_DOWN_SLIDE);
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_OFF, CMD.CMD_CONTROL_DOWN_SLIDE);
			break;
		case RIGHT_SLIDE:
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_ON, CMD.CMD_CONTROL_RIGHT_SLIDE);
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_CONTINUE, CMD.CMD_CONTROL_RIGHT_SLIDE);
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_OFF, CMD.CMD_CONTROL_RIGHT_SLIDE);
			break;
		case LEFT_SLIDE:
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_ON, CMD.CMD_CONTROL_LEFT_SLIDE);
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_CONTINUE, CMD.CMD_CONTROL_LEFT_SLIDE);
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_OFF, CMD.CMD_CONTROL_LEFT_SLIDE);
			break;
		case UP_CURVE:
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_ON, CMD.CMD_CONTROL_UP_CURVE);
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_CONTINUE, CMD.CMD_CONTROL_UP_CURVE);
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_OFF, CMD.CMD_CONTROL_UP_CURVE);
			break;
		case DOWN_CURVE:
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_ON, CMD.CMD_CONTROL_DOWN_CURVE);
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_CONTINUE, CMD.CMD_CONTROL_DOWN_CURVE);
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_OFF, CMD.CMD_CONTROL_DOWN_CURVE);
			break;
		case RIGHT_CURVE:
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_ON, CMD.CMD_CONTROL_RIGHT_CURVE);
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_CONTINUE, CMD.CMD_CONTROL_RIGHT_CURVE);
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_OFF, CMD.CMD_CONTROL_RIGHT_CURVE);
			break;
		case LEFT_CURVE:
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_ON, CMD.CMD_CONTROL_LEFT_CURVE);
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_CONTINUE, CMD.CMD_CONTROL_LEFT_CURVE);
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_OFF, CMD.CMD_CONTROL_LEFT_CURVE);
			break;
		case TWO_FINGERS_DOWN_SLIDE:
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_ON, CMD.CMD_CONTROL_DOWN_SLIDE_TWO_FINGER);
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_CONTINUE, CMD.CMD_CONTROL_DOWN_SLIDE_TWO_FINGER);
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_OFF, CMD.CMD_CONTROL_DOWN_SLIDE_TWO_FINGER);
			break;
		case TWO_FINGERS_UP_SLIDE:
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_ON, CMD.CMD_CONTROL_UP_SLIDE_TWO_FINGER);
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_CONTINUE, CMD.CMD_CONTROL_UP_SLIDE_TWO_FINGER);
			mHomeMainActivity.sendNotifyOperateRemocon(
					SEND_NOTIFY_OPERATE_REMOCON_OFF, CMD.CMD_CONTROL_UP_SLIDE_TWO_FINGER);
			break;
		default:
			break;
		}
	}

	/**
	 * Walks all slots in order, skipping null entries. A non-null slot 0 sets the source text and
	 * clears the eight message fields before slots 1 to 4 refill them. Example: {"FM", null, "A"}
	 * shows source "FM", an empty field 1 and "A" in field 2.
	 */
	public void setAllNotifyText(NotifyTextInfoBean notifyTextInfo) {
		for (int index = 0; index < notifyTextInfo.getStrings().length; index++) {
			String notifyText = notifyTextInfo.getStrings()[index];
			if (notifyText == null) {
				continue;
			}
			switch (index) {
			case 0:
				mSourceText.setText(notifyText);
				mPassengerOtherText1.setText("");
				mPassengerOtherText2.setText("");
				mPassengerOtherText3.setText("");
				mPassengerOtherText4.setText("");

				mDrvierOtherText1.setText("");
				mDrvierOtherText2.setText("");
				mDrvierOtherText3.setText("");
				mDrvierOtherText4.setText("");
				break;
			case 1:
				mPassengerOtherText1.setText(notifyText);
				mDrvierOtherText1.setText(notifyText);
				break;
			case 2:
				mPassengerOtherText2.setText(notifyText);
				mDrvierOtherText2.setText(notifyText);
				break;
			case 3:
				mPassengerOtherText3.setText(notifyText);
				mDrvierOtherText3.setText(notifyText);
				break;
			case 4:
				mPassengerOtherText4.setText(notifyText);
				mDrvierOtherText4.setText(notifyText);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Updates only the slot named by getPosition; position 0 also clears all message fields. The
	 * strings array must be long enough for that index, or an ArrayIndexOutOfBoundsException is
	 * thrown.
	 */
	public void setNotifyText(NotifyTextInfoBean notifyTextInfo) {
		int index = notifyTextInfo.getPosition();
		switch (index) {
		case 0:
			mSourceText.setText(notifyTextInfo.getStrings()[0]);
			mPassengerOtherText1.setText("");
			mPassengerOtherText2.setText("");
			mPassengerOtherText3.setText("");
			mPassengerOtherText4.setText("");

			mDrvierOtherText1.setText("");
			mDrvierOtherText2.setText("");
			mDrvierOtherText3.setText("");
			mDrvierOtherText4.setText("");
			break;
		case 1:
			mPassengerOtherText1.setText(notifyTextInfo.getStrings()[1]);
			mDrvierOtherText1.setText(notifyTextInfo.getStrings()[1]);
			break;
		case 2:
			mPassengerOtherText2.setText(notifyTextInfo.getStrings()[2]);
			mDrvierOtherText2.setText(notifyTextInfo.getStrings()[2]);
			break;
		case 3:
			mPassengerOtherText3.setText(notifyTextInfo.getStrings()[3]);
			mDrvierOtherText3.setText(notifyTextInfo.getStrings()[3]);
			break;
		case 4:
			mPassengerOtherText4.setText(notifyTextInfo.getStrings()[4]);
			mDrvierOtherText4.setText(notifyTextInfo.getStrings()[4]);
			break;
		default:
			break;
		}
	}

	/**
	 * Watches the system auto-rotate setting so the orientation listener follows it while this
	 * fragment lives.
	 */
	private class RotationObserver extends ContentObserver {
		private ContentResolver mResolver;

		public RotationObserver(Handler handler) {
			super(handler);
			// The resolver is taken at construction, which requires the fragment to be attached to
			// its activity.
			mResolver = getActivity().getContentResolver();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			try {
				int status = Settings.System.getInt(getActivity()
						.getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION);
				if (status == 1) {
					mOrientationEventListenerImpl.enable();
					mOrientationEventListenerImpl.setLastRotation(mRotation);
				} else {
					mOrientationEventListenerImpl.disable();
					mOrientationEventListenerImpl.setLastRotation(mRotation);
				}
			} catch (SettingNotFoundException e) {
				e.printStackTrace();
			}
		}

		public void startObserver() {
			// Passing false watches only this exact setting URI and not any URIs below it.
			mResolver.registerContentObserver(Settings.System
					.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false,
					this);
		}

		/**
		 * Must be paired with startObserver; onDestroy calls it so no callback reaches a destroyed
		 * fragment.
		 */
		public void stopObserver() {
			mResolver.unregisterContentObserver(this);
		}
	}
}
