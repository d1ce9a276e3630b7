// Stand-in for React Native.
package com.facebook.react.defaults

import android.content.Context
import com.facebook.react.BaseReactPackage
import com.facebook.react.ReactHost

object DefaultReactHost {
  /**
   * Builds a new host per call; React Native's reuses one.
   */
  fun getDefaultReactHost(context: Context, packageList: List<BaseReactPackage>): ReactHost =
      ReactHost(context, packageList)
}
