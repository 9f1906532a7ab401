/*
 * Holds Android integer resource ids for three strings used by a Tag Manager preview dialog,
 * grouped under a nested string class.
 */
package com.google.android.gms.tagmanager.impl;

public final class R {
  private R() {
  }

  public static final class string {
    public static int tagmanager_preview_dialog_button = 2131886641;
    public static int tagmanager_preview_dialog_message = 2131886642;
    public static int tagmanager_preview_dialog_title = 2131886643;

    private string() {
    }
  }
}
