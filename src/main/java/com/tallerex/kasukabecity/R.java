package com.tallerex.kasukabecity;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static int icon = 2131165446;
        public static int icon_small = 2131165447;

        private drawable() {
        }
    }

    public static final class string {

        public static int achievement_lv_up_10 = 2131755036;
        public static int achievement_lv_up_15 = 2131755037;

        public static int achievement_lv_up_20 = 2131755038;

        public static int achievement_lv_up_25 = 2131755039;

        public static int achievement_lv_up_30 = 2131755040;

        public static int achievement_lv_up_35 = 2131755041;

        public static int achievement_lv_up_40 = 2131755042;

        public static int achievement_lv_up_45 = 2131755043;

        public static int achievement_lv_up_5 = 2131755044;
        public static int achievement_lv_up_50 = 2131755045;
        public static int achievement_tutorial_clear = 2131755046;
        public static int app_id = 2131755058;

        public static int app_name = 2131755059;
        public static int gamehelper_app_misconfigured = 2131755150;
        public static int gamehelper_license_failed = 2131755151;
        public static int gamehelper_sign_in_failed = 2131755152;

        public static int gamehelper_unknown_error = 2131755153;
        public static int leaderboards_lv_up = 2131755170;

        public static int leaderboards_travel_count = 2131755171;
        private string() {
        }
    }

    public static final class layout {
        public static int activity_copy = 2131492864;

        private layout() {
        }
    }

    public static final class style {
        public static int GdxTheme = 2131820820;

        private style() {
        }
    }
}
