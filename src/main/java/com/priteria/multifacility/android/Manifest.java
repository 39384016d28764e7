/*
 * Holds the app package's C2D_MESSAGE permission name as one string constant.
 */
package com.priteria.multifacility.android;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.priteria.multifacility.android.permission.C2D_MESSAGE";
  };
};
