/*
 * Constant integer ids for data binding, one per bindable variable.
 */
package com.callelia.cycliqplus2;

public class BR {
  public static final int _all = 0;

  public static final int local_video_model = 1;
}
