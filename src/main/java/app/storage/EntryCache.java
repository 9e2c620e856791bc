/*
 * Holds process-wide, in-memory entry data in static fields: recent and banner lists, per-id
 * cached lists with per-id counters, and two group-to-entries maps kept in insertion order. The
 * getters hand back the live collections rather than copies, so every caller shares and can change
 * the same objects; putCachedList is the only method that copies its input.
 */
package app.storage;

import com.example.paint.bean.Entry;
import com.example.paint.bean.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntryCache {

    public static ArrayList<Entry> recentEntries = new ArrayList<>();
    public static ArrayList<Entry> bannerEntries = new ArrayList<>();

    public static Map<String, ArrayList<Entry>> cachedLists = new HashMap<>();
    public static Map<String, Integer> counters = new HashMap<>();

    /**
     * Groups keep the order in which they were first put; putting an existing group again replaces
     * its list but keeps its position.
     */
    public static LinkedHashMap<Group, List<Entry>> groupedEntries = new LinkedHashMap<>();
    public static LinkedHashMap<Group, List<Entry>> groupedEntriesSnapshot = new LinkedHashMap<>();

    public static boolean isRecent(Entry entry){
        if(recentEntries == null){
            return false;
        }
        return recentEntries.contains(entry);
    }

    public static ArrayList<Entry> getBannerEntries(){
        return bannerEntries;
    }

    public static ArrayList<Entry> getRecentEntries(){
        return recentEntries;
    }

    public static LinkedHashMap<Group, List<Entry>> getGroupedEntriesSnapshot(){
        return groupedEntriesSnapshot;
    }

    /**
     * Merges rather than clears: groups already in the snapshot but missing from the argument
     * remain, and the argument's groups are added or have their lists overwritten.
     */
    public static void replaceGroupedEntriesSnapshot(Map<Group, List<Entry>> groupedEntriesSnapshot){
        for(Object group : groupedEntriesSnapshot.keySet().toArray()){
            EntryCache.groupedEntriesSnapshot.put((Group) group, groupedEntriesSnapshot.get(group));
        }
    }

    public static boolean hasCachedList(String id){
        return cachedLists.containsKey(id);
    }

    // a missing counter counts as 1, so the first increment stores 2
    public static void incrementCounter(String id){
        // Example: three calls on a new id store 2, then 3, then 4, and getCounter then reads 4.
        if(counters.containsKey(id)){
            int count = counters.get(id);
            counters.put(id, count+1);
        }else{
            counters.put(id, 2);
        }
    }

    /**
     * Stores a copy, so later changes to the caller's list do not reach the cache, though the
     * Entry objects inside are shared.
     */
    public static void putCachedList(String id, ArrayList<Entry> lists){
        if(hasCachedList(id)){
            cachedLists.remove(id);
        }
        cachedLists.put(id, new ArrayList<>(lists));
    }

    /**
     * Returns null for an id never cached; hasCachedList tells the two cases apart.
     */
    public static ArrayList<Entry> getCachedList(String id){
        return cachedLists.get(id);
    }

    public static void putAllGroupedEntries(Map<Group, List<Entry>> groupedEntries){
        for(Object group : groupedEntries.keySet().toArray()){
            EntryCache.groupedEntries.put((Group) group, groupedEntries.get(group));
        }
    }

    public static LinkedHashMap<Group, List<Entry>> getGroupedEntries(){
        return groupedEntries;
    }

    /**
     * Returns 1 for an unknown id, the same base value that incrementCounter assumes.
     */
    public static int getCounter(String id){
        if(counters.containsKey(id)){
            return counters.get(id);
        }
        return 1;
    }
}
