/*
 * Integer ids for string resources, passed to getString. Each value must match the id the app's
 * resource table gives that name, or getString returns a different string or throws
 * Resources.NotFoundException. ApiCounter and ExitDialog read app_name, and ExitDialog uses
 * dialogexitlike as its message format.
 */
package app.ads;

public final class StringIds {
    /**
     * These are compile-time constants, so callers get the values inlined at build time; changing
     * one means recompiling every class that uses it.
     */
    public static final int abc_action_bar_home_description = 2131623936;

    public static final int abc_action_bar_up_description = 2131623939;

    public static final int abc_action_menu_overflow_description = 2131623940;

    public static final int abc_action_mode_done = 2131623941;

    public static final int abc_activity_chooser_view_see_all = 2131623942;

    public static final int abc_activitychooserview_choose_application = 2131623943;

    public static final int abc_capital_off = 2131623944;

    public static final int abc_capital_on = 2131623945;

    public static final int abc_menu_alt_shortcut_label = 2131623946;

    public static final int abc_menu_ctrl_shortcut_label = 2131623947;

    public static final int abc_menu_delete_shortcut_label = 2131623948;

    public static final int abc_menu_enter_shortcut_label = 2131623949;

    public static final int abc_menu_function_shortcut_label = 2131623950;

    public static final int abc_menu_meta_shortcut_label = 2131623951;

    public static final int abc_menu_shift_shortcut_label = 2131623952;

    public static final int abc_menu_space_shortcut_label = 2131623953;

    public static final int abc_menu_sym_shortcut_label = 2131623954;

    public static final int abc_prepend_shortcut_label = 2131623955;

    public static final int abc_search_hint = 2131623956;

    public static final int abc_searchview_description_clear = 2131623957;

    public static final int abc_searchview_description_query = 2131623958;

    public static final int abc_searchview_description_search = 2131623959;

    public static final int abc_searchview_description_submit = 2131623960;

    public static final int abc_searchview_description_voice = 2131623961;

    public static final int abc_shareactionprovider_share_with = 2131623962;

    public static final int abc_shareactionprovider_share_with_application = 2131623963;

    public static final int abc_toolbar_collapse_description = 2131623964;

    public static final int appbar_scrolling_view_behavior = 2131623974;

    public static final int bottom_sheet_behavior = 2131623981;

    public static final int character_counter_content_description = 2131623988;

    public static final int character_counter_pattern = 2131623989;

    public static final int fab_transformation_scrim_behavior = 2131624045;

    public static final int fab_transformation_sheet_behavior = 2131624046;

    public static final int hide_bottom_view_on_scroll_behavior = 2131624054;

    public static final int mtrl_chip_close_icon_content_description = 2131624062;

    public static final int password_toggle_content_description = 2131624075;

    public static final int path_password_eye = 2131624076;

    public static final int path_password_eye_mask_strike_through = 2131624077;

    public static final int path_password_eye_mask_visible = 2131624078;

    public static final int path_password_strike_through = 2131624079;

    public static final int search_menu_title = 2131624093;

    public static final int status_bar_notification_info_overflow = 2131624103;
    /**
     * Read by ApiCounter as the "appname" value in the counter body, and by ExitDialog as the
     * format argument.
     */
    public static final int app_name = 2131623973;

    /**
     * Format string in ExitDialog whose placeholder is filled with app_name.
     */
    public static final int dialogexitlike = 2131624044;

}
