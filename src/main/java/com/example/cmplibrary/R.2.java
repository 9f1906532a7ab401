/*
 * Holds integer identifiers for views, one layout and text strings, grouped into nested id, layout
 * and string classes that are referenced by static field name. The fields are static but not
 * final, so their values can be reassigned at runtime.
 */
package com.example.cmplibrary;

public final class R {
  private R() {}

  public static final class id {
    public static int accept_all_btn = 0x7f0a0010;
    public static int cancel_btn = 0x7f0a00b5;
    public static int description_scrollview = 0x7f0a00eb;
    public static int msg_body_tv = 0x7f0a0204;
    public static int native_message_v6 = 0x7f0a021c;
    public static int reject_all_btn = 0x7f0a0268;
    public static int show_options_btn = 0x7f0a02a6;
    public static int title_tv = 0x7f0a036c;

    /**
     * Each nested class, like the outer one, has a private constructor, so none can be
     * instantiated and they serve only as namespaces for static fields.
     */
    private id() {}
  }

  public static final class layout {
    public static int sample_native_message_v6 = 0x7f0d00ff;

    private layout() {}
  }

  public static final class string {
    public static int agree_label = 0x7f120022;
    public static int cancel_label = 0x7f120034;
    public static int default_message_body = 0x7f120077;
    public static int default_title = 0x7f120079;
    public static int reject_all_label = 0x7f120215;
    public static int show_options_label = 0x7f120220;

    private string() {}
  }
}
