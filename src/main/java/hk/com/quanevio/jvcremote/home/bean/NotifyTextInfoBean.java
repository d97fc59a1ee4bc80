/*
 * Carries one text notice as a string array, a position and a font value; the array is stored and
 * handed back as the same reference, so a change made to it is seen by every holder.
 */
package hk.com.quanevio.jvcremote.home.bean;

public class NotifyTextInfoBean {
    private String[] mStrings;// the five text slots, 0 to 4
    private int mPosition;
    private int mFont;

    public String[] getStrings() {
        return mStrings;
    }

    public void setStrings(String[] strings) {
        this.mStrings = strings;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public void setFont(int font) {
        this.mFont = font;
    }
}
