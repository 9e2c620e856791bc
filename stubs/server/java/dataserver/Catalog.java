package dataserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's data server at the *.example hosts: its catalog. Groups, gallery
 * entries, daily pictures, reward pictures and audio tracks, all built here by rule; each answer
 * of DataServer is computed from these lists. Every entry has its own file URLs
 * (base/files/ENTRY_ID/FILE), which DataServer maps to the entry's sample picture.
 */
final class Catalog {
    static final String SQUARE = "square_house";
    static final String WALLPAPER = "wallpaper_night";
    /** Cycled by an entry's position in its list; diamond entries cost DIAMONDS. */
    static final String[] PRICES = {"free", "ad", "free", "vip", "diamond"};
    static final int DIAMONDS = 20;
    static final int DAILY_DAYS = 40;
    /** The tasks in TaskManager's order; each gets two reward pictures. */
    static final String[] TASKS = {"QuiteAddictive", "LoyalPlayers", "TimeMoney", "CanNotStop",
            "Collector", "Share", "Bowl", "Challenge", "Relax"};

    /** The gallery groups after "all": id, name, info, colour, entry count, picture (null alternates). */
    static final Object[][] GROUPS = {
            {"houses", "Houses", "Square houses", "#F2C94C", 30, SQUARE},
            {"nights", "Nights", "Night wallpapers", "#2D3A8C", 10, WALLPAPER},
            {"mixed", "Mixed", "Houses and nights", "#6FCF97", 6, null}};

    final List<Map<String, Object>> groups = new ArrayList<>();
    final Map<String, List<Map<String, Object>>> groupEntries = new LinkedHashMap<>();
    final List<Map<String, Object>> daily = new ArrayList<>();
    final List<Map<String, Object>> rewards = new ArrayList<>();
    final List<Map<String, Object>> audio = new ArrayList<>();
    /** Entry id to its sample picture folder. */
    final Map<String, String> pictures = new LinkedHashMap<>();

    /** Daily pictures are dated from today back, one a day, newest first. */
    Catalog(String base, LocalDate today) {
        groups.add(group("all", "All", "Every group", "#FFFFFF", ""));
        for (Object[] g : GROUPS) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < (Integer) g[4]; i++) {
                String picture = g[5] != null ? (String) g[5] : i % 2 == 0 ? SQUARE : WALLPAPER;
                list.add(entry(base, String.format("%s-%02d", g[0], i + 1), g[1] + " " + (i + 1), i, picture, (String) g[0]));
            }
            groupEntries.put((String) g[0], list);
            groups.add(group((String) g[0], (String) g[1], (String) g[2], (String) g[3], (String) list.get(0).get("display")));
        }
        for (int i = 0; i < DAILY_DAYS; i++) {
            LocalDate date = today.minusDays(i);
            Map<String, Object> e = entry(base, "daily-" + date.toString().replace("-", ""), "Day " + date, i, SQUARE, "daily");
            e.put("year", date.getYear());
            e.put("month", date.getMonthValue() - 1);
            e.put("day", date.getDayOfMonth());
            daily.add(e);
        }
        for (int i = 0; i < TASKS.length * 2; i++) {
            rewards.add(entry(base, String.format("reward-%02d", i + 1), TASKS[i / 2] + " " + (i % 2 + 1), 0,
                    i % 2 == 0 ? SQUARE : WALLPAPER, "reward"));
        }
        String[] audioPrices = {"free", "diamond", "vip"};
        for (int i = 0; i < audioPrices.length; i++) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("id", "audio-" + (i + 1));
            a.put("name", "Tone " + (i + 1));
            a.put("url", base + "/audio/audio-" + (i + 1) + ".wav");
            a.put("price", audioPrices[i]);
            a.put("diamond_num", audioPrices[i].equals("diamond") ? DIAMONDS : 0);
            audio.add(a);
        }
    }

    /** Every gallery entry, group after group. */
    List<Map<String, Object>> allEntries() {
        List<Map<String, Object>> all = new ArrayList<>();
        groupEntries.values().forEach(all::addAll);
        return all;
    }

    private static Map<String, Object> group(String id, String name, String info, String color, String topImage) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("id", id);
        g.put("name", name);
        g.put("BInfo", info);
        g.put("topBGImg", topImage);
        g.put("BGColor", color);
        g.put("type", id.equals("all") ? "all" : "normal");
        return g;
    }

    private Map<String, Object> entry(String base, String id, String name, int position, String picture, String groupId) {
        pictures.put(id, picture);
        String files = base + "/files/" + id + "/";
        String price = PRICES[position % PRICES.length];
        boolean wallpaper = picture.equals(WALLPAPER);
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("id", id);
        e.put("name", name);
        e.put("isColor", "0");
        e.put("isWallpaper", wallpaper ? "1" : "0");
        e.put("price", price);
        e.put("diamondNum", price.equals("diamond") ? DIAMONDS : 0);
        e.put("line", files + "line.png");
        e.put("display", files + "display.png");
        e.put("pdf", files + "pdf");
        e.put("plan", files + "plan");
        e.put("center", files + "center");
        e.put("region", files + "region.png");
        e.put("target", wallpaper ? files + "target.png" : "");
        e.put("groupId", groupId);
        e.put("desc", name);
        return e;
    }
}
