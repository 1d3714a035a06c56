package com.velvirex.buyer;

public final class Manifest {
  public static final class permission {
    public static final String buyer="getui.permission.GetuiService.com.velvirex.buyer";
  }
}
