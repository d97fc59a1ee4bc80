/*
 * Holds a name, an address and an id as plain strings; each stays null until its setter is called,
 * and each setter simply replaces the stored value.
 */
package hk.com.quanevio.jvcremote.home.bean;

public class DevierBean {
    private String mName;
    private String mAddress;
    private String mId;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }
}
