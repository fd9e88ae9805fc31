package com.zenrebex.driver;

public final class R {
  private R() {
  }

  public static final class color {
    public static int colorPrimary = 0x7f060055;

    public static int colorPrimaryDark = 0x7f060056;

    public static int iconBackground = 0x7f0600db;

    public static int splashscreen_background = 0x7f060391;

    private color() {
    }
  }

  public static final class drawable {
    public static int assets_narusymbol = 0x7f080183;

    public static int ic_launcher_background = 0x7f08022a;

    public static int node_modules_exporouter_assets_arrow_down = 0x7f08045d;

    public static int node_modules_exporouter_assets_error = 0x7f08045e;

    public static int node_modules_exporouter_assets_file = 0x7f08045f;

    public static int node_modules_exporouter_assets_forward = 0x7f080460;

    public static int node_modules_exporouter_assets_pkg = 0x7f080461;

    public static int node_modules_exporouter_assets_sitemap = 0x7f080462;

    public static int node_modules_exporouter_assets_unmatched = 0x7f080463;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 0x7f080464;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 0x7f080465;

    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 0x7f080466;

    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 0x7f080467;

    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 0x7f080468;

    public static int rn_edit_text_material = 0x7f08053c;

    public static int splashscreen_logo = 0x7f080583;

    private drawable() {
    }
  }

  public static final class integer {
    public static int react_native_dev_server_port = 0x7f0b0049;

    private integer() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f100000;

    public static int ic_launcher_foreground = 0x7f100001;

    public static int ic_launcher_round = 0x7f100002;

    private mipmap() {
    }
  }

  public static final class raw {
    public static int assets_fonts_pretendardbold = 0x7f120000;

    public static int assets_fonts_pretendardmedium = 0x7f120001;

    public static int assets_fonts_pretendardregular = 0x7f120002;

    public static int assets_fonts_pretendardsemibold = 0x7f120003;

    public static int keep = 0x7f120006;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 0x7f12000d;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 0x7f12000e;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 0x7f12000f;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 0x7f120010;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 0x7f120011;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 0x7f120012;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 0x7f120013;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 0x7f120014;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 0x7f120015;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 0x7f120016;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 0x7f120017;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 0x7f120018;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 0x7f120019;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 0x7f12001a;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 0x7f12001b;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 0x7f12001c;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 0x7f12001d;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 0x7f12001e;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 0x7f12001f;

    private raw() {
    }
  }

  public static final class string {
    public static int app_name = 0x7f130021;

    public static int expo_runtime_version = 0x7f1300a5;

    public static int expo_splash_screen_resize_mode = 0x7f1300a6;

    public static int expo_splash_screen_status_bar_translucent = 0x7f1300a7;

    public static int gcm_defaultSenderId = 0x7f1300bb;

    public static int google_api_key = 0x7f1300bf;

    public static int google_app_id = 0x7f1300c0;

    public static int google_crash_reporting_api_key = 0x7f1300c1;

    public static int google_storage_bucket = 0x7f1300c2;

    public static int project_id = 0x7f130190;

    public static int react_native_dev_server_ip = 0x7f130192;

    private string() {
    }
  }

  public static final class style {
    public static int AppTheme = 0x7f14000d;

    public static int Theme_App_SplashScreen = 0x7f1402d4;

    private style() {
    }
  }
}
