/*
 * Settings screen built from string resources. Each tap on a row swaps a fragment into the
 * fragment container, and a back button closes the activity. onCreate fills mItemDatas before
 * building the view, because the adapter is created from that list. The back button has a click
 * listener for closing and a touch listener for press feedback.
 */
package hk.com.quanevio.jvcremote.home;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import hk.com.quanevio.jvcremote.R;
import hk.com.quanevio.jvcremote.common.JVCRemoteActivity;
import hk.com.quanevio.jvcremote.home.adapter.SettingAdapter;
import hk.com.quanevio.jvcremote.home.bean.ItemData;
import hk.com.quanevio.jvcremote.home.fragment.AboutFragment;

import java.util.ArrayList;

public class SettingMainActivity extends JVCRemoteActivity implements AdapterView.OnItemClickListener, View.OnClickListener
        , View.OnTouchListener{

    private static final String TAG = "SettingMainActivity";

    private ListView mListview;
    private ImageButton mBackBtn;
    private RelativeLayout mFragmentRoot;

    private SettingAdapter mAdapter;
    private FragmentManager mFragmentManager;

    /**
     * Paired by index with mItemDescribe, so both arrays need the same length; initData reads
     * mItemDescribe at each index of mItemText.
     */
    private int[] mItemText = {R.string.s_about};
    private int[] mItemDescribe = {R.string.s_about_describe};
    private ArrayList<ItemData> mItemDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_main_layout);

        initData();
        initView();

        // Assigned after the view is built; item clicks arrive only after onCreate returns, so
        // showFragment has it by then.
        mFragmentManager = getFragmentManager();
    }

    /**
     * Resolves each resource id to text and builds one ItemData per entry; the item type is not
     * set here.
     */
    public void initData(){
        mItemDatas = new ArrayList<ItemData>();
        for (int i=0; i<mItemText.length; i++){
            ItemData itemData = new ItemData();
            itemData.setmItemText(getString(mItemText[i]));
            itemData.setmItemDescribe(getString(mItemDescribe[i]));
            mItemDatas.add(itemData);
        }
    }

    public void initView(){
        mListview = (ListView) findViewById(R.id.id_setting_list);
        mAdapter = new SettingAdapter(this, mItemDatas);
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(this);

        mBackBtn = (ImageButton) findViewById(R.id.id_setting_back_btn);
        mBackBtn.setOnClickListener(this);
        mBackBtn.setOnTouchListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Position follows the entry order in mItemText, so position 0 is the about entry; other
     * positions do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position){
            case 0:
                showFragment(new AboutFragment());
                break;

        }
    }

    /**
     * Replaces whatever is in the fragment container and records the transaction on the back
     * stack, so Back undoes the replace instead of finishing the activity; the fragment passed in
     * is returned unchanged.
     */
    public Fragment showFragment(Fragment fragment){

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.id_fragment_root, fragment);
        transaction.addToBackStack("");
        transaction.commit();

        return fragment;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId){
            case R.id.id_setting_back_btn:
                finish();
                break;

        }
    }

    /**
     * ACTION_DOWN dims the view to 0.6 alpha with the pressed background; ACTION_UP and
     * ACTION_CANCEL both restore full alpha and the normal background, so an interrupted press
     * does not leave it dimmed; other actions such as ACTION_MOVE change nothing.
     */
    public void setViewBackgound(View v, int event){

        if(MotionEvent.ACTION_DOWN == event){
            v.setAlpha(0.6f);
            v.setBackgroundResource(R.drawable.view_background_pressed_bg);
        }else if(MotionEvent.ACTION_UP == event){
            v.setAlpha(1f);
            v.setBackgroundResource(R.drawable.view_background_bg);
        }else if(MotionEvent.ACTION_CANCEL == event){
            v.setAlpha(1f);
            v.setBackgroundResource(R.drawable.view_background_bg);
        }
    }

    /**
     * Returns false so the event continues to the button's normal handling and onClick still fires
     * after ACTION_UP.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        setViewBackgound(v, event.getAction());

        return false;
    }
}
