/*
 * Holds one list row's title, optional description and an integer type that defaults to 0; the
 * About screen sets type 1 for its version row.
 */
package hk.com.quanevio.jvcremote.home.bean;

public class ItemData {
    private int mType = 0;//0为默认的类型
    private String mItemText;
    private String mItemDescribe;

    public String getmItemText() {
        return mItemText;
    }

    public void setmItemText(String itemText) {
        this.mItemText = itemText;
    }

    public String getmItemDescribe() {
        return mItemDescribe;
    }

    public void setmItemDescribe(String itemDescribe) {
        this.mItemDescribe = itemDescribe;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int type) {
        this.mType = type;
    }
}
