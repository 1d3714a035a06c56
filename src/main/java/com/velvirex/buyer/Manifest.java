/*
 * Holds permission name strings scoped to the buyer app package as static constants for code to
 * reference.
 */
package com.velvirex.buyer;

public final class Manifest {
  public static final class permission {
    public static final String buyer="getui.permission.GetuiService.com.velvirex.buyer";
    public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION="com.velvirex.buyer.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
  }
}
