/*
 * Holds resource IDs for one dimension and one drawable, each in its own nested holder class.
 */
package net.norrorel.sdkv3;

public final class R {
  private R() {}

  public static final class dimen {
    private dimen() {}

    public static int consent_layer_corner_radius = 0x7f070060;
  }

  public static final class drawable {
    private drawable() {}

    public static int rounded_corner_background = 0x7f080186;
  }
}
