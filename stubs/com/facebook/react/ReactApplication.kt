// Stand-in for React Native.
package com.facebook.react

interface ReactApplication {
  val reactHost: ReactHost
}
