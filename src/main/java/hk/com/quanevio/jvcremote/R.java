package hk.com.quanevio.jvcremote;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}

    public static final class array {
        public static final int grid_string_array=0x7f010000;
        public static final int s_gesture_help_arr=0x7f010001;
        public static final int source_array=0x7f010002;
        private array() {}
    }

    public static final class color {
        public static final int bright_blue=0x7f020000;
        public static final int colorAccent=0x7f020001;
        public static final int colorBlack=0x7f020002;
        public static final int colorDialogBg=0x7f020003;
        public static final int colorDialogTv=0x7f020004;
        public static final int colorGesture=0x7f020005;
        public static final int colorGray=0x7f020006;
        public static final int colorPressed=0x7f020007;
        public static final int colorPrimary=0x7f020008;
        public static final int colorPrimaryDark=0x7f020009;
        public static final int colorRed=0x7f02000a;
        public static final int colorSettingGray=0x7f02000b;
        public static final int colorTranslucent=0x7f02000c;
        public static final int colorTransparent=0x7f02000d;
        public static final int colorWhite=0x7f02000e;
        private color() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f030000;
        public static final int activity_vertical_margin=0x7f030001;
        private dimen() {}
    }

    public static final class drawable {
        public static final int dancing_light_landscape=0x7f040000;
        public static final int dancing_light_portrait=0x7f040001;
        public static final int dialog_bg=0x7f040002;
        public static final int dialog_button_bg=0x7f040003;
        public static final int pager_point=0x7f040004;
        public static final int setting_btn_bg=0x7f040005;
        public static final int view_background_bg=0x7f040006;
        public static final int view_background_pressed_bg=0x7f040007;
        private drawable() {}
    }

    public static final class id {
        public static final int dab_button_layout=0x7f050000;
        public static final int dialog=0x7f050001;
        public static final int id_about_back_btn=0x7f050002;
        public static final int id_about_list=0x7f050003;
        public static final int id_about_title_text=0x7f050004;
        public static final int id_connect_text=0x7f050005;
        public static final int id_connection_device_address=0x7f050006;
        public static final int id_connection_device_name=0x7f050007;
        public static final int id_control_0=0x7f050008;
        public static final int id_control_1=0x7f050009;
        public static final int id_control_2=0x7f05000a;
        public static final int id_control_3=0x7f05000b;
        public static final int id_control_4=0x7f05000c;
        public static final int id_control_5=0x7f05000d;
        public static final int id_control_6=0x7f05000e;
        public static final int id_control_7=0x7f05000f;
        public static final int id_control_8=0x7f050010;
        public static final int id_control_9=0x7f050011;
        public static final int id_control_clear=0x7f050012;
        public static final int id_control_down_btn=0x7f050013;
        public static final int id_control_enter=0x7f050014;
        public static final int id_control_layout=0x7f050015;
        public static final int id_control_layout_1=0x7f050016;
        public static final int id_control_layout_2=0x7f050017;
        public static final int id_control_next_btn=0x7f050018;
        public static final int id_control_play_btn=0x7f050019;
        public static final int id_control_prev_btn=0x7f05001a;
        public static final int id_control_up_btn=0x7f05001b;
        public static final int id_control_vol_down_btn=0x7f05001c;
        public static final int id_control_vol_up_btn=0x7f05001d;
        public static final int id_direct_text=0x7f05001e;
        public static final int id_disconnected_layout=0x7f05001f;
        public static final int id_disconnected_text=0x7f050020;
        public static final int id_driver_gesture_view=0x7f050021;
        public static final int id_driver_mode_layout=0x7f050022;
        public static final int id_driver_mode_other_layout=0x7f050023;
        public static final int id_drvier_other_text_1=0x7f050024;
        public static final int id_drvier_other_text_2=0x7f050025;
        public static final int id_drvier_other_text_3=0x7f050026;
        public static final int id_drvier_other_text_4=0x7f050027;
        public static final int id_fragment_layout=0x7f050028;
        public static final int id_fragment_root=0x7f050029;
        public static final int id_help_back_btn=0x7f05002a;
        public static final int id_help_item_gif_image=0x7f05002b;
        public static final int id_help_item_text=0x7f05002c;
        public static final int id_help_list=0x7f05002d;
        public static final int id_help_text=0x7f05002e;
        public static final int id_help_title_text=0x7f05002f;
        public static final int id_home_popup_connection_layout=0x7f050030;
        public static final int id_home_popup_connection_text=0x7f050031;
        public static final int id_home_popup_main_layout=0x7f050032;
        public static final int id_home_popup_mode_layout=0x7f050033;
        public static final int id_home_popup_mode_text=0x7f050034;
        public static final int id_home_popup_preference_layout=0x7f050035;
        public static final int id_item_describe_text=0x7f050036;
        public static final int id_item_main_text=0x7f050037;
        public static final int id_list_enter=0x7f050038;
        public static final int id_listview=0x7f050039;
        public static final int id_main_connect_image=0x7f05003a;
        public static final int id_main_mode_image=0x7f05003b;
        public static final int id_main_preference_image=0x7f05003c;
        public static final int id_mute_text=0x7f05003d;
        public static final int id_passenger_mode_layout=0x7f05003e;
        public static final int id_passenger_mode_view_pager=0x7f05003f;
        public static final int id_passenger_other_message_layout=0x7f050040;
        public static final int id_passenger_other_text_1=0x7f050041;
        public static final int id_passenger_other_text_2=0x7f050042;
        public static final int id_passenger_other_text_3=0x7f050043;
        public static final int id_passenger_other_text_4=0x7f050044;
        public static final int id_point_images=0x7f050045;
        public static final int id_point_layout=0x7f050046;
        public static final int id_root_layout=0x7f050047;
        public static final int id_setting_back_btn=0x7f050048;
        public static final int id_setting_btn=0x7f050049;
        public static final int id_setting_list=0x7f05004a;
        public static final int id_setting_text=0x7f05004b;
        public static final int id_setting_title_text=0x7f05004c;
        public static final int id_source_next=0x7f05004d;
        public static final int id_source_pre=0x7f05004e;
        public static final int id_source_text=0x7f05004f;
        public static final int id_view=0x7f050050;
        public static final int id_volume_text=0x7f050051;
        public static final int id_welcome_image_id=0x7f050052;
        public static final int message_tv=0x7f050053;
        public static final int ok_btn=0x7f050054;
        public static final int title_view=0x7f050055;
        private id() {}
    }

    public static final class layout {
        public static final int about_fragment_layout=0x7f060000;
        public static final int activity_main_home=0x7f060001;
        public static final int connection_item_layout=0x7f060002;
        public static final int connection_main_layout=0x7f060003;
        public static final int help_item_layout=0x7f060004;
        public static final int help_main_fragment_layout=0x7f060005;
        public static final int multi_meida_mode_fragment_layout=0x7f060006;
        public static final int passenger_mode_page1_layout=0x7f060007;
        public static final int passenger_mode_page2_layout=0x7f060008;
        public static final int setting_item_layout=0x7f060009;
        public static final int setting_item_main_layout=0x7f06000a;
        public static final int setting_main_layout=0x7f06000b;
        public static final int warning_dialog_layout=0x7f06000c;
        public static final int welcome_activity_layout=0x7f06000d;
        private layout() {}
    }

    public static final class mipmap {
        public static final int dancing_light_landscape=0x7f070000;
        public static final int dancing_light_portrait=0x7f070001;
        public static final int gesture_down_curve=0x7f070002;
        public static final int gesture_down_slide=0x7f070003;
        public static final int gesture_left_curve=0x7f070004;
        public static final int gesture_left_slide=0x7f070005;
        public static final int gesture_right_curve=0x7f070006;
        public static final int gesture_right_slide=0x7f070007;
        public static final int gesture_screen_touch=0x7f070008;
        public static final int gesture_two_fingers_down_slide=0x7f070009;
        public static final int gesture_two_fingers_left_slide=0x7f07000a;
        public static final int gesture_two_fingers_right_slide=0x7f07000b;
        public static final int gesture_two_fingers_up_slide=0x7f07000c;
        public static final int gesture_up_curve=0x7f07000d;
        public static final int gesture_up_slide=0x7f07000e;
        public static final int gr_splash_jvc=0x7f07000f;
        public static final int ic_bar_back=0x7f070010;
        public static final int ic_bar_drawer=0x7f070011;
        public static final int ic_control_directional_left=0x7f070012;
        public static final int ic_control_directional_right=0x7f070013;
        public static final int ic_control_directional_vdown=0x7f070014;
        public static final int ic_control_directional_vup=0x7f070015;
        public static final int ic_control_down=0x7f070016;
        public static final int ic_control_next=0x7f070017;
        public static final int ic_control_pause=0x7f070018;
        public static final int ic_control_play=0x7f070019;
        public static final int ic_control_prev=0x7f07001a;
        public static final int ic_control_return=0x7f07001b;
        public static final int ic_control_up=0x7f07001c;
        public static final int ic_control_vol_down=0x7f07001d;
        public static final int ic_control_vol_up=0x7f07001e;
        public static final int ic_driver_folder_repeat=0x7f07001f;
        public static final int ic_driver_folder_shuffle=0x7f070020;
        public static final int ic_driver_repeat_all=0x7f070021;
        public static final int ic_driver_repeat_once=0x7f070022;
        public static final int ic_driver_shuffle=0x7f070023;
        public static final int ic_driver_ti=0x7f070024;
        public static final int ic_launcher=0x7f070025;
        public static final int ic_launcher_plus=0x7f070026;
        public static final int ic_popup_disconnect=0x7f070027;
        public static final int ic_popup_mode=0x7f070028;
        public static final int ic_popup_preference=0x7f070029;
        public static final int ic_popup_setting=0x7f07002a;
        public static final int ic_soundset_fader_left=0x7f07002b;
        public static final int ic_soundset_fader_right=0x7f07002c;
        public static final int ic_track=0x7f07002d;
        public static final int ic_track_current=0x7f07002e;
        public static final int list_enter=0x7f07002f;
        private mipmap() {}
    }

    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int s_about=0x7f080001;
        public static final int s_about_describe=0x7f080002;
        public static final int s_album=0x7f080003;
        public static final int s_application_version=0x7f080004;
        public static final int s_artist=0x7f080005;
        public static final int s_clear=0x7f080006;
        public static final int s_connect_failed=0x7f080007;
        public static final int s_connect_str=0x7f080008;
        public static final int s_connected=0x7f080009;
        public static final int s_default=0x7f08000a;
        public static final int s_direct=0x7f08000b;
        public static final int s_disconnect=0x7f08000c;
        public static final int s_disconnected=0x7f08000d;
        public static final int s_driver_mode=0x7f08000e;
        public static final int s_enter=0x7f08000f;
        public static final int s_gesture_control_tutorial=0x7f080010;
        public static final int s_help=0x7f080011;
        public static final int s_help_describe=0x7f080012;
        public static final int s_help_gesture=0x7f080013;
        public static final int s_legal_agreement=0x7f080014;
        public static final int s_legal_agreement_1=0x7f080015;
        public static final int s_legal_agreement_describe=0x7f080016;
        public static final int s_mute=0x7f080017;
        public static final int s_ok=0x7f080018;
        public static final int s_open_source_licenses=0x7f080019;
        public static final int s_open_source_licenses_1=0x7f08001a;
        public static final int s_passenger_mode=0x7f08001b;
        public static final int s_setting=0x7f08001c;
        public static final int s_song=0x7f08001d;
        public static final int s_volume=0x7f08001e;
        private string() {}
    }

    public static final class style {
        public static final int AppTheme=0x7f090000;
        public static final int new_dialog=0x7f090001;
        private style() {}
    }
}
