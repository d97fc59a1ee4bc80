/*
 * Shows a text page whose title and body come from the "position" argument: 0 gives the legal
 * agreement, any other value the open-source licenses. Its OK button pops the activity's fragment
 * back stack to leave the page.
 */
package hk.com.quanevio.jvcremote.home.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.quanevio.jvcremote.R;

public class SettingItemFragment extends Fragment {

    private TextView mTextView;
    private RelativeLayout mOkBtn;
    private TextView mTitleText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting_item_main_layout, container, false);
        initView(rootView);
        return rootView;
    }

    public void initView(View view) {
        mTextView = (TextView) view.findViewById(R.id.id_setting_text);
        mTitleText = (TextView) view.findViewById(R.id.id_setting_title_text);
        mOkBtn = (RelativeLayout) view.findViewById(R.id.id_setting_btn);

        // With no arguments the texts keep whatever the layout defines; a bundle without the key
        // reads as 0 and so shows the legal agreement.
        Bundle bundle = getArguments();
        if (bundle != null) {
            int position = bundle.getInt("position");
            if (position == 0) {
                mTextView.setText(R.string.s_legal_agreement_1);
                mTitleText.setText(R.string.s_legal_agreement);
            } else {
                mTextView.setText(R.string.s_open_source_licenses_1);
                mTitleText.setText(R.string.s_open_source_licenses);
            }
        }
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Popping returns to the screen that added this page to the back stack, such as
                // the About list.
                getActivity().getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
