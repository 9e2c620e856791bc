/*
 * Turns JSON response text into the app's bean objects: home-page groups, groups mapped to their
 * entry lists, audio items and flat entry lists. Every parse method first requires a top-level
 * "status" of 1 and reads its "data" member, returning an empty collection otherwise. Parsing the
 * home page also refills the banner and recent lists in EntryCache as a side effect, before the
 * group list is read. Reward groups pair entries with tasks from TaskManager in the order getTasks
 * returns them, turning each task into a Group through toGroup.
 */
package app.download;

import app.storage.EntryCache;
import app.task.BaseTask;
import app.task.TaskManager;

import com.example.paint.App;
import com.example.paint.bean.Entry;
import com.example.paint.bean.Group;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.AudioItem;

public final class DataParser {

    /**
     * 解析首页分组
     */
    public static ArrayList<Group> parseGroups(String json) {
        // Groups are added as they parse, so an exception part way through returns the groups read
        // before it rather than an empty list.
        ArrayList<Group> groups = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(json);
            // optInt yields 0 when "status" is absent, so a response without it is treated as a
            // failure and returns the empty list.
            int status = jsonObj.optInt("status");
            if (status != 1) {
                return groups;
            }
            // If "data" is missing, data is null and the next line throws; the catch then returns
            // the empty list and neither cache is touched.
            JSONObject data = jsonObj.optJSONObject("data");

            // Both caches are refilled before group_list is read, so they hold this response's
            // banners and entries even when the group list is missing or malformed.
            cacheBanners(data.optJSONArray("banner"));

            cacheEntries(data.optJSONArray("data"));

            JSONArray groupsJsonArray = data.optJSONArray("group_list");
            for (int i = 0, count = groupsJsonArray.length(); i < count; i++) {
                JSONObject obj = groupsJsonArray.optJSONObject(i);
                Group group = Group.parseJson(obj);
                groups.add(group);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * 解析所有种类分组内的页面详情
     */
    public static LinkedHashMap<Group, List<Entry>> parseGroupedEntries(String json) {
        // A LinkedHashMap keeps insertion order, so iterating the result visits groups in the
        // order of the "data" array.
        LinkedHashMap<Group, List<Entry>> groupedEntries = new LinkedHashMap<>();
        try {
            JSONObject jsonObj = new JSONObject(json);
            int status = jsonObj.optInt("status");
            if (status != 1) {
                return groupedEntries;
            }
            JSONArray dataArray = jsonObj.optJSONArray("data");
            for (int i = 0, count = dataArray.length(); i < count; i++) {
                JSONObject groupObj = dataArray.optJSONObject(i);
                // Fields are copied from keys spelled differently from the field names, such as
                // "BInfo" into info and "topBGImg" into topBgImg; optString gives an empty string
                // for a missing key.
                Group group = new Group();
                group.id = groupObj.optString("id");
                group.name = groupObj.optString("name");
                group.info = groupObj.optString("BInfo");
                group.topBgImg = groupObj.optString("topBGImg");
                group.bgColor = groupObj.optString("BGColor");
                group.type = groupObj.optString("type");

                List<Entry> groupEntries = new ArrayList<>();
                // Each group object carries its own nested "data" array of entries.
                JSONArray groupEntryArray = groupObj.optJSONArray("data");
                for (int j = 0, groupEntryCount = groupEntryArray.length(); j < groupEntryCount; j++) {
                    JSONObject entryObj = groupEntryArray.optJSONObject(j);
                    Entry entry = new Entry();
                    entry.parseJson(entryObj);
                    groupEntries.add(entry);
                }

                groupedEntries.put(group, groupEntries);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupedEntries;
    }


    /**
     * 更多种类
     */
    public static List<AudioItem> parseAudioItems(String json) {
        List<AudioItem> items = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("status");
            if (status != 1) {
                return items;
            }
            JSONArray itemsJsonArray = jsonObject.optJSONArray("data");
            for (int i = 0, count = itemsJsonArray.length(); i < count; i++) {
                JSONObject obj = itemsJsonArray.optJSONObject(i);
                // Each element of "data" is handed whole to the AudioItem constructor.
                AudioItem item = new AudioItem(obj);
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * 解析分组内的页面详情
     */
    public static LinkedHashMap<Group, List<Entry>> parseRewardGroups(String json) {
        LinkedHashMap<Group, List<Entry>> groupEntries = new LinkedHashMap<>();
        try {
            JSONObject jsonObj = new JSONObject(json);
            int status = jsonObj.optInt("status");
            if (status != 1) {
                return groupEntries;
            }
            JSONArray groupDataArray = jsonObj.optJSONArray("data");
            Group group = null;
            List<Entry> entries = null;
            BaseTask task = null;
            int taskPos = 0;
            // Consecutive pairs of elements form one group: at each even index the next task from
            // TaskManager.getTasks() opens a new group, and at the following odd index the group
            // with its two entries is stored. For example, four elements give two groups of two
            // entries, tied to tasks 0 and 1; with five elements the fifth entry's group is never
            // put into the map.
            for (int i = 0, count = groupDataArray.length(); i < count; i++) {
                /*被当成了一个组处理*/
                if (0 == i % 2) {
                    task = TaskManager.getTasks().get(taskPos++);
                    group = toGroup(task);
                    entries = new ArrayList<>();
                }

                JSONObject entryJsonObject = groupDataArray.optJSONObject(i);
                Entry entry = new Entry();
                entry.parseJson(entryJsonObject);
                // Each entry is tagged with its task: the task's group id in desc, its name and
                // description resource values in year and month, and a fixed groupId that marks it
                // as a task reward.
                entry.desc = task.getGroupInfo().id;
                entry.year = task.getNameRes();
                entry.month = task.getDescRes();
                entry.groupId = "_task_reward_";
                entries.add(entry);

                if (1 == i % 2) {
                    groupEntries.put(group, entries);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupEntries;
    }

    /**
     * 解析分组内的页面详情
     */
    public static ArrayList<Entry> parseEntries(String json) {
        ArrayList<Entry> entries = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(json);
            int status = jsonObj.optInt("status");
            if (status != 1) {
                return entries;
            }
            // Unlike parseGroupedEntries, the elements of "data" here are entries themselves, not
            // groups.
            JSONArray entryJsonArray = jsonObj.optJSONArray("data");
            for (int i = 0, count = entryJsonArray.length(); i < count; i++) {
                JSONObject entryJsonObject = entryJsonArray.optJSONObject(i);
                Entry entry = new Entry();
                entry.parseJson(entryJsonObject);
                entries.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entries;
    }

    public static void cacheBanners(JSONArray json) {
        try {
            // The banner list is cleared before the loop, so it ends up holding only this call's
            // banners; a null array throws right after the clear and leaves the list empty.
            EntryCache.getBannerEntries().clear();
            for (int i = 0, count = json.length(); i < count; i++) {
                ArrayList<Entry> banners = EntryCache.getBannerEntries();
                Entry entry = new Entry();
                entry.parseJson(json.optJSONObject(i));
                banners.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cacheEntries(JSONArray json) {
        try {
            // Works like cacheBanners, but on the recent-entries list in EntryCache.
            EntryCache.getRecentEntries().clear();
            for (int i = 0, count = json.length(); i < count; i++) {
                ArrayList<Entry> recent = EntryCache.getRecentEntries();
                Entry entry = new Entry();
                entry.parseJson(json.optJSONObject(i));
                recent.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The id comes from the task's group info, while name and bgColor are the resolved texts of
     * the task's name and description string resources, so bgColor here carries text rather than a
     * color.
     */
    public static Group toGroup(BaseTask task){
        Group group = new Group();
        group.id = task.getGroupInfo().id;
        group.name = App.getInstance().getString(task.getNameRes());
        group.bgColor = App.getInstance().getString(task.getDescRes());
        return group;
    }
}
