package com.quamelia.infynimake;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 0x7f090001;

        private string() {}
    }

    public static final class xml {
        public static int file_paths = 0x7f0c0000;

        private xml() {}
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f040009;
        public static int ic_launcher_legacy = 0x7f04000a;
        public static int infynimake_logo = 0x7f04000c;
        public static int infynimake_logo_glow = 0x7f04000d;
        public static int splash_icon_empty = 0x7f04001b;
        public static int splash_screen = 0x7f04001c;
        public static int splash_screen_icon = 0x7f04001d;

        private drawable() {}
    }

    public static final class color {
        public static int ic_launcher_background = 0x7f020004;
        public static int splash_background = 0x7f020007;

        private color() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;

        private mipmap() {}
    }

    public static final class style {
        public static int Theme_InfyniMake = 0x7f0a000f;
        public static int Theme_InfyniMake_Starting = 0x7f0a0010;

        private style() {}
    }
}
