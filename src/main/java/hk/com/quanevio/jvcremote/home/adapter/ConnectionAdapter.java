/*
 * List adapter that shows one device row for a DevierBean, or no rows when none is set. setData
 * swaps the bean and notifies the list, which then calls getCount and getView again. Each row gets
 * a fixed height of one ninth of the host's getScreenMax value, so the context passed in must be a
 * HomeMainActivity.
 */
package hk.com.quanevio.jvcremote.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.com.quanevio.jvcremote.R;
import hk.com.quanevio.jvcremote.home.HomeMainActivity;
import hk.com.quanevio.jvcremote.home.bean.DevierBean;

public class ConnectionAdapter extends BaseAdapter {

    private final Context mContext;
    private final int mHeight;

    public ConnectionAdapter(Context context) {
        mContext = context;
        mHeight = ((HomeMainActivity) context).getScreenMax() / 9;
    }

    private DevierBean mDevierBean;
    public void setData(DevierBean devierBean){
        mDevierBean = devierBean;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count depends only on whether a bean is set, so it is always 0 or 1.
        if (mDevierBean != null){
            return 1;
        }else {
            return 0;
        }
    }

    /**
     * Returns null here and 0 from getItemId for every row, so a click handler gets nothing from
     * the adapter.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int itemId) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.connection_item_layout, null);

            viewHolder = new ViewHolder();
            viewHolder.mainText = (TextView) convertView.findViewById(R.id.id_connection_device_name);
            viewHolder.describeText = (TextView) convertView.findViewById(R.id.id_connection_device_address);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Fallback when no bean is set: only the address line gets a placeholder, and the name
        // line keeps whatever a recycled row held.
        if(mDevierBean == null){
            viewHolder.describeText.setText("DBA:");
        }else{
            viewHolder.mainText.setText(mDevierBean.getName());
            viewHolder.describeText.setText("ID:"+mDevierBean.getId());
        }

        // Inflating with a null parent drops the layout's root params, so the row height is
        // applied here on each bind.
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));

        return convertView;
    }

    /**
     * Caches the two TextViews in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder{
        TextView mainText;
        TextView describeText;
    }
}
