/*
 * Holds the application's custom permission name as a string constant.
 */
package uk.co.tellelio.kindlefire;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "uk.co.tellelio.kindlefire.permission.C2D_MESSAGE";
  }
}
