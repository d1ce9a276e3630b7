package com.qualarex;

public final class R {
    private R() {}

    public static final class color {
        public static int splash_background = 0x7f0503aa;
        public static int splash_text = 0x7f0503ab;

        private color() {}
    }

    public static final class drawable {
        public static int app_logo = 0x7f070077;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 0x7f0700db;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 0x7f0700dc;
        public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 0x7f0700dd;
        public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 0x7f0700de;
        public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 0x7f0700df;
        public static int rn_edit_text_material = 0x7f0700f1;
        public static int src_shared_assets_images_bt1s = 0x7f0700f3;
        public static int src_shared_assets_images_bt2s = 0x7f0700f4;
        public static int src_shared_assets_images_bt3s = 0x7f0700f5;
        public static int src_shared_assets_images_bt4s = 0x7f0700f6;
        public static int src_shared_assets_images_bt6 = 0x7f0700f7;
        public static int src_shared_assets_images_bt7s = 0x7f0700f8;
        public static int src_shared_assets_images_bt8s = 0x7f0700f9;
        public static int src_shared_assets_images_bt9s = 0x7f0700fa;

        private drawable() {}
    }

    public static final class integer {
        public static int react_native_dev_server_port = 0x7f090045;

        private integer() {}
    }

    public static final class layout {
        public static int launch_screen = 0x7f0b0032;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {}
    }

    public static final class raw {
        public static int keep = 0x7f0f0000;
        public static int src_shared_assets_fonts_opensansregular = 0x7f0f0001;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 0x7f10001d;
        public static int react_native_dev_server_ip = 0x7f1000d6;
        public static int splash_series_title = 0x7f1000e0;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f11000d;
        public static int SplashViewTheme = 0x7f1101c5;

        private style() {}
    }
}
