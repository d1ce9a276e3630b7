// Stand-in for React Native: marks a module of the new architecture.
package com.facebook.react.turbomodule.core.interfaces;

public interface TurboModule {}
