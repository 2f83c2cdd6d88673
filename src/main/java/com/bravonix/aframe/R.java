package com.bravonix.aframe;

public final class R {

    public static final class attr {
        public static final int behindOffset = 2130771971;
        public static final int behindScrollScale = 2130771973;
        public static final int behindWidth = 2130771972;
        public static final int border_color = 2130771984;
        public static final int border_width = 2130771983;
        public static final int corner_radius = 2130771982;
        public static final int fadeDegree = 2130771979;
        public static final int fadeEnabled = 2130771978;
        public static final int mode = 2130771968;
        public static final int mutate_background = 2130771985;
        public static final int oval = 2130771986;
        public static final int selectorDrawable = 2130771981;
        public static final int selectorEnabled = 2130771980;
        public static final int shadowDrawable = 2130771976;
        public static final int shadowWidth = 2130771977;
        public static final int shape = 2130771990;
        public static final int svg_raw_resource = 2130771991;
        public static final int tile_mode = 2130771987;
        public static final int tile_mode_x = 2130771988;
        public static final int tile_mode_y = 2130771989;
        public static final int touchModeAbove = 2130771974;
        public static final int touchModeBehind = 2130771975;
        public static final int viewAbove = 2130771969;
        public static final int viewBehind = 2130771970;
    }

    public static final class color {
        public static final int transparent = 2131165184;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837724;
    }

    public static final class id {
        public static final int app_logo = 2131231001;
        public static final int app_logo_province = 2131231002;
        public static final int app_name = 2131231003;
        public static final int app_name_title = 2131231000;
        public static final int app_need_size = 2131231006;
        public static final int app_progress = 2131231007;
        public static final int app_size = 2131231005;
        public static final int app_version = 2131231004;
        public static final int circle = 2131230787;
        public static final int clamp = 2131230784;
        public static final int click_down = 2131231019;
        public static final int click_down_img = 2131231020;
        public static final int click_upload = 2131231008;
        public static final int close = 2131231047;
        public static final int down_click_linearLayout = 2131231014;
        public static final int downlaod_progress_horizontal = 2131231144;
        public static final int download_app_name = 2131231142;
        public static final int download_app_version = 2131231143;
        public static final int download_layout = 2131231138;
        public static final int fullscreen = 2131230781;
        public static final int getui_notification__style2_title = 2131230969;
        public static final int getui_notification_bg = 2131230961;
        public static final int getui_notification_date = 2131230963;
        public static final int getui_notification_download_content = 2131230973;
        public static final int getui_notification_download_progressbar = 2131230974;
        public static final int getui_notification_icon = 2131230962;
        public static final int getui_notification_icon2 = 2131230964;
        public static final int getui_notification_style1 = 2131230965;
        public static final int getui_notification_style1_content = 2131230967;
        public static final int getui_notification_style1_title = 2131230966;
        public static final int getui_notification_style2 = 2131230968;
        public static final int getui_notification_style3 = 2131230970;
        public static final int getui_notification_style3_content = 2131230971;
        public static final int getui_notification_style4 = 2131230972;
        public static final int left = 2131230779;
        public static final int m_background = 2131230999;
        public static final int manage_app = 2131231016;
        public static final int margin = 2131230782;
        public static final int maybe = 2131231021;
        public static final int maybe_list = 2131231022;
        public static final int mirror = 2131230785;
        public static final int next_time = 2131231018;
        public static final int none = 2131230783;
        public static final int notification_background = 2131231125;
        public static final int notification_diffsize = 2131231135;
        public static final int notification_fullsize = 2131231134;
        public static final int notification_icon = 2131231127;
        public static final int notification_layout = 2131231126;
        public static final int notification_name = 2131231131;
        public static final int notification_right = 2131231128;
        public static final int notification_right_left = 2131231129;
        public static final int notification_right_top_left = 2131231130;
        public static final int notification_right_under_left = 2131231133;
        public static final int notification_update_icon = 2131231136;
        public static final int notification_update_text = 2131231137;
        public static final int notification_version = 2131231132;
        public static final int other_operation = 2131231015;
        public static final int rec_install1 = 2131231025;
        public static final int rec_install2 = 2131231031;
        public static final int rec_install3 = 2131231037;
        public static final int rec_install4 = 2131231043;
        public static final int recommend1 = 2131231028;
        public static final int recommend2 = 2131231034;
        public static final int recommend3 = 2131231040;
        public static final int recommend4 = 2131231046;
        public static final int recommend_lin1 = 2131231023;
        public static final int recommend_lin2 = 2131231029;
        public static final int recommend_lin3 = 2131231035;
        public static final int recommend_lin4 = 2131231041;
        public static final int recommend_logo1 = 2131231024;
        public static final int recommend_logo2 = 2131231030;
        public static final int recommend_logo3 = 2131231036;
        public static final int recommend_logo4 = 2131231042;
        public static final int recommend_pro1 = 2131231026;
        public static final int recommend_pro2 = 2131231032;
        public static final int recommend_pro3 = 2131231038;
        public static final int recommend_pro4 = 2131231044;
        public static final int rectangle = 2131230788;
        public static final int repeat = 2131230786;
        public static final int right = 2131230780;
        public static final int setup_app_name = 2131231146;
        public static final int setup_app_version = 2131231147;
        public static final int setup_icon = 2131231149;
        public static final int setup_layout = 2131231145;
        public static final int setup_message = 2131231148;
        public static final int setup_text = 2131231150;
        public static final int status = 2131231139;
        public static final int status1 = 2131231027;
        public static final int status2 = 2131231033;
        public static final int status3 = 2131231039;
        public static final int status4 = 2131231045;
        public static final int status_img = 2131231140;
        public static final int status_txt = 2131231141;
        public static final int svg = 2131230789;
        public static final int tag_image_url = 2131230720;
        public static final int update = 2131231010;
        public static final int update_msg = 2131231011;
        public static final int update_msg1 = 2131231012;
        public static final int update_msg2 = 2131231013;
        public static final int upload_status = 2131231009;
        public static final int wifi_download = 2131231017;
    }

    public static final class layout {
        public static final int activity_main = 2130903041;
        public static final int getui_notification = 2130903066;
        public static final int increment_popup_dialog = 2130903076;
        public static final int notification_inc = 2130903094;
    }

    public static final class string {
        public static final int app_name = 2131296256;
        public static final int hello_world = 2131296257;
    }

    public static final class styleable {
        public static final int CustomShapeImageView_shape = 0;
        public static final int CustomShapeImageView_svg_raw_resource = 1;
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_border_color = 3;
        public static final int RoundedImageView_border_width = 2;
        public static final int RoundedImageView_corner_radius = 1;
        public static final int RoundedImageView_mutate_background = 4;
        public static final int RoundedImageView_oval = 5;
        public static final int RoundedImageView_tile_mode = 6;
        public static final int RoundedImageView_tile_mode_x = 7;
        public static final int RoundedImageView_tile_mode_y = 8;
        public static final int[] CustomShapeImageView = {R.attr.shape, R.attr.svg_raw_resource};
        public static final int[] RoundedImageView = {16843037, R.attr.corner_radius, R.attr.border_width, R.attr.border_color, R.attr.mutate_background, R.attr.oval, R.attr.tile_mode, R.attr.tile_mode_x, R.attr.tile_mode_y};
        public static final int[] SlidingMenu = {R.attr.mode, R.attr.viewAbove, R.attr.viewBehind, R.attr.behindOffset, R.attr.behindWidth, R.attr.behindScrollScale, R.attr.touchModeAbove, R.attr.touchModeBehind, R.attr.shadowDrawable, R.attr.shadowWidth, R.attr.fadeEnabled, R.attr.fadeDegree, R.attr.selectorEnabled, R.attr.selectorDrawable};
    }
}
