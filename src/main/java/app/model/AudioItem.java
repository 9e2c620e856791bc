/*
 * Audio catalogue entry built from a JSON object, where absent string keys become empty strings,
 * with a toString that lists every field for logging.
 */
package app.model;

import app.storage.ColoringDatabase;

import com.example.paint.App;

import org.json.JSONObject;

public class AudioItem {
    public String audioId;
    public String audioName;
    public String audioUrl;
    public String audioPrice;
    public int diamondNum;

    public AudioItem() {
    }

    @Override
    public String toString() {
        return "Audio{" +
                "id='" + audioId + '\'' +
                ", name='" + audioName + '\'' +
                ", url='" + audioUrl + '\'' +
                ", price='" + audioPrice + '\'' +
                ", diamond='" + diamondNum + '\'' +
                '}';
    }

    public AudioItem(JSONObject object) {
        this.audioId = object.optString("id");
        this.audioName = object.optString("name");
        this.audioUrl = object.optString("url");
        this.audioPrice = object.optString("price");
        // optInt yields 0 when diamond_num is missing or cannot be read as a number.
        this.diamondNum = object.optInt("diamond_num");

        ColoringDatabase.getInstance().hasAudio(App.getInstance(), audioId);
    }
}
