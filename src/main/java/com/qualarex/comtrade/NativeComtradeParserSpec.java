/*
 * Declares the abstract React Native module contract for parsing COMTRADE files, which a concrete
 * subclass implements. Each parse method takes a path and settles the given promise.
 */
package com.qualarex.comtrade;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeComtradeParserSpec extends ReactContextBaseJavaModule
    implements TurboModule {
  /**
   * getName returns this, so JavaScript finds the module under this name.
   */
  public static final String NAME = "ComtradeParser";

  public NativeComtradeParserSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }

  /**
   * Its result can be passed on as the cfgJson argument of parseDat.
   */
  @ReactMethod
  public abstract void parseCfg(String path, Promise promise);

  /**
   * Results arrive only through the promise; parsing a .dat also needs the JSON of its cfg.
   */
  @ReactMethod
  public abstract void parseDat(String datPath, String cfgJson, Promise promise);

  /**
   * Takes a single path, like parseCfg.
   */
  @ReactMethod
  public abstract void parseCff(String path, Promise promise);
}
