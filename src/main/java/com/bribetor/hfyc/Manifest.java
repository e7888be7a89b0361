/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.bribetor.hfyc;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.bribetor.hfyc.permission.JPUSH_MESSAGE";
  }
}
