/*
 * Holds the fixed list of achievements and the stored count of colored pictures; each new picture
 * bumps the count and then refreshes every achievement so each can check its threshold.
 */
package app.profit.achievement;

import app.util.PrefUtil;

import com.example.paint.App;

import java.util.Arrays;
import java.util.List;

public class AchievementRegistry {
    /**
     * Thresholds are ascending from ArtistBorn at 1 to ColorMaster at 1000, so refresh visits them
     * from easiest to hardest; Arrays.asList gives a fixed-size list.
     */
    public static List<Achievement> achievements = Arrays.<Achievement>asList(
            new ArtistBorn(),
            new BeginnerColorist(),
            new AmateurColorist(),
            new StreetColorist(),
            new ExpertColorist(),
            new MasterColorist(),
            new ProfessionalColorist(),
            new GuruColorist(),
            new WorldColorist(),
            new LegendaryColorist(),
            new DivineColorist(),
            new ColorMaster()
    );

    public static void notifyColoredPicture() {
        // The count is written before the refresh loop because each refresh rereads it, so a count
        // going from 0 to 1 lets ArtistBorn see its threshold met in this same pass.
        int current = getColoredPictureCount();
        PrefUtil.put(App.getInstance(), "_tag_colored_pic_num_", current + 1);
        for(Achievement achievement : achievements) {
            achievement.refresh();
        }
    }

    public static List<Achievement> getAchievements() {
        return achievements;
    }

    public static int getColoredPictureCount() {
        // Returns 0 before any picture has been recorded.
        return PrefUtil.get(App.getInstance(), "_tag_colored_pic_num_", 0);
    }
}
