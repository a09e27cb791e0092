/*
 * Holds the custom permission name used for the app's cloud-to-device messaging.
 */
package com.pelritra.paradasbadajoz;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE=
      "com.pelritra.paradasbadajoz.permission.C2D_MESSAGE";
  }
}
