/*
 * Shows the About screen as a list of four rows built from string resources, with the last row
 * showing the app's version name. Tapping the first two rows opens SettingItemFragment with the
 * row index as its "position" argument, and the third opens HelpFragment. Each opened screen
 * replaces the activity's fragment container and is added to the back stack, so popping the stack
 * returns to this list. Touches on the back button are passed to the host SettingMainActivity,
 * which sets the button's background for the touch action.
 */
package hk.com.quanevio.jvcremote.home.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import hk.com.quanevio.jvcremote.R;
import hk.com.quanevio.jvcremote.home.SettingMainActivity;
import hk.com.quanevio.jvcremote.home.adapter.SettingAdapter;
import hk.com.quanevio.jvcremote.home.bean.ItemData;

import java.util.ArrayList;

public class AboutFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnTouchListener {

    private ListView mListview;
    private ImageButton mBackBtn;
    private SettingAdapter mAdapter;
    private SettingMainActivity mActivity;

    private ArrayList<ItemData> mItemDatas;

    /**
     * Row titles in display order; the version row sits at index 3, which initData relies on to
     * give it type 1 and the version text.
     */
    private int[] mItemText = new int[]{R.string.s_legal_agreement, R.string.s_open_source_licenses, R.string.s_help, R.string.s_application_version};
    /**
     * Only two descriptions exist; initData maps them to rows 0 and 2 by index.
     */
    private int[] mItemDescribe = new int[]{R.string.s_legal_agreement_describe, R.string.s_help_describe};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.about_fragment_layout, container, false);

        // initData must run first because initView hands mItemDatas to the adapter.
        initData();
        initView(rootView);
        return rootView;
    }

    public void initData() {
        mItemDatas = new ArrayList<>();
        for (int i = 0; i < mItemText.length; i++) {
            ItemData data = new ItemData();
            data.setmItemText(getString(mItemText[i]));
            data.setmType(0);
            // Row 1 gets no description, so its describe text stays null.
            if (i == 0) {
                data.setmItemDescribe(getString(mItemDescribe[0]));
            } else if (i == 2) {
                data.setmItemDescribe(getString(mItemDescribe[1]));
            } else if (i == 3) {//version item
                data.setmType(1);
                data.setmItemDescribe("Ver: " + getVersion());
            }

            mItemDatas.add(data);
        }
    }


    private void initView(View view) {

        mListview = (ListView) view.findViewById(R.id.id_about_list);
        mAdapter = new SettingAdapter(getActivity(), mItemDatas);
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(this);

        mBackBtn = (ImageButton) view.findViewById(R.id.id_about_back_btn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the top entry of the activity's fragment back stack.
                getActivity().getFragmentManager().popBackStack();
            }
        });
        // onTouch returns false, so the touch is not consumed and the click listener above still
        // fires.
        mBackBtn.setOnTouchListener(this);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a SettingMainActivity, or this cast throws ClassCastException; onTouch
        // uses the stored reference.
        mActivity = (SettingMainActivity) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Built before the switch, but shown only for rows 0 and 1; row 3, the version row,
        // matches no case and opens nothing.
        SettingItemFragment fragment = new SettingItemFragment();
        switch (position) {
            case 0:
                Bundle bundle = new Bundle();
                // SettingItemFragment reads this key to choose its text: 0 shows the legal
                // agreement, 1 the licenses.
                bundle.putInt("position", position);
                fragment.setArguments(bundle);
                showFragment(fragment);
                break;
            case 1://Open Source Licenses
                Bundle bundle1 = new Bundle();
                bundle1.putInt("position", position);
                fragment.setArguments(bundle1);
                showFragment(fragment);
                break;
            case 2:
                showFragment(new HelpFragment());
                break;
        }
    }

    /**
     * Returns the installed package's versionName, or null if the lookup fails, which the row then
     * shows as "Ver: null".
     */
    public String getVersion() {
        String version = null;
        PackageManager manager = getActivity().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public Fragment showFragment(Fragment fragment) {
        FragmentManager fm = getActivity().getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // The container id is looked up in the activity's view hierarchy, so the new fragment
        // takes the place of whatever is shown there.
        fragmentTransaction.replace(R.id.id_fragment_root, fragment);
        // Adding to the back stack lets popBackStack in the opened screen bring this list back.
        fragmentTransaction.addToBackStack("");
        // Commits even after the activity has saved its state, accepting that the transaction can
        // be lost if the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hands the raw action code to the activity, which updates the button background for press
        // and release.
        mActivity.setViewBackgound(v, event.getAction());
        return false;
    }
}
