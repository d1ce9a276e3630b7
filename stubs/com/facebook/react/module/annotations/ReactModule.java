// Stand-in for React Native.
package com.facebook.react.module.annotations;

public @interface ReactModule {
  String name();
}
