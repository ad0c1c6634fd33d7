/*
 * Holds the custom push-message permission name as a string constant.
 */
package com.bridario.exedev;

public final class Manifest {
  public static final class permission {
    /**
     * Must jpush related
     */
    public static final String JPUSH_MESSAGE="com.bridario.sflearning.permission.JPUSH_MESSAGE";
  }
}
