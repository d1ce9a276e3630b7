// Stand-in for React Native: starts the main component on the application's ReactHost.
package com.facebook.react;

import android.app.Activity;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  /**
   * Renders no view, unlike React Native's delegate.
   */
  public void loadApp() {
    ((ReactApplication) activity.getApplication()).getReactHost().start(mainComponentName);
  }
}
