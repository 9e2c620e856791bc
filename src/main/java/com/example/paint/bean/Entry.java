package com.example.paint.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.storage.ColoringDatabase;

import com.example.paint.App;

import org.json.JSONObject;

/**
 * One picture. Two entries are equal when their ids are. A null id marks a month separator row.
 */
public class Entry implements Parcelable {
    public String id;
    public String name;
    public String isColor;
    public String isWallpaper;
    /** "ad", "vip", "diamond" or "free", "" when the data has none; never null. */
    public String price = "";
    public int diamondNum;
    public String line;
    public String display;
    public String pdf;
    public String plan;
    public String center;
    public String region;
    /** Optional colour art; "" when there is none. */
    public String target = "";
    /** The saved painting, null while there is none. */
    public String pictureUrl;
    /** -1 not started, 1 in progress, 2 finished. */
    public int status = -1;
    public int year;
    /** Zero-based; -1 for pictures that are not daily pictures. */
    public int month = -1;
    public int day;
    public String groupId = "";
    public String desc;

    public Entry() {
    }

    /**
     * JSON keys, one per field: "id", "name", "isColor", "isWallpaper", "price", "diamondNum",
     * "line", "display", "pdf", "plan", "center", "region", "target", "year", "month", "day",
     * "groupId", "desc". Missing strings become "", missing numbers 0 (month -1).
     * status and pictureUrl are not read from JSON but from ColoringDatabase.
     */
    public void parseJson(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        isColor = json.optString("isColor");
        isWallpaper = json.optString("isWallpaper");
        price = json.optString("price");
        diamondNum = json.optInt("diamondNum");
        line = json.optString("line");
        display = json.optString("display");
        pdf = json.optString("pdf");
        plan = json.optString("plan");
        center = json.optString("center");
        region = json.optString("region");
        target = json.optString("target");
        year = json.optInt("year");
        month = json.optInt("month", -1);
        day = json.optInt("day");
        groupId = json.optString("groupId");
        desc = json.optString("desc");

        status = ColoringDatabase.getInstance().getStatus(App.getInstance(), id);
        pictureUrl = ColoringDatabase.getInstance().getPath(App.getInstance(), id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Entry)) {
            return false;
        }
        String otherId = ((Entry) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public Entry(Parcel in) {
        id = in.readString();
        name = in.readString();
        isColor = in.readString();
        isWallpaper = in.readString();
        price = in.readString();
        diamondNum = in.readInt();
        line = in.readString();
        display = in.readString();
        pdf = in.readString();
        plan = in.readString();
        center = in.readString();
        region = in.readString();
        target = in.readString();
        pictureUrl = in.readString();
        status = in.readInt();
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
        groupId = in.readString();
        desc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(isColor);
        dest.writeString(isWallpaper);
        dest.writeString(price);
        dest.writeInt(diamondNum);
        dest.writeString(line);
        dest.writeString(display);
        dest.writeString(pdf);
        dest.writeString(plan);
        dest.writeString(center);
        dest.writeString(region);
        dest.writeString(target);
        dest.writeString(pictureUrl);
        dest.writeInt(status);
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeString(groupId);
        dest.writeString(desc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Entry> CREATOR = new Creator<Entry>() {
        @Override
        public Entry createFromParcel(Parcel in) {
            return new Entry(in);
        }

        @Override
        public Entry[] newArray(int size) {
            return new Entry[size];
        }
    };
}
