/*
 * List adapter for the settings rows, reading each row from the ItemData list it is given. The
 * list is held by reference, so changes to it show after notifyDataSetChanged. Each row gets a
 * fixed height of one tenth of getScreenMax, which requires the context to be a
 * SettingMainActivity.
 */
package hk.com.quanevio.jvcremote.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.quanevio.jvcremote.R;
import hk.com.quanevio.jvcremote.home.SettingMainActivity;
import hk.com.quanevio.jvcremote.home.bean.ItemData;

import java.util.ArrayList;

public class SettingAdapter extends BaseAdapter{

    private Context mContext;
    private final ArrayList<ItemData> mItemDatas;
    private final int mHeight;

    public SettingAdapter(Context context, ArrayList<ItemData> itemDatas) {
        mContext = context;
        mItemDatas = itemDatas;

        mHeight = ((SettingMainActivity) context).getScreenMax() / 10;
    }

    @Override
    public int getCount() {
        return mItemDatas.size();
    }

    /**
     * Returns the ItemData itself, while getItemId is 0 for every row.
     */
    @Override
    public Object getItem(int position) {
        return mItemDatas.get(position);
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A new row is inflated and its views cached in the tag only when no recycled view is
        // offered.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.setting_item_layout, null);

            viewHolder = new ViewHolder();
            viewHolder.mMainText = (TextView) convertView.findViewById(R.id.id_item_main_text);
            viewHolder.mDescribeText = (TextView) convertView.findViewById(R.id.id_item_describe_text);
            viewHolder.mListEnter = (ImageView) convertView.findViewById(R.id.id_list_enter);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ItemData itemData = mItemDatas.get(position);
        viewHolder.mMainText.setText(itemData.getmItemText());
        // A null description hides the second line with GONE so the main text fills the row;
        // visibility is set in both branches because a recycled row keeps its last state.
        if(itemData.getmItemDescribe() != null){
            viewHolder.mDescribeText.setText(itemData.getmItemDescribe());
            viewHolder.mDescribeText.setVisibility(View.VISIBLE);
        }else{
            viewHolder.mDescribeText.setVisibility(View.GONE);
        }

        // Type 0 shows the enter arrow and any other type hides it; rows built by initData in
        // SettingMainActivity never set a type.
        if(itemData.getmType() == 0){
            viewHolder.mListEnter.setVisibility(View.VISIBLE);
        }else {
            viewHolder.mListEnter.setVisibility(View.GONE);
        }

        // The row was inflated with a null root and so has no list params, so the height is
        // applied on each bind.
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));

        return convertView;
    }

    class ViewHolder{
        TextView mMainText;
        TextView mDescribeText;
        ImageView mListEnter;
    }

}
