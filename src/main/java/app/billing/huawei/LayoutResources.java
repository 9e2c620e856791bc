/*
 * Fixed integer layout resource IDs, one constant per layout name. Each value must equal the ID
 * the app's resources assign to that layout, since Android resolves a layout only by its integer.
 */
package app.billing.huawei;

public final class LayoutResources {
    public static final int activity_endisable_service = 2131427358;
    public static final int activity_translucent = 2131427363;
    public static final int c_buoycircle_download_progress = 2131427367;
    public static final int c_buoycircle_hide_guide_dialog = 2131427368;
    public static final int c_buoycircle_hide_notice = 2131427369;
    public static final int c_buoycircle_window_small = 2131427370;
    public static final int hms_download_progress = 2131427416;
    public static final int hms_game_achievement_finish = 2131427417;
    public static final int hms_game_top_async_login = 2131427418;
    public static final int upsdk_app_dl_progress_dialog = 2131427447;
    public static final int upsdk_ota_update_view = 2131427448;
}
