/*
 * Carries a gallery group from JSON into the UI and across parcels. parseJson fills every field
 * but order, which therefore stays null in a parsed group and only travels through parcels.
 * Equality and the hash both depend on id alone, and two groups with null ids are equal.
 */
package com.example.paint.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A group of pictures, shown as a gallery tab. Two groups are equal when their ids are, so a
 * reloaded group replaces its earlier copy as a map key.
 */
public class Group implements Parcelable {
    public String id;
    public String name;
    public String order;
    public String info;
    public String topBgImg;
    public String bgColor;
    public String type;

    public Group() {
    }

    /**
     * Keys "id", "name", "BInfo", "topBGImg", "BGColor" and "type"; missing keys become "".
     */
    public static Group parseJson(JSONObject json) {
        Group group = new Group();
        group.id = json.optString("id");
        group.name = json.optString("name");
        group.info = json.optString("BInfo");
        group.topBgImg = json.optString("topBGImg");
        group.bgColor = json.optString("BGColor");
        group.type = json.optString("type");
        return group;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Group)) {
            return false;
        }
        String otherId = ((Group) o).id;
        // Null-safe comparison: a null id equals only another null id.
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Must agree with equals; any group with a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means inserting
     * it at the same position in both.
     */
    public Group(Parcel in) {
        id = in.readString();
        name = in.readString();
        order = in.readString();
        info = in.readString();
        topBgImg = in.readString();
        bgColor = in.readString();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(order);
        dest.writeString(info);
        dest.writeString(topBgImg);
        dest.writeString(bgColor);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild groups from a parcel.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
