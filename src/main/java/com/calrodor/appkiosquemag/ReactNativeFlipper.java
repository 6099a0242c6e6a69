/*
 * Flipper initialization does nothing here; the entry point stays callable with no setup.
 */
package com.calrodor.appkiosquemag;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
  public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
  }
}
