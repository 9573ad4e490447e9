package com.elrelor.app;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;
    }

    public static final class xml { private xml() {} public static int locales_config = 0x7f100002; }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_foreground = 0x7f070075;
    }

    public static final class style {
        private style() {}
        public static int Theme_ElreLor = 0x7f0e0110;
    }

    public static final class color {
        private color() {}
        public static int ic_launcher_background = 0x7f050044;
        public static int ios_bg = 0x7f050045;
        public static int ios_blue = 0x7f050046;
        public static int ios_card = 0x7f050047;
        public static int ios_green = 0x7f050048;
        public static int ios_label = 0x7f050049;
        public static int ios_red = 0x7f05004a;
        public static int ios_secondary_label = 0x7f05004b;
        public static int ios_separator = 0x7f05004c;
    }

    public static final class string {
        private string() {}
        public static int action_cancel = 0x7f0d001b;
        public static int action_delete = 0x7f0d001c;
        public static int action_delete_all = 0x7f0d001d;
        public static int action_export_csv = 0x7f0d001e;
        public static int action_save = 0x7f0d001f;
        public static int action_upgrade = 0x7f0d0020;
        public static int app_name = 0x7f0d0022;
        public static int cat_bills = 0x7f0d002a;
        public static int cat_cafe = 0x7f0d002b;
        public static int cat_convenience = 0x7f0d002c;
        public static int cat_entertainment = 0x7f0d002d;
        public static int cat_fuel = 0x7f0d002e;
        public static int cat_health = 0x7f0d002f;
        public static int cat_mart = 0x7f0d0030;
        public static int cat_other = 0x7f0d0031;
        public static int cat_restaurant = 0x7f0d0032;
        public static int cat_shopping = 0x7f0d0033;
        public static int cat_subscription = 0x7f0d0034;
        public static int cat_transport = 0x7f0d0035;
        public static int delete_all_body = 0x7f0d004d;
        public static int delete_all_title = 0x7f0d004e;
        public static int dialog_payment_title = 0x7f0d004f;
        public static int empty_payments_body = 0x7f0d0051;
        public static int empty_payments_title = 0x7f0d0052;
        public static int import_card_body = 0x7f0d0056;
        public static int import_card_hint = 0x7f0d0057;
        public static int import_card_title = 0x7f0d0058;
        public static int import_intro = 0x7f0d0059;
        public static int import_loc_btn = 0x7f0d005a;
        public static int import_loc_hint = 0x7f0d005b;
        public static int import_sms_btn = 0x7f0d005c;
        public static int import_sms_hint = 0x7f0d005d;
        public static int label_note = 0x7f0d0060;
        public static int language_system = 0x7f0d0061;
        public static int location_unknown = 0x7f0d0062;
        public static int map_empty_body = 0x7f0d009c;
        public static int map_empty_title = 0x7f0d009d;
        public static int merchant_unknown = 0x7f0d009e;
        public static int monitor_channel = 0x7f0d009f;
        public static int monitor_text = 0x7f0d00a0;
        public static int monitor_title = 0x7f0d00a1;
        public static int nav_map = 0x7f0d00a5;
        public static int nav_settings = 0x7f0d00a6;
        public static int nav_stats = 0x7f0d00a7;
        public static int nav_timeline = 0x7f0d00a8;
        public static int onboard_1_body = 0x7f0d00b6;
        public static int onboard_1_title = 0x7f0d00b7;
        public static int onboard_2_body = 0x7f0d00b8;
        public static int onboard_2_step_1 = 0x7f0d00b9;
        public static int onboard_2_step_2 = 0x7f0d00ba;
        public static int onboard_2_step_3 = 0x7f0d00bb;
        public static int onboard_2_title = 0x7f0d00bc;
        public static int onboard_3_body = 0x7f0d00bd;
        public static int onboard_3_p1 = 0x7f0d00be;
        public static int onboard_3_p2 = 0x7f0d00bf;
        public static int onboard_3_p3 = 0x7f0d00c0;
        public static int onboard_3_p4 = 0x7f0d00c1;
        public static int onboard_3_title = 0x7f0d00c2;
        public static int onboard_4_body = 0x7f0d00c3;
        public static int onboard_4_hint = 0x7f0d00c4;
        public static int onboard_4_title = 0x7f0d00c5;
        public static int onboarding_next = 0x7f0d00c6;
        public static int onboarding_skip = 0x7f0d00c7;
        public static int onboarding_start = 0x7f0d00c8;
        public static int opt_debug_desc = 0x7f0d00c9;
        public static int opt_debug_title = 0x7f0d00ca;
        public static int opt_sms_desc = 0x7f0d00cb;
        public static int opt_sms_title = 0x7f0d00cc;
        public static int opt_test_pro_desc = 0x7f0d00cd;
        public static int opt_test_pro_title = 0x7f0d00ce;
        public static int paywall_buy = 0x7f0d00cf;
        public static int paywall_disclaimer = 0x7f0d00d0;
        public static int paywall_feature_category = 0x7f0d00d1;
        public static int paywall_feature_cloud = 0x7f0d00d2;
        public static int paywall_feature_no_ads = 0x7f0d00d3;
        public static int paywall_feature_stats = 0x7f0d00d4;
        public static int paywall_feature_subscription = 0x7f0d00d5;
        public static int paywall_feature_unlimited = 0x7f0d00d6;
        public static int paywall_price = 0x7f0d00d7;
        public static int paywall_price_label = 0x7f0d00d8;
        public static int paywall_price_note = 0x7f0d00d9;
        public static int paywall_price_unit = 0x7f0d00da;
        public static int paywall_subtitle = 0x7f0d00db;
        public static int paywall_title = 0x7f0d00dc;
        public static int perm_location_desc = 0x7f0d00dd;
        public static int perm_location_title = 0x7f0d00de;
        public static int perm_notif_desc = 0x7f0d00df;
        public static int perm_notif_title = 0x7f0d00e0;
        public static int perm_tap_to_grant = 0x7f0d00e1;
        public static int perm_warning_banner = 0x7f0d00e2;
        public static int privacy_body = 0x7f0d00e3;
        public static int privacy_title = 0x7f0d00e4;
        public static int pro_active_body = 0x7f0d00e5;
        public static int pro_active_title = 0x7f0d00e6;
        public static int pro_card_body = 0x7f0d00e7;
        public static int pro_card_title = 0x7f0d00e8;
        public static int retention_1m = 0x7f0d00eb;
        public static int retention_1y = 0x7f0d00ec;
        public static int retention_6m = 0x7f0d00ed;
        public static int retention_desc = 0x7f0d00ee;
        public static int retention_unlimited = 0x7f0d00ef;
        public static int section_critical = 0x7f0d00f8;
        public static int section_data = 0x7f0d00f9;
        public static int section_import = 0x7f0d00fa;
        public static int section_language = 0x7f0d00fb;
        public static int section_options = 0x7f0d00fc;
        public static int section_privacy = 0x7f0d00fd;
        public static int section_retention = 0x7f0d00fe;
        public static int sheet_agree = 0x7f0d0100;
        public static int sheet_assurance_body = 0x7f0d0101;
        public static int sheet_assurance_title = 0x7f0d0102;
        public static int sheet_btn_close = 0x7f0d0103;
        public static int sheet_btn_pick = 0x7f0d0104;
        public static int sheet_btn_takeout = 0x7f0d0105;
        public static int sheet_howto = 0x7f0d0106;
        public static int sheet_intro = 0x7f0d0107;
        public static int sheet_step_1 = 0x7f0d0108;
        public static int sheet_step_2 = 0x7f0d0109;
        public static int sheet_step_3 = 0x7f0d010a;
        public static int sheet_step_4 = 0x7f0d010b;
        public static int sheet_step_5 = 0x7f0d010c;
        public static int sheet_step_6 = 0x7f0d010d;
        public static int sheet_title = 0x7f0d010e;
        public static int sheet_warning_body = 0x7f0d010f;
        public static int sheet_warning_title = 0x7f0d0110;
        public static int stats_by_category = 0x7f0d0114;
        public static int stats_by_city = 0x7f0d0115;
        public static int stats_by_country = 0x7f0d0116;
        public static int stats_by_district = 0x7f0d0117;
        public static int stats_count_format = 0x7f0d0118;
        public static int stats_no_data = 0x7f0d0119;
        public static int stats_pro_lock_body = 0x7f0d011a;
        public static int stats_pro_lock_title = 0x7f0d011b;
        public static int stats_this_month = 0x7f0d011c;
        public static int title_payments = 0x7f0d0121;
        public static int title_settings = 0x7f0d0122;
        public static int title_stats = 0x7f0d0123;
        public static int toast_csv_done = 0x7f0d0124;
        public static int toast_imported_loc = 0x7f0d0125;
        public static int toast_imported_sms = 0x7f0d0126;
        public static int toast_importing_loc = 0x7f0d0127;
        public static int toast_importing_sms = 0x7f0d0128;
        public static int toast_no_url = 0x7f0d0129;
        public static int toast_pro_activated = 0x7f0d012a;
        public static int toast_register_fail = 0x7f0d012b;
        public static int toast_register_ok = 0x7f0d012c;
        public static int toast_sms_denied = 0x7f0d012d;
        public static int toast_sms_on = 0x7f0d012e;
    }
}
