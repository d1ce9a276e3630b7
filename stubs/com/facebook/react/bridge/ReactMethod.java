// Stand-in for React Native: marks a method that JS may call.
package com.facebook.react.bridge;

public @interface ReactMethod {}
