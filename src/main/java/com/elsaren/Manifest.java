package com.elsaren;

/**
 * Permission names declared by this app.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission required to receive GCM messages.
     */
    public static final String C2D_MESSAGE = "com.elsaren.permission.C2D_MESSAGE";
  }
}
