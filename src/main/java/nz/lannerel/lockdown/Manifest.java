/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package nz.lannerel.lockdown;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="nz.lannerel.lockdown.permission.C2D_MESSAGE";
  }
}
