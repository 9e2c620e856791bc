/*
 * Lists the nine task kinds; each label is appended to its task's storage keys, so renaming a
 * label makes that task read fresh keys.
 */
package app.task;

public enum TaskType {
    QuiteAddictive("QuiteAddictive"),
    LoyalPlayers("LoyalPlayers"),
    TimeMoney("TimeMoney"),
    CanNotStop("CanNotStop"),
    Collector("Collector"),
    Share("Share"),

    Bowl("Bowl"),
    Challenge("Challenge"),
    Relax("Relax");

    public String label;

    TaskType(String label) {
        this.label = label;
    }
}
