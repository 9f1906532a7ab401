/*
 * Holds a mutable float width and height, with equality on both values and a hash that agrees with
 * it.
 */
package com.altero.pugpig.ui;

public class Size
{
  public float width;
  public float height;

  public Size(float width, float height) {
    this.width = width;
    this.height = height;
  }

  public Size(Size size) {
    this.width = size.width;
    this.height = size.height;
  }

  public Size(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public boolean equals(Object another)
  {
    boolean result = true;
    if(another == this)
    {
      result = true;
    }
    else if(another instanceof Size)
    {
      Size size = (Size) another;
      // Float != treats 0.0 and -0.0 as equal, and a NaN field as unequal to any other Size.
      if(this.width != size.width || this.height != size.height)
        result = false;
    }
    else
    {
      result = false;
    }
    return result;
  }

  @Override
  public int hashCode()
  {
    // Zero, including -0.0, hashes to 0, so sizes that equals treats as equal also hash alike.
    return 31 * (this.width != 0.0F?Float.floatToIntBits(this.width):0) + (this.height != 0.0F?Float.floatToIntBits(this.height):0);
  }
}
