/*
 * Maps each drawable name to a fixed int identifier that Android resource calls take in place of
 * the drawable itself. Other code reads these constants, for example passing one to a resource
 * lookup or an image setter, and the platform resolves the number against the packaged resource
 * table at run time. The class holds nothing but constants, shares no mutable state and needs no
 * call order. Nothing here loads or checks a drawable. A value only works if the packaged
 * resources carry the same number for that name.
 */
package com.gallalio.android.valtetix;

/**
 * Declared final so no subclass can add or shadow entries. Every member is static, so callers read
 * the constants through the class name and never need an instance.
 */
public final class R$drawable {
	/**
	 * Each field is a compile-time constant, so javac copies its number into every class that
	 * reads it. A changed value here reaches those callers only after they are recompiled; until
	 * then they still ask for the old number. The first value is 2131230720 and each later line
	 * adds one, so no two names share an identifier.
	 */
	public final static int abc_ab_share_pack_mtrl_alpha = 2131230720;
	public final static int abc_action_bar_item_background_material = 2131230721;
	public final static int abc_btn_borderless_material = 2131230722;
	public final static int abc_btn_check_material = 2131230723;
	public final static int abc_btn_check_material_anim = 2131230724;
	/**
	 * The numeric suffixes are part of the names and are not offsets. abc_btn_check_to_on_mtrl_015
	 * is 2131230726, one above the _000 entry at 2131230725, because the entry's position in the
	 * list sets its value, not its suffix.
	 */
	public final static int abc_btn_check_to_on_mtrl_000 = 2131230725;
	public final static int abc_btn_check_to_on_mtrl_015 = 2131230726;
	public final static int abc_btn_colored_material = 2131230727;
	public final static int abc_btn_default_mtrl_shape = 2131230728;
	public final static int abc_btn_radio_material = 2131230729;
	public final static int abc_btn_radio_material_anim = 2131230730;
	public final static int abc_btn_radio_to_on_mtrl_000 = 2131230731;
	public final static int abc_btn_radio_to_on_mtrl_015 = 2131230732;
	/**
	 * The same holds here: the _00001 and _00012 suffixes still give neighbouring values,
	 * 2131230733 and 2131230734, since nothing lies between the two names in sort order.
	 */
	public final static int abc_btn_switch_to_on_mtrl_00001 = 2131230733;
	public final static int abc_btn_switch_to_on_mtrl_00012 = 2131230734;
	public final static int abc_cab_background_internal_bg = 2131230735;
	public final static int abc_cab_background_top_material = 2131230736;
	public final static int abc_cab_background_top_mtrl_alpha = 2131230737;
	public final static int abc_control_background_material = 2131230738;
	public final static int abc_dialog_material_background = 2131230739;
	public final static int abc_edit_text_material = 2131230740;
	public final static int abc_ic_ab_back_material = 2131230741;
	public final static int abc_ic_arrow_drop_right_black_24dp = 2131230742;
	public final static int abc_ic_clear_material = 2131230743;
	public final static int abc_ic_commit_search_api_mtrl_alpha = 2131230744;
	public final static int abc_ic_go_search_api_material = 2131230745;
	public final static int abc_ic_menu_copy_mtrl_am_alpha = 2131230746;
	public final static int abc_ic_menu_cut_mtrl_alpha = 2131230747;
	public final static int abc_ic_menu_overflow_material = 2131230748;
	public final static int abc_ic_menu_paste_mtrl_am_alpha = 2131230749;
	public final static int abc_ic_menu_selectall_mtrl_alpha = 2131230750;
	public final static int abc_ic_menu_share_mtrl_alpha = 2131230751;
	public final static int abc_ic_search_api_material = 2131230752;
	public final static int abc_ic_voice_search_api_material = 2131230753;
	public final static int abc_item_background_holo_dark = 2131230754;
	public final static int abc_item_background_holo_light = 2131230755;
	public final static int abc_list_divider_material = 2131230756;
	public final static int abc_list_divider_mtrl_alpha = 2131230757;
	public final static int abc_list_focused_holo = 2131230758;
	public final static int abc_list_longpressed_holo = 2131230759;
	public final static int abc_list_pressed_holo_dark = 2131230760;
	public final static int abc_list_pressed_holo_light = 2131230761;
	public final static int abc_list_selector_background_transition_holo_dark = 2131230762;
	public final static int abc_list_selector_background_transition_holo_light = 2131230763;
	public final static int abc_list_selector_disabled_holo_dark = 2131230764;
	public final static int abc_list_selector_disabled_holo_light = 2131230765;
	public final static int abc_list_selector_holo_dark = 2131230766;
	public final static int abc_list_selector_holo_light = 2131230767;
	public final static int abc_menu_hardkey_panel_mtrl_mult = 2131230768;
	public final static int abc_popup_background_mtrl_mult = 2131230769;
	public final static int abc_ratingbar_indicator_material = 2131230770;
	public final static int abc_ratingbar_material = 2131230771;
	public final static int abc_ratingbar_small_material = 2131230772;
	public final static int abc_scrubber_control_off_mtrl_alpha = 2131230773;
	public final static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230774;
	public final static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230775;
	public final static int abc_scrubber_primary_mtrl_alpha = 2131230776;
	public final static int abc_scrubber_track_mtrl_alpha = 2131230777;
	public final static int abc_seekbar_thumb_material = 2131230778;
	public final static int abc_seekbar_tick_mark_material = 2131230779;
	public final static int abc_seekbar_track_material = 2131230780;
	public final static int abc_spinner_mtrl_am_alpha = 2131230781;
	public final static int abc_spinner_textfield_background_material = 2131230782;
	public final static int abc_star_black_48dp = 2131230783;
	public final static int abc_star_half_black_48dp = 2131230784;
	public final static int abc_switch_thumb_material = 2131230785;
	public final static int abc_switch_track_mtrl_alpha = 2131230786;
	public final static int abc_tab_indicator_material = 2131230787;
	public final static int abc_tab_indicator_mtrl_alpha = 2131230788;
	public final static int abc_text_cursor_material = 2131230789;
	public final static int abc_text_select_handle_left_mtrl = 2131230790;
	public final static int abc_text_select_handle_middle_mtrl = 2131230791;
	public final static int abc_text_select_handle_right_mtrl = 2131230792;
	public final static int abc_textfield_activated_mtrl_alpha = 2131230793;
	public final static int abc_textfield_default_mtrl_alpha = 2131230794;
	public final static int abc_textfield_search_activated_mtrl_alpha = 2131230795;
	public final static int abc_textfield_search_default_mtrl_alpha = 2131230796;
	public final static int abc_textfield_search_material = 2131230797;
	/**
	 * A worked position check: this is the 79th entry, so its value is 2131230720 plus 78, which
	 * gives the 2131230798 written here.
	 */
	public final static int abc_vector_test = 2131230798;
	/**
	 * Entries run in name order. The abc_ group ends above this line, and the next prefix starts
	 * here. The count carries on across the group boundary with no gap.
	 */
	public final static int admob_close_button_black_circle_white_cross = 2131230799;
	public final static int admob_close_button_white_circle_black_cross = 2131230800;
	public final static int admob_close_button_white_cross = 2131230801;
	/**
	 * barcode and qrcode at 2131230903 are separate identifiers that sit far apart, because
	 * sorting by name places other groups between them. Code that picks one of the two must name
	 * each constant explicitly; it cannot derive one from the other.
	 */
	public final static int barcode = 2131230802;
	public final static int btn_checkbox_checked_mtrl = 2131230803;
	public final static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230804;
	public final static int btn_checkbox_unchecked_mtrl = 2131230805;
	public final static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230806;
	public final static int btn_radio_off_mtrl = 2131230807;
	public final static int btn_radio_off_to_on_mtrl_animation = 2131230808;
	public final static int btn_radio_on_mtrl = 2131230809;
	public final static int btn_radio_on_to_off_mtrl_animation = 2131230810;
	/**
	 * The sign-in icon and text entries come in dark, light and disabled families, with focused,
	 * normal and background variants. Each variant has its own identifier, so showing a different
	 * state means passing a different constant.
	 */
	public final static int common_full_open_on_phone = 2131230811;
	public final static int common_google_signin_btn_icon_dark = 2131230812;
	public final static int common_google_signin_btn_icon_dark_focused = 2131230813;
	public final static int common_google_signin_btn_icon_dark_normal = 2131230814;
	public final static int common_google_signin_btn_icon_dark_normal_background = 2131230815;
	public final static int common_google_signin_btn_icon_disabled = 2131230816;
	public final static int common_google_signin_btn_icon_light = 2131230817;
	public final static int common_google_signin_btn_icon_light_focused = 2131230818;
	public final static int common_google_signin_btn_icon_light_normal = 2131230819;
	public final static int common_google_signin_btn_icon_light_normal_background = 2131230820;
	public final static int common_google_signin_btn_text_dark = 2131230821;
	public final static int common_google_signin_btn_text_dark_focused = 2131230822;
	public final static int common_google_signin_btn_text_dark_normal = 2131230823;
	public final static int common_google_signin_btn_text_dark_normal_background = 2131230824;
	public final static int common_google_signin_btn_text_disabled = 2131230825;
	public final static int common_google_signin_btn_text_light = 2131230826;
	public final static int common_google_signin_btn_text_light_focused = 2131230827;
	public final static int common_google_signin_btn_text_light_normal = 2131230828;
	public final static int common_google_signin_btn_text_light_normal_background = 2131230829;
	/**
	 * Five cpv_ entries, 2131230830 through 2131230834, form a contiguous block only because their
	 * names share a prefix. Adding a name that sorts among them would move all later values.
	 */
	public final static int cpv_alpha = 2131230830;
	public final static int cpv_btn_background = 2131230831;
	public final static int cpv_btn_background_pressed = 2131230832;
	public final static int cpv_ic_arrow_right_black_24dp = 2131230833;
	public final static int cpv_preset_checked = 2131230834;
	/**
	 * Disabled and standard sit next to each other here, at 2131230835 and 2131230836, only
	 * because of alphabetical order.
	 */
	public final static int googleg_disabled_color_18 = 2131230835;
	public final static int googleg_standard_color_18 = 2131230836;
	public final static int home = 2131230837;
	public final static int ic_action_add_contact = 2131230838;
	public final static int ic_action_add_picture = 2131230839;
	public final static int ic_action_api = 2131230840;
	public final static int ic_action_clear_all = 2131230841;
	public final static int ic_action_clipboard = 2131230842;
	public final static int ic_action_copy = 2131230843;
	public final static int ic_action_del = 2131230844;
	/**
	 * Flash off and flash on are separate adjacent identifiers, 2131230845 and 2131230846. Code
	 * that toggles between them must swap the constant. Stepping by one would work only while the
	 * two stay neighbours in name order.
	 */
	public final static int ic_action_device_access_flash_off = 2131230845;
	public final static int ic_action_device_access_flash_on = 2131230846;
	public final static int ic_action_device_access_switch_camera = 2131230847;
	public final static int ic_action_fav = 2131230848;
	public final static int ic_action_geo = 2131230849;
	public final static int ic_action_history = 2131230850;
	public final static int ic_action_review = 2131230851;
	public final static int ic_action_save = 2131230852;
	public final static int ic_action_save_list = 2131230853;
	public final static int ic_action_scan = 2131230854;
	public final static int ic_action_search = 2131230855;
	public final static int ic_action_search_light = 2131230856;
	public final static int ic_action_settings = 2131230857;
	public final static int ic_action_share = 2131230858;
	public final static int ic_action_undo = 2131230859;
	public final static int ic_action_url = 2131230860;
	public final static int ic_action_usb = 2131230861;
	public final static int ic_app_alpha = 2131230862;
	public final static int ic_arrow_down_24dp = 2131230863;
	/**
	 * Each call answer or decline icon is followed by a _low variant one value higher, for example
	 * 2131230864 and 2131230865. Each variant is still its own resource, and each must be present
	 * in the packaged table.
	 */
	public final static int ic_call_answer = 2131230864;
	public final static int ic_call_answer_low = 2131230865;
	public final static int ic_call_answer_video = 2131230866;
	public final static int ic_call_answer_video_low = 2131230867;
	public final static int ic_call_decline = 2131230868;
	public final static int ic_call_decline_low = 2131230869;
	/**
	 * Eight ic_file_ entries run from 2131230870 to 2131230877. Any code that chooses among them
	 * keys on these names, so renaming one breaks those callers at compile time rather than at run
	 * time.
	 */
	public final static int ic_file_audio = 2131230870;
	public final static int ic_file_compressed = 2131230871;
	public final static int ic_file_folder = 2131230872;
	public final static int ic_file_image = 2131230873;
	public final static int ic_file_text = 2131230874;
	public final static int ic_file_unknow = 2131230875;
	public final static int ic_file_up = 2131230876;
	public final static int ic_file_video = 2131230877;
	public final static int ic_history = 2131230878;
	public final static int ic_icon_barcode = 2131230879;
	public final static int ic_icon_mybarcode = 2131230880;
	public final static int ic_icon_picture = 2131230881;
	public final static int ic_icon_qrcode = 2131230882;
	/**
	 * The launcher icon and its background are two identifiers, 2131230883 and 2131230884. Each is
	 * resolved on its own, so changing one does not change the other.
	 */
	public final static int ic_launcher = 2131230883;
	public final static int ic_launcher_background = 2131230884;
	public final static int ic_shortcut_barcode = 2131230885;
	public final static int ic_shortcut_qrcode = 2131230886;
	/**
	 * The notification_ group runs from 2131230887 to 2131230898. The notify_ entry after it at
	 * 2131230899 sorts separately because its prefix differs.
	 */
	public final static int notification_action_background = 2131230887;
	public final static int notification_bg = 2131230888;
	public final static int notification_bg_low = 2131230889;
	public final static int notification_bg_low_normal = 2131230890;
	public final static int notification_bg_low_pressed = 2131230891;
	public final static int notification_bg_normal = 2131230892;
	public final static int notification_bg_normal_pressed = 2131230893;
	public final static int notification_icon_background = 2131230894;
	public final static int notification_oversize_large_icon_bg = 2131230895;
	public final static int notification_template_icon_bg = 2131230896;
	public final static int notification_template_icon_low_bg = 2131230897;
	public final static int notification_tile_bg = 2131230898;
	public final static int notify_panel_notification_icon_bg = 2131230899;
	/**
	 * The two offline dialog entries are adjacent: the background at 2131230900 and the icon at
	 * 2131230901.
	 */
	public final static int offline_dialog_background = 2131230900;
	public final static int offline_dialog_default_icon_42dp = 2131230901;
	public final static int preference_list_divider_material = 2131230902;
	public final static int qrcode = 2131230903;
	public final static int sina = 2131230904;
	/**
	 * test_level_drawable is 2131230905. Like every entry, it is resolved only when some caller
	 * passes this number to a resource lookup.
	 */
	public final static int test_level_drawable = 2131230905;
	public final static int tooltip_frame_dark = 2131230906;
	public final static int tooltip_frame_light = 2131230907;
	/**
	 * twitter closes the list at 2131230908. That is 188 above the first value, which matches 189
	 * entries. A new name inserted in sort order would shift every later value by one, so any
	 * number copied out of this class by hand goes stale, and a lookup with a stale number either
	 * fails to find a drawable or returns a neighbouring one.
	 */
	public final static int twitter = 2131230908;
}
