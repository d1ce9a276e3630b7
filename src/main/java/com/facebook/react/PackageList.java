/*
 * Supplies the host's native package list, which holds one ComtradeParserPackage.
 */
package com.facebook.react;

import android.app.Application;

import com.qualarex.comtrade.ComtradeParserPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's autolinked native packages, as React Native's autolinking writes this class at build
 * time.
 */
public class PackageList {
  public PackageList(Application application) {}

  public ArrayList<BaseReactPackage> getPackages() {
    // Copied into an ArrayList because List.of is immutable, so callers may add packages to the
    // result.
    return new ArrayList<>(List.of(new ComtradeParserPackage()));
  }
}
