/*
 * Mutable holder for four integer inset values, compared by value.
 */
package com.altero.pugpig.ui;

public class EdgeInsets
{
  public int top;
  public int left;
  public int bottom;
  public int right;

  public EdgeInsets(int top, int left, int bottom, int right)
  {
    this.top = top;
    this.left = left;
    this.bottom = bottom;
    this.right = right;
  }

  @Override 
  public boolean equals(Object rhs)
  {
    // Identical references match at once; otherwise all four fields must be equal.
    boolean equals = rhs == this;

    if (!equals && rhs instanceof EdgeInsets)
    {
      EdgeInsets insets = (EdgeInsets)rhs;
      equals = left == insets.left && right == insets.right && top == insets.top && bottom == insets.bottom;
    }

    return equals;
  }

  @Override
  public int hashCode()
  {
    // Combines left, top, right and bottom with a factor of 31, so equal insets always give equal
    // hashes.
    int hashCode = 0;
    hashCode = hashCode * 31 + Float.floatToIntBits(left);
    hashCode = hashCode * 31 + Float.floatToIntBits(top);
    hashCode = hashCode * 31 + Float.floatToIntBits(right);
    hashCode = hashCode * 31 + Float.floatToIntBits(bottom);
    return hashCode;
  }
}
