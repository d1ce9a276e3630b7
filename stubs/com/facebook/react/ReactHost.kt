// Stand-in for React Native: records the component it runs (no JS runs here) and hands out a
// module by name from its packages, as the real host does for NativeModules.X.
package com.facebook.react

import android.content.Context
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class ReactHost(context: Context, private val packages: List<BaseReactPackage>) {
  private val reactContext = ReactApplicationContext(context)

  var mainComponentName: String? = null
    private set

  fun start(componentName: String) {
    mainComponentName = componentName
  }

  /**
   * Makes a new module on each call, whereas React Native keeps one per name.
   */
  fun getNativeModule(name: String): NativeModule? =
      packages.firstNotNullOfOrNull { it.getModule(name, reactContext) }
}
