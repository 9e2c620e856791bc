/*
 * Fixed resource ID of the launcher icon, used as the badge notification's small icon.
 */
package app.badge;

public final class LauncherResources {
    public static final int ic_launcher = 2131492940;
}
