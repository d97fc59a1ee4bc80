/*
 * Runs the main screen of a Bluetooth remote-control app. The phone listens on an RFCOMM server
 * socket, and JKPPComm drives the link using this activity as its delegate. onCreate builds the
 * tab bar, starts a background DataThread and registers for adapter on/off broadcasts. Once
 * Bluetooth is on and permissions are granted, it starts JKPPComm. Connect and disconnect
 * callbacks post UI updates to mHandler, and received packets are queued for DataThread, which
 * dispatches them by a two-byte big-endian command word. Outgoing packets use the same word
 * layout, and every connection change is rebroadcast under ACTION_CONNECTION_STATE_CHANGE.
 */
package hk.com.quanevio.jvcremote.home;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvetro.jkpp.Accessory;
import com.renvetro.jkpp.IAccessory;
import com.renvetro.jkpp.IAccessoryListener;
import com.renvetro.jkpp.IJKPPCommDelegate;
import com.renvetro.jkpp.JKPPComm;
import com.renvetro.tools.AppLog;

import hk.com.quanevio.jvcremote.R;
import hk.com.quanevio.jvcremote.common.JVCRemoteActivity;
import hk.com.quanevio.jvcremote.home.bean.DevierBean;
import hk.com.quanevio.jvcremote.home.bean.NotifyTextInfoBean;
import hk.com.quanevio.jvcremote.home.fragment.ConnectionMainFragment;
import hk.com.quanevio.jvcremote.home.fragment.MultiMediaModeFragment;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HomeMainActivity extends JVCRemoteActivity implements View.OnClickListener, IJKPPCommDelegate, View.OnTouchListener {
    /**
     * Single consumer of received packets, created and started once in onCreate before JKPPComm
     * can deliver any data.
     */
    private DataThread mDataThread;
    /**
     * FIFO of raw packets, filled by didReceiveMessage and drained by DataThread; it is created in
     * the DataThread constructor, so it stays null until onCreate has run.
     */
    private LinkedList<byte[]> taskQueue;
    /**
     * Request code for the enable-Bluetooth intent, matched in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 12345;
    /**
     * Only stores the index; nothing on screen changes until changeTableBar is called.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
    /**
     * Tab indices held in currentIndex and switched on in changeTableBar.
     */
    public static final int TABLE_BAR_CONNECTION_INDEX = 0;
    public static final int TABLE_BAR_MODE_INDEX = 1;
    public static final int TABLE_BAR_PREFERENCE_INDEX = 2;
    /**
     * Pairing and connection codes stored in mConnectionState; this class itself assigns only
     * DISCONNECTED and CONNECTED, while setmConnectionState can store any of them.
     */
    public static final int BT_CONNECTION_UNPAIRED = 0;//未配对
    public static final int BT_CONNECTION_PAIRING = 1;//已配对,正在配对
    public static final int BT_CONNECTION_PAIRED = 2;//已配对

    public static final int BT_CONNECTION_DISCONNECTED = 3;//未连接(與"已配错但是没有连接一样" 则返回未配错"
    public static final int BT_CONNECTION_CONNECTING = 4;//正在连接
    public static final int BT_CONNECTION_CONNECTED = 5;//已连接
    /*
     * index of current tableBar selected.
     */
    private int currentIndex = TABLE_BAR_MODE_INDEX;
    /**
     * Cached fragments: changeTableBar creates each one only while its field is null.
     */
    private FragmentManager mFragmentManager;
    private MultiMediaModeFragment mMultiMediaModeFragment;
    private ConnectionMainFragment mConnectionFragment;
    private GestureDetector mGestureDetector;

    private ImageView mConnectionImage;
    private TextView mConnectionText;
    private ImageView mModeImage;
    private TextView mModeText;
    private ImageView mPreferenceImage;

    private RelativeLayout mRootLayout;
    private LinearLayout mPopupLayout;
    private LinearLayout mFragmentLayout;
    private LinearLayout mConnectionLayout;
    private LinearLayout mModeLayout;
    private LinearLayout mPreferenceLayout;
    private static final String TAG = "HomeMainActivity";

    /**
     * Request code for the runtime Bluetooth permission request, matched in
     * onRequestPermissionsResult.
     */
    private int REQUEST_CODE_REQUEST_PERMISSIONS = 1001;

    private int mCurMode = 0;//当前显示的模式 0:drive ,1:passenger
    private int mConnectionState = BT_CONNECTION_DISCONNECTED;//当前的连接状态,0:未配对 1:已配对,正在配对 2:已配对 3:未连接(與"已配错但是没有连接一样" 则返回未配错" 4:正在连接 5:已连接
    /**
     * Text-notification state built by onReceiveNotifyText: a position 0 packet creates a new bean
     * and a five-slot array, and positions 1 to 4 fill slots of that same array.
     */
    private NotifyTextInfoBean mInfoBean = null;
    private String[] infoArray = null;
    private DevierBean mDevierBean;//需要连接的蓝牙设备
    /**
     * Broadcast action sent by setConnectionState; its boolean extra uses this same string as the
     * key and is true when connected.
     */
    public static final String ACTION_CONNECTION_STATE_CHANGE = "hk.com.quanevio.jvcremote.ACTION_CONNECTION_STATE_CHANGE";

    /**
     * Constructed with the activity on the main thread, so posted runnables and messages run on
     * the UI thread. WHAT_NOTIFY_TEXT_INFO pushes the current mInfoBean field, not msg.obj, into
     * the mode fragment when it exists.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == WHAT_NOTIFY_TEXT_INFO){
                if(mMultiMediaModeFragment != null){
                    mMultiMediaModeFragment.setNotifyText(mInfoBean);
                }
            }
        }
    };
    public static final int WHAT_NOTIFY_TEXT_INFO = 0;//回调格式化之后的数据信息

    /**
     * Reacts only to the final on and off states; turning-on and turning-off states are ignored. A
     * missing extra defaults to 0, which matches neither branch. On STATE_OFF it stops JKPPComm
     * and shows the disconnected UI. On STATE_ON it reattaches this delegate and restarts
     * JKPPComm.
     */
    private BroadcastReceiver broadcastReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (state == BluetoothAdapter.STATE_OFF) {
                    Log.v(TAG, "BT TURNED OFF");
                    mJkppComm.stop();
                    setConnectionState(false);
                    mConnectionState = BT_CONNECTION_DISCONNECTED;
                }
                if (state == BluetoothAdapter.STATE_ON) {
                    Log.v(TAG, "BT TURNED ON");
                    mJkppComm.setDeleage(HomeMainActivity.this);
                    mJkppComm.start();//蓝牙处于开启状态才能调用这个启动连接
                }
            }
        }
    };

    public static final int CTRL_TYPE_OFF = 0;
    public static final int CTRL_TYPE_ON = 1;
    public static final int CTRL_TYPE_CONTINUE = 2;

    /**
     * Server-side source of connections for JKPPComm. init opens an RFCOMM listening socket under
     * a fixed service record. listen blocks for one client and wraps its streams in an Accessory,
     * and cancelListen closes the listening socket. The listening socket is released after one
     * accept or failure, so init has to run again before the next listen.
     */
    private IAccessoryListener mAccessoryListener = new IAccessoryListener() {
        private final UUID SPP_SERVICEID = UUID.fromString("f1c36a8c-612c-11e7-907b-a6006ad3dba0");
        private final String NAME = "jvcremotes";
        private BluetoothServerSocket mServerSocket = null;

        // The getter and setter are synchronized, so a socket replaced from one thread is seen by
        // a call on another.
        private synchronized BluetoothServerSocket getServerSocket() {
            return mServerSocket;
        }

        // Swaps in the new reference and returns the previous one, so the caller can close it
        // outside the lock.
        private synchronized BluetoothServerSocket setServerSocket(BluetoothServerSocket serverSocket) {
            BluetoothServerSocket oldServerSocket = mServerSocket;
            mServerSocket = serverSocket;
            return oldServerSocket;
        }

        // Closing the old socket makes a pending accept() on it throw, which is how cancelListen
        // and the finally block end a blocked listen. Errors from close are ignored.
        private void updateServerSocket(BluetoothServerSocket serverSocket) {
            BluetoothServerSocket oldServerSocket = setServerSocket(serverSocket);

            if (oldServerSocket != null) {
                try {
                    oldServerSocket.close();
                }
                catch(IOException e) {
                }
            }
        }

        @Override
        public void init() throws IOException {
            // Any socket left from an earlier init is closed before the new one replaces it.
            updateServerSocket(BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(NAME, SPP_SERVICEID));
        }

        @Override
        public IAccessory listen() throws IOException {
            try {
                BluetoothServerSocket serverSocket = getServerSocket();

                if (serverSocket != null) {
                    // Blocks until a client connects or the server socket is closed.
                    BluetoothSocket socket = serverSocket.accept();
                    // Stops listening right after the first client, so one init yields at most one
                    // accessory.
                    updateServerSocket(null);
                    BluetoothDevice device = socket.getRemoteDevice();
                    // Wraps the client socket's streams. The device name, address, class and bond
                    // state go into the accessory's property map under the keys
                    // accessoryDidConnect looks for.
                    Accessory accessory = new Accessory(socket.getInputStream(), new BufferedOutputStream(socket.getOutputStream()));
                    Map<String, Object> m_map = accessory.getProperties();
                    m_map.put("Name", device.getName());
                    m_map.put("Address", device.getAddress());
                    m_map.put("BluetoothClass", device.getBluetoothClass());
                    m_map.put("BondState", device.getBondState() );

                    return accessory;
                }
                else {
                    // Reached when listen runs with no init before it, or after cancelListen or a
                    // previous listen has cleared the socket.
                    throw new IOException("Connection Listener Init Error");
                }
            }
            finally {
                // Runs on every exit path, so the listening socket is released whether accept
                // succeeded, threw or was interrupted.
                updateServerSocket(null);
            }
        }

        @Override
        public void cancelListen() {
            // Clears and closes the listening socket, making a blocked accept in listen throw.
            updateServerSocket(null);
        }
    };

    /**
     * Declaration order matters here: mAccessoryListener is initialized above, so it is non-null
     * when JKPPComm is constructed.
     */
    private JKPPComm mJkppComm = new JKPPComm(mAccessoryListener);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views and DataThread exist before JKPPComm can call back. The receiver is registered
        // before the Bluetooth check, so a later STATE_ON broadcast still starts JKPPComm when
        // this method returns early.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home);
        initView();
        mDataThread = new DataThread();
        mDataThread.start();
        Log.v(TAG, "onCreate");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(broadcastReceiver, intentFilter);

        // When there is no adapter or it is off, the user is asked to enable it if BLUETOOTH_CONNECT
        // is already granted; else the permissions are requested first, and a grant asks to enable
        // it. The method then returns without setting AppLog or starting JKPPComm.
        if (!isBluetoothAvailble()){
            Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(enableBT, REQUEST_ENABLE_BLUETOOTH);
            } else {
                requestPermission();
            }
            return;
        }

        // Routes the library's AppLog output to android.util.Log. The Throwable variants append
        // only the exception message, not its stack trace, and every method returns 0.
        AppLog.setImplement(
                new AppLog.IImplement() {
                    @Override
                    public int e( String strPrefix, String strMessage ) {Log.e( strPrefix, strMessage ); return 0;}
                    @Override
                    public int w( String strPrefix, String strMessage ) {Log.w( strPrefix, strMessage ); return 0;}
                    @Override
                    public int i( String strPrefix, String strMessage ) {Log.i( strPrefix, strMessage ); return 0;}
                    @Override
                    public int d( String strPrefix, String strMessage ) {Log.d( strPrefix, strMessage ); return 0;}
                    @Override
                    public int v( String strPrefix, String strMessage ) {Log.v( strPrefix, strMessage ); return 0;}
                    @Override
                    public int e( String strPrefix, String strMessage, Throwable throwable ) {Log.e( strPrefix, strMessage + "ERROR:"+throwable.getMessage() ); return 0;}
                    @Override
                    public int w( String strPrefix, String strMessage, Throwable throwable ) {Log.w( strPrefix, strMessage + "ERROR:"+throwable.getMessage() ); return 0;}
                    @Override
                    public int i( String strPrefix, String strMessage, Throwable throwable ) {Log.i( strPrefix, strMessage + "ERROR:"+throwable.getMessage() ); return 0;}
                    @Override
                    public int d( String strPrefix, String strMessage, Throwable throwable ) {Log.d( strPrefix, strMessage + "ERROR:"+throwable.getMessage() ); return 0;}
                    @Override
                    public int v( String strPrefix, String strMessage, Throwable throwable ) {Log.v( strPrefix, strMessage + "ERROR:"+throwable.getMessage() ); return 0;}
                } );

        // The delegate has to be set before start so that connect, disconnect and data callbacks
        // reach this activity. When permissions are missing, start waits for
        // onRequestPermissionsResult.
        mJkppComm.setDeleage(this);
        if (requestPermission()) {
            mJkppComm.start();
        }

    }

    /**
     * Returns true when JKPPComm may start right away. On API 31 (S) and later, all of
     * BLUETOOTH_CONNECT, ADVERTISE and SCAN must be granted; if any one is missing, all three are
     * requested and the method returns false. Below S it returns true without checking anything.
     */
    private boolean requestPermission() {
        List<String> permissionList = new ArrayList<>();
        boolean request;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            request = (checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
                    && (checkSelfPermission(Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED)
                    && (checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED);
            if (!request) {
                permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
                permissionList.add(Manifest.permission.BLUETOOTH_ADVERTISE);
                permissionList.add(Manifest.permission.BLUETOOTH_SCAN);
            }

            if (permissionList.size() != 0) {
                requestPermissions(permissionList.toArray(new String[0]), REQUEST_CODE_REQUEST_PERMISSIONS);
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only grantResults[0], which belongs to BLUETOOTH_CONNECT as the first permission
        // requested, decides whether JKPPComm starts, or, with Bluetooth off, whether the user is
        // asked to enable it. An empty result array starts nothing.
        if (requestCode == REQUEST_CODE_REQUEST_PERMISSIONS) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isBluetoothAvailble()) {
                        mJkppComm.start();
                    } else {
                        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
                    }
                }
            }
        }
    }

    public void initView() {
        // Click and touch listeners are attached to the connection, mode and preference tabs.
        // Because currentIndex starts at the mode tab, changeTableBar shows a new
        // MultiMediaModeFragment. Icons are sized to getScreenMin() / 8; a value of 1080
        // gives 135 by 135. setConnectionState(false) then sends a first disconnected broadcast.
        mRootLayout = (RelativeLayout) findViewById(R.id.id_root_layout);
        mPopupLayout = (LinearLayout) findViewById(R.id.id_home_popup_main_layout);
        mFragmentLayout = (LinearLayout) findViewById(R.id.id_fragment_layout);
        mConnectionLayout = (LinearLayout) findViewById(R.id.id_home_popup_connection_layout);
        mConnectionLayout.setOnClickListener(this);
        mConnectionLayout.setOnTouchListener(this);
        mConnectionImage = (ImageView) findViewById(R.id.id_main_connect_image);
        mConnectionText = (TextView) findViewById(R.id.id_home_popup_connection_text);
        mModeLayout = (LinearLayout) findViewById(R.id.id_home_popup_mode_layout);
        mModeImage = (ImageView) findViewById(R.id.id_main_mode_image);
        mModeLayout.setOnClickListener(this);
        mModeLayout.setOnTouchListener(this);
        mModeText = (TextView) findViewById(R.id.id_home_popup_mode_text);
        mPreferenceLayout = (LinearLayout) findViewById(R.id.id_home_popup_preference_layout);
        mPreferenceImage = (ImageView) findViewById(R.id.id_main_preference_image);
        mPreferenceLayout.setOnClickListener(this);
        mPreferenceLayout.setOnTouchListener(this);
        mFragmentManager = getFragmentManager();
        changeTableBar();
        setIconParams(getScreenMin() / 8, getScreenMin() / 8);
        setConnectionState(false);
    }

    public Fragment showFragment(Fragment fragment){
        // Replaces whatever id_fragment_layout holds and returns the same instance so the caller
        // can cache it. commitAllowingStateLoss lets the change go through even after state has
        // been saved, though the change can be lost if the activity is restored.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.id_fragment_layout, fragment);
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    /**
     * 设置显示的图标
     * @param width
     * @param height
     */
    public void setIconParams(int width, int height){
        // Each icon gets its own LayoutParams instance. The preference icon is centred on both
        // axes; the other two are centred horizontally only.
        LinearLayout.LayoutParams con_param = new LinearLayout.LayoutParams(width, height);
        con_param.gravity = Gravity.CENTER_HORIZONTAL;
        mConnectionImage.setLayoutParams(con_param);
        LinearLayout.LayoutParams mod_param = new LinearLayout.LayoutParams(width, height);
        mod_param.gravity = Gravity.CENTER_HORIZONTAL;
        mModeImage.setLayoutParams(mod_param);
        LinearLayout.LayoutParams pre_param = new LinearLayout.LayoutParams(width, height);
        pre_param.gravity = Gravity.CENTER;
        mPreferenceImage.setLayoutParams(pre_param);
    }

    @Override
    public void onClick(View v) {
        // All branches go through changeTableBar. Tapping the mode tab while its fragment already
        // exists toggles the mode instead of reloading the fragment. The preference tab opens
        // SettingMainActivity and leaves the fragment in place.
        int id = v.getId();
        if (id == R.id.id_home_popup_connection_layout) {
            currentIndex = TABLE_BAR_CONNECTION_INDEX;
            changeTableBar();
        } else if (id == R.id.id_home_popup_mode_layout) {
            currentIndex = TABLE_BAR_MODE_INDEX;
            changeTableBar();
        } else if (id == R.id.id_home_popup_preference_layout) {
            currentIndex = TABLE_BAR_PREFERENCE_INDEX;
            changeTableBar();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch is not consumed and the click listener still fires after
        // ACTION_UP; the branches only change the pressed look.
        int id = v.getId();
        if (id == R.id.id_home_popup_connection_layout) {
            shortPress(v, event.getAction());
        } else if (id == R.id.id_home_popup_mode_layout) {
            shortPress(v, event.getAction());
        } else if (id == R.id.id_home_popup_preference_layout) {
            shortPress(v, event.getAction());
        }
        return false;
    }

    /**
     * 根据触摸动作设置tablebar的背景
     * @param view
     * @param actionId
     */
    public void setViewBackgound(View view, int actionId){
        // ACTION_MOVE (2) and any other action leave the alpha and background as they are.
        if(actionId == MotionEvent.ACTION_DOWN){
            view.setAlpha(0.6f);
            view.setBackgroundResource(R.drawable.view_background_pressed_bg);
        }else if (MotionEvent.ACTION_UP == actionId){
            view.setAlpha(1.0f);
            view.setBackgroundResource(R.drawable.view_background_bg);
        }else if (MotionEvent.ACTION_CANCEL == actionId){
            view.setAlpha(1.0f);
            view.setBackgroundResource(R.drawable.view_background_bg);
        }
    }

    public void shortPress(View v, int actionId){
        setViewBackgound(v, actionId);
    }


    /**
     * when connection state was changed, we need to change ui, 1) 可选模式,连接/断开, 2) sending broadcast
     * @param state
     */
    public void setConnectionState(boolean state){
        // Connecting makes the mode tab fully opaque and clickable. Disconnecting dims it,
        // disables it and resets mCurMode to 0, so the label falls back to driver mode. This
        // touches views, so the JKPPComm callbacks reach it through mHandler. The broadcast goes
        // out on every call, even when the state has not changed.
        if(state == true){
            mModeLayout.setAlpha(1.0f);
            mModeLayout.setClickable(true);
            mConnectionLayout.setAlpha(1.0f);
            mConnectionText.setText(R.string.s_connected);
            mConnectionState = BT_CONNECTION_CONNECTED;
        }else{
            mModeLayout.setAlpha(0.6f);
            mModeLayout.setClickable(false);
            mConnectionLayout.setAlpha(0.6f);
            mConnectionText.setText(R.string.s_disconnect);
            mConnectionState = BT_CONNECTION_DISCONNECTED;
            mCurMode = MultiMediaModeFragment.DRVIER_MODE;
        }
        setModeText(mCurMode);
        //发送广播
        Intent localIntent = new Intent();
        localIntent.setAction(ACTION_CONNECTION_STATE_CHANGE);
        localIntent.putExtra(ACTION_CONNECTION_STATE_CHANGE, state);
        sendBroadcast(localIntent);
    }

    public void changeTableBar(){
        // A non-null cached field skips showFragment, so a tab is shown again only after its field
        // is reset through the NULL setters. A second selection of the mode tab calls changeMode
        // on the existing fragment and stores the mode it returns.
        switch (currentIndex){
            case TABLE_BAR_CONNECTION_INDEX:
                if(mConnectionFragment == null){
                    mConnectionFragment = (ConnectionMainFragment) showFragment(new ConnectionMainFragment());
                }
                break;
            case TABLE_BAR_MODE_INDEX:
                if(mMultiMediaModeFragment == null){
                    mMultiMediaModeFragment = (MultiMediaModeFragment) showFragment(new MultiMediaModeFragment());
                }else {
                    if(mMultiMediaModeFragment != null){
                        int curMode = mMultiMediaModeFragment.changeMode();
                        setModeText(curMode);
                        mCurMode = curMode;
                    }
                }
                break;
            case TABLE_BAR_PREFERENCE_INDEX:
                Intent intent = new Intent(HomeMainActivity.this, SettingMainActivity.class);
                startActivity(intent);
                break;
        }
    }

    public void setModeText(int type){
        // Any value other than DRVIER_MODE shows passenger mode.
        if(type == MultiMediaModeFragment.DRVIER_MODE){
            mModeText.setText(R.string.s_driver_mode);
        }else{
            mModeText.setText(R.string.s_passenger_mode);
        }
    }

    public int getmCurMode(){
        return mCurMode;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called only when the activity handles the change itself instead of being recreated. Icon
        // sizes are refreshed only while the mode tab is current.
        super.onConfigurationChanged(newConfig);
        if(currentIndex == TABLE_BAR_MODE_INDEX){
            rotateScreen(newConfig.orientation);
        }
    }

    public void rotateScreen(int orientation){
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            setIconParams(getScreenMin() / 8, getScreenMin() / 8);
        }else{
            setIconParams(getScreenMin() / 8, getScreenMin() / 8);
        }
    }

    /**
     * Clearing a cached fragment makes the next changeTableBar for that tab create and show a new
     * instance.
     */
    public void setMultMediaModeFragmentNULL(){
        this.mMultiMediaModeFragment = null;
    }

    public void setConnectionFragmentNULL(){
        this.mConnectionFragment = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.v(TAG, "onRestart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v(TAG, "onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause");
    }

    @Override
    protected void onDestroy() {
        // Stops JKPPComm and DataThread and unregisters the receiver. The receiver is registered on
        // every path through onCreate, including the early return, so it is always registered here.
        super.onDestroy();
        Log.v(TAG, "onDestroy");
        mJkppComm.stop();
        mDataThread.isRunning = false;
        mDataThread.interrupt();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * False when the device has no adapter or the adapter is turned off.
     */
    private boolean isBluetoothAvailble(){
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return false;
        if (!adapter.isEnabled()) return false;
        return true;
    }

    @Override
    public void accessoryDidConnect(JKPPComm jkppComm, Map<String, Object> m_map) {
        Log.v(TAG, "---accessoryDidConnect");
        //连接上之后,发送32769信号
        mConnectionState = BT_CONNECTION_CONNECTED;
        mDevierBean = null;
        if(m_map != null){
            mDevierBean = new DevierBean();
            for (String key : m_map.keySet()) {
                Log.v(TAG,key + " : " + m_map.get(key) + "\n");
                if(key.equals("Name")){
                    mDevierBean.setName((String) m_map.get(key));
                }
                if(key.equals("Address")){
                    mDevierBean.setAddress(m_map.get(key).toString());
                }
                if(key.equals("BluetoothClass")){
                    mDevierBean.setId(String.valueOf(m_map.get(key)));
                }
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mJkppComm.sendMessage(wordToByteArray(0x8001));
                setConnectionState(true);
            }
        });
    }

    public int getmConnectionState() {
        return mConnectionState;
    }

    /**
     * Stores any code, including ones this class never assigns itself; the next setConnectionState
     * call overwrites it.
     */
    public void setmConnectionState(int mConnectionState) {
        this.mConnectionState = mConnectionState;
    }

    @Override
    public void accessoryDidDisconnect(JKPPComm jkppComm, Map<String, Object> m_map) {
        Log.v(TAG, "---accessoryDidDisconnect");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setConnectionState(false);
                mConnectionState = BT_CONNECTION_DISCONNECTED;
            }
        });
    }

    @Override
    public void didReceiveMessage(JKPPComm jkppComm, byte[] data) {
        Log.v(TAG, "didReceiveMessage");
        mDataThread.addLastData(data);
    }

    @Override
    public void didFailWithErrorType(JKPPComm jkppComm, IJKPPCommDelegate.TransportErrorType type, Exception error) {
        // Only connection-type errors show the warning dialog. Other types and the exception
        // itself are ignored. This runs on JKPPComm's thread, so the dialog is built through
        // mHandler on the main thread.
        if((type != null) && (type == IJKPPCommDelegate.TransportErrorType.TypeConnect)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showWarningDialog();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode){
            case REQUEST_ENABLE_BLUETOOTH:
                isBluetoothAvailble();
                break;

        }
    }
    /**
     * Waits on its own monitor while taskQueue is empty, then takes packets in arrival order. Each
     * packet is dispatched by the big-endian word in its first two bytes: 2 closes the JKPPComm
     * session, 17 decodes a text notification, and any other ID is only logged. An exception from
     * a handler is printed and the loop goes on.
     */
    class DataThread extends Thread {

        private byte[] currentData;
        private boolean isRunning = true;

        /**
         * taskQueue belongs to the activity, so this constructor must run before didReceiveMessage
         * can queue anything.
         */
        public DataThread() {
            if (taskQueue == null) {
                taskQueue = new LinkedList<>();
            }
        }

        /**
         * Appends and notifies under the thread's own monitor, which guards taskQueue, to wake run()
         * if it is waiting.
         */
        private void addLastData(byte[] bytes){
            synchronized (this) {
                taskQueue.addLast(bytes);
                this.notify();
            }
        }

        @Override
        public void run() {
            while (isRunning) {
                try {
                    synchronized (this) {
                        if (taskQueue.size() == 0) {
                            this.wait();
                            // After waking, the loop checks the queue size again instead of assuming
                            // data arrived.
                            continue;
                        }
                        currentData = taskQueue.pollFirst();
                    }
                    if(currentData == null || currentData.length < 2){
                        continue;
                    }else{
                        // For example, first bytes 0x00 0x11 give 17 and go to
                        // onReceiveNotifyText.
                        int cmdID = byteArrayToWord(currentData);
                        Log.v(TAG, "cmdId:"+cmdID);
                        if(cmdID == 2){
                            onReceiveCmdDisconnect(currentData);
                        }else if(cmdID == 17){
                            onReceiveNotifyText(currentData);
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The packet's content is ignored; command 2 always ends the current session.
     */
    private void onReceiveCmdDisconnect(byte[] data){
        mJkppComm.closeSession();
    }


    /**
     * Builds a fixed 9-byte packet. It holds the command word 0x8021, then the length word 5 for
     * the bytes after the first four, then packet ID word 1, one control-type byte, and remoconItem
     * as a big-endian word. Only the low 8 bits of ctrlType and the low 16 bits of remoconItem are
     * sent. For example, CTRL_TYPE_ON with item 300 gives 80 21 00 05 00 01 01 01 2c.
     */
    public void sendNotifyOperateRemocon(int ctrlType, int remoconItem){
        byte[] pckId = wordToByteArray(0x0001);
        byte[] remocon = wordToByteArray(remoconItem);
        byte[] sendBuf = new byte[9];
        sendBuf[0] = wordToByteArray(0x8021)[0];//Command ID
        sendBuf[1] = wordToByteArray(0x8021)[1];//Command ID
        sendBuf[2] = 0;//Length
        sendBuf[3] = 5;//Length
        sendBuf[4] = pckId[0];//Packet ID
        sendBuf[5] = pckId[1];//Packet ID
        sendBuf[6] = (byte) ctrlType;//Control type
        sendBuf[7] = remocon[0];//Remocon item no.
        sendBuf[8] = remocon[1];//Remocon item no.

        mJkppComm.sendMessage(sendBuf);
        Log.v(TAG, "sendNotifyOperateRemocon:"+toHex(sendBuf,sendBuf.length));
    }

    /**
     * 回调格式化之后的数据信息
     * @param data
     */
    public void onReceiveNotifyText(byte[] data){
        // Layout read here: a length word at bytes 6 and 7, the UTF-8 text from offset 8, then the
        // slot position and font in the last two bytes. For example, a 12-byte packet with length
        // 2 takes its text from bytes 8 and 9, its position from byte 10 and its font from byte
        // 11.
        if(data == null || data.length < 8){
            return;
        }
        int length = byteArrayToInt(data[6],data[7]);
        if(length > data.length - 8){
            return;
        }
        // The position byte is signed, and values outside 0 to 4 are dropped. Positions 1 to 4 are
        // also dropped until a position 0 packet has created mInfoBean and infoArray.
        int position = data[data.length - 2];
        if(position < 0 || position >= 5){
            return;
        }
        if(position != 0 && (mInfoBean == null || infoArray == null || position >= infoArray.length)){
            return;
        }
        byte[] stringByte = new byte[length];
        System.arraycopy(data, 8, stringByte, 0, length);
        try {
            NotifyTextInfoBean infoBean;
            // Position 0 starts a fresh bean and a fresh five-slot array and discards earlier
            // slots. Other positions write into the current array, so text builds up over several
            // packets.
            if(data[data.length - 2] == 0){
                infoBean = new NotifyTextInfoBean();
                infoArray = new String[5];
                infoArray[0] = new String(stringByte, "UTF-8");
                mInfoBean = infoBean;
            }else{
                infoBean = mInfoBean;
                infoArray[data[data.length - 2]] = new String(stringByte, "UTF-8");
            }

            infoBean.setStrings(infoArray);
            infoBean.setPosition(data[data.length - 2]);
            infoBean.setFont(data[data.length - 1]);
            // mHandler runs on the main thread and shows mInfoBean, not message.obj.
            Message message = new Message();
            message.what = WHAT_NOTIFY_TEXT_INFO;
            message.obj = infoBean;
            mHandler.sendMessage(message);
            String nameString = new String(stringByte, "UTF-8");
            Log.v(TAG, "onReceiveNotifyText:"+toHex(data,data.length) + "," + nameString );
            Log.v(TAG, "onReceiveNotifyText_stringByte:"+ toHex(stringByte, stringByte.length));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Big-endian low 16 bits: 0x8021 gives {0x80, 0x21}, and any higher bits are dropped.
     */
    private byte[] wordToByteArray(int word){
        byte[] returnArray = new byte[2];
        returnArray[0] = (byte) ((word >> 8) & (0xFF));
        returnArray[1] = (byte) ((word) & (0xFF));
        return returnArray;
    }

    /**
     * Combines the two bytes big-endian as unsigned: 0x01 and 0x2C give 300. The result runs from
     * 0 to 65535 and is never negative.
     */
    private int byteArrayToInt(byte b1, byte b2){
        int n = 0;
        n += b1 & 0xFF;
        n <<= (1 * 8);
        n += b2 & 0xFF;
        return n;
    }

    /**
     * Same result as byteArrayToInt(data[0], data[1]); the caller must make sure there are at
     * least two bytes.
     */
    private int byteArrayToWord(byte[] data){
        return (data[0] & 0xFF) << 8 | data[1] & 0xFF;
    }

    /**
     * Lowercase hex separated by spaces, without zero padding: {0x80, 0x05} gives "80 5 ". length
     * must not exceed model.length.
     */
    public static String toHex(byte[] model, int length) {
        String result = "";
        for (int i = 0; i < length; i++)
            result += byteToHex(model[i]) + " ";
        return result;
    }

    private static String byteToHex(byte data) {
        return Integer.toHexString(data & 0xFF);
    }

    public NotifyTextInfoBean getmInfoBean() {
        return mInfoBean;
    }

    public DevierBean getmDevierBean() {
        return mDevierBean;
    }

    public void setmDevierBean(DevierBean mDevierBean) {
        this.mDevierBean = mDevierBean;
    }

    private AlertDialog mWarningDialog;

    private void showWarningDialog() {
        // Shows at most one dialog: mWarningDialog stays non-null until OK dismisses it, so
        // repeated connect errors don't stack. The content and size are set after show(), so they
        // replace the layout the dialog installs when shown. Size is 5/6 by 3/5 of getScreenMin();
        // 1080 gives 900 by 648. Because the dialog can't be cancelled, OK is the only way to
        // close it.
        if(mWarningDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View root = inflater.inflate(R.layout.warning_dialog_layout, null);
            mWarningDialog = new AlertDialog.Builder(this, R.style.new_dialog).create();

            mWarningDialog.setCancelable(false);
            mWarningDialog.show();

            Window window = mWarningDialog.getWindow();
            window.setContentView(root);

            WindowManager.LayoutParams params = window.getAttributes();

            window.setGravity(Gravity.CENTER);
            params.width = getScreenMin() * 5 / 6;
            params.height = getScreenMin() * 3 / 5;

            window.setAttributes(params);

            Button btn = (Button) root.findViewById(R.id.ok_btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWarningDialog.dismiss();
                    mWarningDialog = null;
                }
            });
        }
    }


}
