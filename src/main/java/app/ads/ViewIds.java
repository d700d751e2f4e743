/*
 * Integer ids for views, passed to findViewById and compared with View.getId(). Each value must
 * match the id the inflated layout gives that name; otherwise findViewById returns null and the
 * ExitDialog and MainActivity lookups or click checks fail to match.
 */
package app.ads;

public final class ViewIds {
    /**
     * These are compile-time constants, so callers get the values inlined at build time; changing
     * one means recompiling every class that uses it.
     */
    public static final int accessibility_action_clickable_span = 2131230727;

    public static final int accessibility_custom_action_0 = 2131230728;

    public static final int accessibility_custom_action_1 = 2131230729;

    public static final int accessibility_custom_action_10 = 2131230730;

    public static final int accessibility_custom_action_11 = 2131230731;

    public static final int accessibility_custom_action_12 = 2131230732;

    public static final int accessibility_custom_action_13 = 2131230733;

    public static final int accessibility_custom_action_14 = 2131230734;

    public static final int accessibility_custom_action_15 = 2131230735;

    public static final int accessibility_custom_action_16 = 2131230736;

    public static final int accessibility_custom_action_17 = 2131230737;

    public static final int accessibility_custom_action_18 = 2131230738;

    public static final int accessibility_custom_action_19 = 2131230739;

    public static final int accessibility_custom_action_2 = 2131230740;

    public static final int accessibility_custom_action_20 = 2131230741;

    public static final int accessibility_custom_action_21 = 2131230742;

    public static final int accessibility_custom_action_22 = 2131230743;

    public static final int accessibility_custom_action_23 = 2131230744;

    public static final int accessibility_custom_action_24 = 2131230745;

    public static final int accessibility_custom_action_25 = 2131230746;

    public static final int accessibility_custom_action_26 = 2131230747;

    public static final int accessibility_custom_action_27 = 2131230748;

    public static final int accessibility_custom_action_28 = 2131230749;

    public static final int accessibility_custom_action_29 = 2131230750;

    public static final int accessibility_custom_action_3 = 2131230751;

    public static final int accessibility_custom_action_30 = 2131230752;

    public static final int accessibility_custom_action_31 = 2131230753;

    public static final int accessibility_custom_action_4 = 2131230754;

    public static final int accessibility_custom_action_5 = 2131230755;

    public static final int accessibility_custom_action_6 = 2131230756;

    public static final int accessibility_custom_action_7 = 2131230757;

    public static final int accessibility_custom_action_8 = 2131230758;

    public static final int accessibility_custom_action_9 = 2131230759;

    public static final int action0 = 2131230760;

    public static final int action_bar = 2131230761;

    public static final int action_bar_activity_content = 2131230762;

    public static final int action_bar_container = 2131230763;

    public static final int action_bar_root = 2131230764;

    public static final int action_bar_spinner = 2131230765;

    public static final int action_bar_subtitle = 2131230766;

    public static final int action_bar_title = 2131230767;

    public static final int action_container = 2131230768;

    public static final int action_context_bar = 2131230769;

    public static final int action_divider = 2131230770;

    public static final int action_image = 2131230771;

    public static final int action_menu_divider = 2131230772;

    public static final int action_menu_presenter = 2131230773;

    public static final int action_mode_bar = 2131230774;

    public static final int action_mode_bar_stub = 2131230775;

    public static final int action_mode_close_button = 2131230776;

    public static final int action_text = 2131230777;

    public static final int actions = 2131230778;

    public static final int activity_chooser_view_content = 2131230780;

    public static final int add = 2131230782;

    public static final int alertTitle = 2131230785;

    public static final int async = 2131230789;

    public static final int auto = 2131230790;

    public static final int blocking = 2131230799;

    public static final int bottom = 2131230800;

    public static final int buttonPanel = 2131230801;

    public static final int cancel_action = 2131230804;

    public static final int center = 2131230806;

    public static final int checkbox = 2131230810;

    public static final int checked = 2131230811;

    public static final int chronometer = 2131230812;

    public static final int container = 2131230816;

    public static final int content = 2131230817;

    public static final int contentPanel = 2131230818;

    public static final int coordinator = 2131230819;

    public static final int custom = 2131230820;

    public static final int customPanel = 2131230821;

    public static final int decor_content_parent = 2131230822;

    public static final int default_activity_button = 2131230823;

    public static final int design_bottom_sheet = 2131230826;

    public static final int design_menu_item_action_area = 2131230827;

    public static final int design_menu_item_action_area_stub = 2131230828;

    public static final int design_menu_item_text = 2131230829;

    public static final int design_navigation_view = 2131230830;

    public static final int dialog_button = 2131230831;

    public static final int edit_query = 2131230835;

    public static final int end = 2131230840;

    public static final int end_padder = 2131230841;

    public static final int expand_activities_button = 2131230845;

    public static final int expanded_menu = 2131230846;

    public static final int fill = 2131230847;

    public static final int filled = 2131230850;

    public static final int fixed = 2131230851;

    public static final int forever = 2131230852;

    public static final int ghost_view = 2131230854;

    public static final int gone = 2131230855;

    public static final int group_divider = 2131230856;

    public static final int home = 2131230859;

    public static final int icon = 2131230861;

    public static final int icon_group = 2131230862;

    public static final int image = 2131230864;

    public static final int info = 2131230868;

    public static final int invisible = 2131230870;

    public static final int italic = 2131230871;

    public static final int item_touch_helper_previous_elevation = 2131230872;

    public static final int labeled = 2131230873;

    public static final int largeLabel = 2131230874;

    public static final int left = 2131230875;

    public static final int line1 = 2131230877;

    public static final int line3 = 2131230878;

    public static final int listMode = 2131230880;

    public static final int list_item = 2131230881;

    public static final int masked = 2131230887;

    public static final int media_actions = 2131230888;

    public static final int message = 2131230890;

    public static final int mini = 2131230892;

    public static final int mtrl_child_content_container = 2131230893;

    public static final int mtrl_internal_children_alpha_tag = 2131230894;

    public static final int multiply = 2131230895;

    public static final int navigation_header_container = 2131230896;

    public static final int none = 2131230899;

    public static final int normal = 2131230900;

    public static final int notification_background = 2131230901;

    public static final int notification_main_column = 2131230902;

    public static final int notification_main_column_container = 2131230903;

    public static final int off = 2131230904;

    public static final int on = 2131230905;

    public static final int outline = 2131230907;

    public static final int packed = 2131230908;

    public static final int parallax = 2131230909;

    public static final int parent = 2131230910;

    public static final int parentPanel = 2131230911;

    public static final int parent_matrix = 2131230912;

    public static final int percent = 2131230913;

    public static final int pin = 2131230916;

    public static final int progress_circular = 2131230920;

    public static final int progress_horizontal = 2131230921;

    public static final int radio = 2131230922;

    public static final int right = 2131230924;

    public static final int right_icon = 2131230925;

    public static final int right_side = 2131230926;

    public static final int save_image_matrix = 2131230932;

    public static final int save_non_transition_alpha = 2131230933;

    public static final int save_scale_type = 2131230934;

    public static final int screen = 2131230936;

    public static final int scrollIndicatorDown = 2131230938;

    public static final int scrollIndicatorUp = 2131230939;

    public static final int scrollView = 2131230940;

    public static final int scrollable = 2131230941;

    public static final int search_badge = 2131230942;

    public static final int search_bar = 2131230943;

    public static final int search_button = 2131230944;

    public static final int search_close_btn = 2131230945;

    public static final int search_edit_frame = 2131230946;

    public static final int search_go_btn = 2131230947;

    public static final int search_mag_icon = 2131230948;

    public static final int search_plate = 2131230949;

    public static final int search_src_text = 2131230950;

    public static final int search_voice_btn = 2131230951;

    public static final int select_dialog_listview = 2131230952;

    public static final int selected = 2131230955;

    public static final int shortcut = 2131230958;

    public static final int smallLabel = 2131230963;

    public static final int snackbar_action = 2131230964;

    public static final int snackbar_text = 2131230965;

    public static final int spacer = 2131230968;

    public static final int split_action_bar = 2131230969;

    public static final int spread = 2131230970;

    public static final int spread_inside = 2131230971;

    public static final int src_atop = 2131230972;

    public static final int src_in = 2131230973;

    public static final int src_over = 2131230974;

    public static final int start = 2131230976;

    public static final int status_bar_latest_event_content = 2131230977;

    public static final int stretch = 2131230981;

    public static final int submenuarrow = 2131230982;

    public static final int submit_area = 2131230983;

    public static final int tabMode = 2131230984;

    public static final int tag_accessibility_actions = 2131230985;

    public static final int tag_accessibility_clickable_spans = 2131230986;

    public static final int tag_accessibility_heading = 2131230987;

    public static final int tag_accessibility_pane_title = 2131230988;

    public static final int tag_screen_reader_focusable = 2131230989;

    public static final int tag_transition_group = 2131230990;

    public static final int tag_unhandled_key_event_manager = 2131230991;

    public static final int tag_unhandled_key_listeners = 2131230992;

    public static final int text = 2131230993;

    public static final int text2 = 2131230995;

    public static final int textSpacerNoButtons = 2131230996;

    public static final int textSpacerNoTitle = 2131230997;

    public static final int text_input_password_toggle = 2131230999;

    public static final int textinput_counter = 2131231000;

    public static final int textinput_error = 2131231001;

    public static final int textinput_helper_text = 2131231002;

    public static final int time = 2131231003;

    public static final int title = 2131231004;

    public static final int titleDividerNoCustom = 2131231005;

    public static final int title_template = 2131231007;

    public static final int top = 2131231020;

    public static final int topPanel = 2131231021;

    public static final int touch_outside = 2131231022;

    public static final int transition_current_scene = 2131231023;

    public static final int transition_layout_save = 2131231024;

    public static final int transition_position = 2131231025;

    public static final int transition_scene_layoutid_cache = 2131231026;

    public static final int transition_transform = 2131231027;

    public static final int unchecked = 2131231031;

    public static final int uniform = 2131231033;

    public static final int unlabeled = 2131231034;

    public static final int up = 2131231035;

    public static final int view_offset_helper = 2131231037;

    public static final int visible = 2131231038;

    public static final int wrap = 2131231041;

    public static final int wrap_content = 2131231042;

    /**
     * MainActivity looks this up in onCreate.
     */
    public static final int adViewBanner = 2131230781;

    /**
     * The later button in ExitDialog: it is found by this id in onCreate and matched against
     * v.getId() in onClick to finish the activities.
     */
    public static final int rl_later = 2131230927;

    /**
     * The rate-us button in ExitDialog, matched in onClick to open the store page through
     * StartActivity. Its value must differ from rl_share and rl_later so the branches stay apart.
     */
    public static final int rl_rateus = 2131230928;

    /**
     * The share button in ExitDialog, matched in onClick to call StartActivity.shareApp.
     */
    public static final int rl_share = 2131230929;

    /**
     * The TextView in ExitDialog that gets the formatted dialogexitlike message.
     */
    public static final int txt_extra = 2131231029;

    /**
     * ExitDialog looks this up in onCreate.
     */
    public static final int txt_title = 2131231030;
}
