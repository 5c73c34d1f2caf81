/*
 * Plain mutable record of a portal's login data and state, made Parcelable so it can travel in an
 * Intent. The Parcel constructor and writeToParcel read and write the same fifteen fields in the
 * same order. A Parcel has no field names, so adding, removing or reordering a field in only one
 * of them shifts every later value.
 */
package app.player.livetv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One portal (playlist server) the user logged in to, stored in the portals table and handed
 * between screens as the "portalInfoModel" extra.
 */
public class PortalInfo implements Parcelable {
    public long id;
    public String name;
    public String url;
    public String username;
    public String password;
    public String type;
    public String deviceId;
    public String deviceSerial;
    public String deviceKey;
    /**
     * Written to the parcel as one byte, 1 for true and 0 for false.
     */
    public boolean selected;
    public String description;
    public String epgUrl;
    public String extraSource;
    public long lastUpdateTime;
    public long lastVodUpdateTime;

    public PortalInfo() {
    }

    /**
     * Must mirror writeToParcel step by step; readString restores a null string as null.
     */
    protected PortalInfo(Parcel in) {
        id = in.readLong();
        name = in.readString();
        url = in.readString();
        username = in.readString();
        password = in.readString();
        type = in.readString();
        deviceId = in.readString();
        deviceSerial = in.readString();
        deviceKey = in.readString();
        selected = in.readByte() != 0;
        description = in.readString();
        epgUrl = in.readString();
        extraSource = in.readString();
        lastUpdateTime = in.readLong();
        lastVodUpdateTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(type);
        dest.writeString(deviceId);
        dest.writeString(deviceSerial);
        dest.writeString(deviceKey);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(description);
        dest.writeString(epgUrl);
        dest.writeString(extraSource);
        dest.writeLong(lastUpdateTime);
        dest.writeLong(lastVodUpdateTime);
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR field, which Android finds by name to rebuild
     * single objects and arrays.
     */
    public static final Creator<PortalInfo> CREATOR = new Creator<PortalInfo>() {
        @Override
        public PortalInfo createFromParcel(Parcel in) {
            return new PortalInfo(in);
        }

        @Override
        public PortalInfo[] newArray(int size) {
            return new PortalInfo[size];
        }
    };
}
