/*
 * Holds the JPush message permission name as a string constant.
 */
package com.almetor.tuodian;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.almetor.tuodian.debug.permission.JPUSH_MESSAGE";
  }
}
