/*
 * Holds integer resource identifiers for the app package, grouped into eight nested holder
 * classes, one per resource kind, so code can name a resource by field instead of by raw value.
 */
package com.mirolio;

public final class R {
  /**
   * The private constructor, like the one in each nested class, keeps these holders from being
   * instantiated; they exist only as namespaces for static fields.
   */
  private R() {}

  public static final class color {
    private color() {}

    /**
     * These fields are static but not final, so they are not compile-time constants: each value is
     * read at run time, and none can serve as a case label in a switch.
     */
    public static int color_background_layer_1 = 0x7f060045;
    public static int color_brand_primary_default = 0x7f060046;
    public static int color_notification = 0x7f060047;
    public static int color_splash_backgroundcolor = 0x7f060048;
  }

  public static final class drawable {
    private drawable() {}

    /**
     * Drawables whose names start with a double underscore carry a long path-like prefix before
     * the image name; refer to them by the full field name as it stands.
     */
    public static int __node_modules_reactnativeanalyticsdebugger_src_img_avo_bubble = 0x7f08002a;
    public static int __node_modules_reactnativeanalyticsdebugger_src_img_avo_bubble_error = 0x7f08002b;
    public static int __node_modules_reactnativeanalyticsdebugger_src_img_avo_logo = 0x7f08002c;
    public static int __node_modules_reactnativeanalyticsdebugger_src_img_badge_green = 0x7f08002d;
    public static int __node_modules_reactnativeanalyticsdebugger_src_img_badge_white = 0x7f08002e;
    public static int __node_modules_reactnativeanalyticsdebugger_src_img_close_button = 0x7f08002f;
    public static int __node_modules_reactnativeanalyticsdebugger_src_img_collapse_arrow = 0x7f080030;
    public static int __node_modules_reactnativeanalyticsdebugger_src_img_drag_handle_dark = 0x7f080031;
    public static int __node_modules_reactnativeanalyticsdebugger_src_img_drag_handle_light = 0x7f080032;
    public static int __node_modules_reactnativeanalyticsdebugger_src_img_expend_arrow = 0x7f080033;
    public static int __node_modules_reactnativeanalyticsdebugger_src_img_red_warning = 0x7f080034;
    public static int __node_modules_reactnativeanalyticsdebugger_src_img_tick = 0x7f080035;
    public static int __node_modules_reactnativeanalyticsdebugger_src_img_warning = 0x7f080036;
    public static int __node_modules_reactnavigation_elements_src_assets_backicon = 0x7f080037;
    public static int __node_modules_reactnavigation_elements_src_assets_backiconmask = 0x7f080038;
    public static int launch_logo = 0x7f080134;
    public static int launch_screen = 0x7f080135;
  }

  public static final class integer {
    private integer() {}

    /**
     * An integer resource, read with getResources().getInteger rather than getString; the matching
     * host value is the string resource react_native_dev_server_ip further down.
     */
    public static int react_native_dev_server_port = 0x7f0b004c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0f0000;
    public static int ic_launcher_round = 0x7f0f0001;
    public static int ic_notification = 0x7f0f0002;
  }

  public static final class raw {
    private raw() {}

    public static int keep = 0x7f110005;
  }

  public static final class string {
    private string() {}

    /**
     * Only the IDs of string resources live here; the text itself is resolved at run time, for
     * example with Context.getString, so changing a string value needs no change in this class.
     */
    public static int API_ENDPOINT = 0x7f120000;
    public static int APP_NAME = 0x7f120001;
    public static int BRANCH_NAME = 0x7f120002;
    public static int BRAND = 0x7f120003;
    public static int CLIENT = 0x7f120004;
    public static int COMMIT_HASH = 0x7f120005;
    public static int WEBREADER = 0x7f120006;
    public static int app_name = 0x7f120025;
    public static int build_config_package = 0x7f12002c;
    /**
     * Entries named after Google and Firebase configuration keys are ordinary string resources
     * like the rest of this group.
     */
    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f12005f;
    public static int com_google_firebase_crashlytics_version_control_info = 0x7f120060;
    public static int default_web_client_id = 0x7f12007a;
    public static int firebase_database_url = 0x7f120184;
    public static int gcm_defaultSenderId = 0x7f120185;
    public static int google_api_key = 0x7f120186;
    public static int google_app_id = 0x7f120187;
    public static int google_crash_reporting_api_key = 0x7f120188;
    public static int google_storage_bucket = 0x7f120189;
    public static int project_id = 0x7f120210;
    public static int react_native_dev_server_ip = 0x7f120214;
  }

  public static final class style {
    private style() {}

    /**
     * Style IDs are passed where a theme resource is expected, for example to setTheme.
     */
    public static int AppTheme = 0x7f13000e;
    public static int AppTheme_Launcher = 0x7f13000f;
  }

  public static final class xml {
    private xml() {}

    /**
     * Identifies an XML resource file by its ID; its contents are not held here.
     */
    public static int network_security_config = 0x7f15000a;
  }
}
