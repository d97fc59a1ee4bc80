/*
 * Shows the help list from HelpAdapter with a back button that pops the fragment back stack and so
 * returns to the screen shown before it, which is the About list in the screens test. The host
 * must be a SettingMainActivity, because onAttach casts to it and onTouch passes every touch on
 * the back button, with the event's action, to its setViewBackgound. onTouch returns false, so the
 * touch is not consumed and the button's click listener still fires.
 */
package hk.com.quanevio.jvcremote.home.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import hk.com.quanevio.jvcremote.R;
import hk.com.quanevio.jvcremote.home.SettingMainActivity;
import hk.com.quanevio.jvcremote.home.adapter.HelpAdapter;

public class HelpFragment extends Fragment implements View.OnTouchListener {

    private ListView mListview;
    private ImageButton mBackBtn;
    private HelpAdapter mAdapter;
    private SettingMainActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.help_main_fragment_layout, container, false);

        mListview = (ListView) rootView.findViewById(R.id.id_help_list);
        mAdapter = new HelpAdapter(getActivity());
        mListview.setAdapter(mAdapter);

        mBackBtn = (ImageButton) rootView.findViewById(R.id.id_help_back_btn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getFragmentManager().popBackStack();
            }
        });
        // Both listeners sit on the same button: the touch listener sees each event first, and the
        // click listener then runs on release.
        mBackBtn.setOnTouchListener(this);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (SettingMainActivity) activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mActivity.setViewBackgound(v, event.getAction());
        return false;
    }
}
