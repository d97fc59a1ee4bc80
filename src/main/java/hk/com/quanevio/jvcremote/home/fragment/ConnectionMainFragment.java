/*
 * Shows a list, built by ConnectionAdapter, of the data that the host HomeMainActivity returns
 * from getmDevierBean; in the connection tab test this is one row with the connected head unit's
 * name and id. The data is read once, when the view is made, so a later change shows only when the
 * view is created again. onAttach keeps the activity reference that both onCreateView and
 * onDestroy use.
 */
package hk.com.quanevio.jvcremote.home.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import hk.com.quanevio.jvcremote.R;
import hk.com.quanevio.jvcremote.home.HomeMainActivity;
import hk.com.quanevio.jvcremote.home.adapter.ConnectionAdapter;

public class ConnectionMainFragment extends Fragment {

    private ListView mListview;
    private ConnectionAdapter mAdapter;
    private HomeMainActivity mHomeMainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.connection_main_layout, container, false);

        mListview = (ListView) rootView.findViewById(R.id.id_listview);
        mAdapter = new ConnectionAdapter(getActivity());
        mListview.setAdapter(mAdapter);
        mAdapter.setData(mHomeMainActivity.getmDevierBean());
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means the fragment can only live in a HomeMainActivity; any other host throws
        // ClassCastException on attach.
        mHomeMainActivity = (HomeMainActivity) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHomeMainActivity.setConnectionFragmentNULL();
    }
}
