/*
 * List adapter for a gesture help screen: row i pairs image imageRes[i], loaded through Glide,
 * with entry i of the s_gesture_help_arr string array. The row count comes from the eleven image
 * ids, so the string array needs at least eleven entries. Row height is one ninth of getScreenMax,
 * which requires the context to be a SettingMainActivity.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import hk.com.quanevio.jvcremote.R;
import hk.com.quanevio.jvcremote.home.SettingMainActivity;

public class HelpAdapter extends BaseAdapter{

    private Context mContext;
    private int mHeight;
    /**
     * The order here sets the row order and must match the order of the string array.
     */
    private int[] imageRes = {R.mipmap.gesture_screen_touch, R.mipmap.gesture_right_slide,
            R.mipmap.gesture_left_slide, R.mipmap.gesture_up_slide, R.mipmap.gesture_down_slide,
            R.mipmap.gesture_right_curve, R.mipmap.gesture_left_curve, R.mipmap.gesture_up_curve,
            R.mipmap.gesture_down_curve, R.mipmap.gesture_two_fingers_up_slide, R.mipmap.gesture_two_fingers_down_slide};

    private String[] stringsArr = null;

    public HelpAdapter(Context context){
        mContext = context;
        stringsArr = mContext.getResources().getStringArray(R.array.s_gesture_help_arr);
        mHeight = ((SettingMainActivity) context).getScreenMax() / 9;
    }

    @Override
    public int getCount() {
        return imageRes.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    /**
     * Reuses the ViewHolder of a recycled row but rebinds the text, height and image on every
     * call, because a recycled row still shows the content of its previous position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.help_item_layout, null);

            viewHolder = new ViewHolder();
            viewHolder.mGifImage = (ImageView) convertView.findViewById(R.id.id_help_item_gif_image);
            viewHolder.mText = (TextView) convertView.findViewById(R.id.id_help_item_text);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.mText.setText(stringsArr[position]);
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));

        // Glide gets the row's ImageView each time, so a new request on a recycled view replaces
        // the earlier one; DiskCacheStrategy.NONE keeps these images out of Glide's disk cache.
        Glide.with(mContext).load(imageRes[position]).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder.mGifImage);


        return convertView;
    }

    class ViewHolder{
        ImageView mGifImage;
        TextView mText;
    }
}
