package com.google.android.exoplayer2.source.smoothstreaming;

public final class R {
  private R() {
  }

  public static final class attr {
    public static int alpha = 2130968633;
    public static int font = 2130969188;
    public static int fontProviderAuthority = 2130969190;
    public static int fontProviderCerts = 2130969191;
    public static int fontProviderFetchStrategy = 2130969193;
    public static int fontProviderFetchTimeout = 2130969194;
    public static int fontProviderPackage = 2130969195;
    public static int fontProviderQuery = 2130969196;
    public static int fontProviderSystemFontFamily = 2130969197;
    public static int fontStyle = 2130969198;
    public static int fontVariationSettings = 2130969199;
    public static int fontWeight = 2130969200;
    public static int ttcIndex = 2130970081;
    public static int lStar = 2130969328;
    public static int nestedScrollViewStyle = 2130969588;
    public static int queryPatterns = 2130969675;
    public static int shortcutMatchRequired = 2130969763;

    private attr() {
    }
  }

  public static final class color {
    public static int androidx_core_ripple_material_light = 2131099676;
    public static int androidx_core_secondary_text_default_material_light = 2131099677;
    public static int notification_action_color_filter = 2131100729;
    public static int notification_icon_bg_color = 2131100730;

    private color() {
    }
  }

  public static final class dimen {
    public static int compat_button_inset_horizontal_material = 2131165273;
    public static int compat_button_inset_vertical_material = 2131165274;
    public static int compat_button_padding_horizontal_material = 2131165275;
    public static int compat_button_padding_vertical_material = 2131165276;
    public static int compat_control_corner_material = 2131165277;
    public static int compat_notification_large_icon_max_height = 2131165278;
    public static int compat_notification_large_icon_max_width = 2131165279;
    public static int notification_action_icon_size = 2131166292;
    public static int notification_action_text_size = 2131166293;
    public static int notification_big_circle_margin = 2131166294;
    public static int notification_content_margin_start = 2131166295;
    public static int notification_large_icon_height = 2131166296;
    public static int notification_large_icon_width = 2131166297;
    public static int notification_main_column_padding_top = 2131166298;
    public static int notification_media_narrow_margin = 2131166299;
    public static int notification_right_icon_size = 2131166300;
    public static int notification_right_side_padding_top = 2131166301;
    public static int notification_small_icon_background_padding = 2131166302;
    public static int notification_small_icon_size_as_large = 2131166303;
    public static int notification_subtext_size = 2131166304;
    public static int notification_top_pad = 2131166305;
    public static int notification_top_pad_large_text = 2131166306;

    private dimen() {
    }
  }

  public static final class drawable {
    public static int notification_action_background = 2131231090;
    public static int notification_bg = 2131231091;
    public static int notification_bg_low = 2131231092;
    public static int notification_bg_low_normal = 2131231093;
    public static int notification_bg_low_pressed = 2131231094;
    public static int notification_bg_normal = 2131231095;
    public static int notification_bg_normal_pressed = 2131231096;
    public static int notification_icon_background = 2131231097;
    public static int notification_template_icon_bg = 2131231099;
    public static int notification_template_icon_low_bg = 2131231100;
    public static int notification_tile_bg = 2131231101;
    public static int notify_panel_notification_icon_bg = 2131231102;

    private drawable() {
    }
  }

  public static final class id {
    public static int accessibility_action_clickable_span = 2131361809;
    public static int accessibility_custom_action_0 = 2131361813;
    public static int accessibility_custom_action_1 = 2131361814;
    public static int accessibility_custom_action_10 = 2131361815;
    public static int accessibility_custom_action_11 = 2131361816;
    public static int accessibility_custom_action_12 = 2131361817;
    public static int accessibility_custom_action_13 = 2131361818;
    public static int accessibility_custom_action_14 = 2131361819;
    public static int accessibility_custom_action_15 = 2131361820;
    public static int accessibility_custom_action_16 = 2131361821;
    public static int accessibility_custom_action_17 = 2131361822;
    public static int accessibility_custom_action_18 = 2131361823;
    public static int accessibility_custom_action_19 = 2131361824;
    public static int accessibility_custom_action_2 = 2131361825;
    public static int accessibility_custom_action_20 = 2131361826;
    public static int accessibility_custom_action_21 = 2131361827;
    public static int accessibility_custom_action_22 = 2131361828;
    public static int accessibility_custom_action_23 = 2131361829;
    public static int accessibility_custom_action_24 = 2131361830;
    public static int accessibility_custom_action_25 = 2131361831;
    public static int accessibility_custom_action_26 = 2131361832;
    public static int accessibility_custom_action_27 = 2131361833;
    public static int accessibility_custom_action_28 = 2131361834;
    public static int accessibility_custom_action_29 = 2131361835;
    public static int accessibility_custom_action_3 = 2131361836;
    public static int accessibility_custom_action_30 = 2131361837;
    public static int accessibility_custom_action_31 = 2131361838;
    public static int accessibility_custom_action_4 = 2131361839;
    public static int accessibility_custom_action_5 = 2131361840;
    public static int accessibility_custom_action_6 = 2131361841;
    public static int accessibility_custom_action_7 = 2131361842;
    public static int accessibility_custom_action_8 = 2131361843;
    public static int accessibility_custom_action_9 = 2131361844;
    public static int action_container = 2131361865;
    public static int action_divider = 2131361867;
    public static int action_image = 2131361868;
    public static int action_text = 2131361874;
    public static int actions = 2131361875;
    public static int async = 2131361897;
    public static int blocking = 2131361916;
    public static int chronometer = 2131361987;
    public static int dialog_button = 2131362033;
    public static int forever = 2131362166;
    public static int icon = 2131362195;
    public static int icon_group = 2131362197;
    public static int info = 2131362225;
    public static int italic = 2131362231;
    public static int line1 = 2131362252;
    public static int line3 = 2131362253;
    public static int normal = 2131362349;
    public static int notification_background = 2131362351;
    public static int notification_main_column = 2131362352;
    public static int notification_main_column_container = 2131362353;
    public static int right_icon = 2131362414;
    public static int right_side = 2131362415;
    public static int tag_accessibility_actions = 2131362526;
    public static int tag_accessibility_clickable_spans = 2131362527;
    public static int tag_accessibility_heading = 2131362528;
    public static int tag_accessibility_pane_title = 2131362529;
    public static int tag_on_apply_window_listener = 2131362531;
    public static int tag_on_receive_content_listener = 2131362532;
    public static int tag_on_receive_content_mime_types = 2131362533;
    public static int tag_screen_reader_focusable = 2131362534;
    public static int tag_state_description = 2131362535;
    public static int tag_transition_group = 2131362537;
    public static int tag_unhandled_key_event_manager = 2131362538;
    public static int tag_unhandled_key_listeners = 2131362539;
    public static int tag_window_insets_animation_callback = 2131362540;
    public static int text = 2131362541;
    public static int text2 = 2131362542;
    public static int time = 2131362664;
    public static int title = 2131362665;
    public static int view_tree_lifecycle_owner = 2131362772;

    private id() {
    }
  }

  public static final class integer {
    public static int status_bar_notification_info_maxnum = 2131427406;

    private integer() {
    }
  }

  public static final class layout {
    public static int custom_dialog = 2131558432;
    public static int notification_action = 2131558620;
    public static int notification_action_tombstone = 2131558621;
    public static int notification_template_custom_big = 2131558628;
    public static int notification_template_icon_group = 2131558629;
    public static int notification_template_part_chronometer = 2131558633;
    public static int notification_template_part_time = 2131558634;

    private layout() {
    }
  }

  public static final class string {
    public static int exo_download_completed = 2131886429;
    public static int exo_download_description = 2131886430;
    public static int exo_download_downloading = 2131886431;
    public static int exo_download_failed = 2131886432;
    public static int exo_download_notification_channel_name = 2131886433;
    public static int exo_download_paused = 2131886434;
    public static int exo_download_paused_for_network = 2131886435;
    public static int exo_download_paused_for_wifi = 2131886436;
    public static int exo_download_removing = 2131886437;
    public static int status_bar_notification_info_overflow = 2131886635;

    private string() {
    }
  }

  public static final class style {
    public static int TextAppearance_Compat_Notification = 2131952228;
    public static int TextAppearance_Compat_Notification_Info = 2131952229;
    public static int TextAppearance_Compat_Notification_Line2 = 2131952231;
    public static int TextAppearance_Compat_Notification_Time = 2131952234;
    public static int TextAppearance_Compat_Notification_Title = 2131952236;
    public static int Widget_Compat_NotificationActionContainer = 2131952650;
    public static int Widget_Compat_NotificationActionText = 2131952651;

    private style() {
    }
  }

  public static final class styleable {
    public static int[] Capability;
    public static int Capability_queryPatterns;
    public static int Capability_shortcutMatchRequired = 1;

    public static int[] ColorStateListItem;
    public static int ColorStateListItem_android_color;
    public static int ColorStateListItem_android_alpha = 1;
    public static int ColorStateListItem_android_lStar = 2;
    public static int ColorStateListItem_alpha = 3;
    public static int ColorStateListItem_lStar = 4;

    public static int[] FontFamily;
    public static int FontFamily_fontProviderAuthority;
    public static int FontFamily_fontProviderCerts = 1;
    public static int FontFamily_fontProviderFallbackQuery = 2;
    public static int FontFamily_fontProviderFetchStrategy = 3;
    public static int FontFamily_fontProviderFetchTimeout = 4;
    public static int FontFamily_fontProviderPackage = 5;
    public static int FontFamily_fontProviderQuery = 6;
    public static int FontFamily_fontProviderSystemFontFamily = 7;

    public static int[] FontFamilyFont;
    public static int FontFamilyFont_android_font;
    public static int FontFamilyFont_android_fontWeight = 1;
    public static int FontFamilyFont_android_fontStyle = 2;
    public static int FontFamilyFont_android_ttcIndex = 3;
    public static int FontFamilyFont_android_fontVariationSettings = 4;
    public static int FontFamilyFont_font = 5;
    public static int FontFamilyFont_fontStyle = 6;
    public static int FontFamilyFont_fontVariationSettings = 7;
    public static int FontFamilyFont_fontWeight = 8;
    public static int FontFamilyFont_ttcIndex = 9;

    public static int[] GradientColor;
    public static int GradientColor_android_startColor;
    public static int GradientColor_android_endColor = 1;
    public static int GradientColor_android_type = 2;
    public static int GradientColor_android_startX = 8;
    public static int GradientColor_android_startY = 9;
    public static int GradientColor_android_endX = 10;
    public static int GradientColor_android_endY = 11;
    public static int GradientColor_android_centerX = 3;
    public static int GradientColor_android_centerY = 4;
    public static int GradientColor_android_gradientRadius = 5;
    public static int GradientColor_android_tileMode = 6;
    public static int GradientColor_android_centerColor = 7;

    public static int[] GradientColorItem;
    public static int GradientColorItem_android_color;
    public static int GradientColorItem_android_offset = 1;

    private styleable() {
    }

    static {
      Capability = new int[]{
              2130969675,
              2130969763
      };
      ColorStateListItem = new int[]{
              16843173,
              16843551,
              16844359,
              2130968633,
              2130969328
      };
      FontFamily = new int[]{
              2130969190,
              2130969191,
              2130969192,
              2130969193,
              2130969194,
              2130969195,
              2130969196,
              2130969197
      };
      FontFamilyFont = new int[]{
              16844082,
              16844083,
              16844095,
              16844143,
              16844144,
              2130969188,
              2130969198,
              2130969199,
              2130969200,
              2130970081
      };
      GradientColor = new int[]{
              16843165,
              16843166,
              16843169,
              16843170,
              16843171,
              16843172,
              16843265,
              16843275,
              16844048,
              16844049,
              16844050,
              16844051
      };
      GradientColorItem = new int[]{
              16843173,
              16844052
      };
    }
  }
}
