/*
 * Builds the React Native host once, on first access, from the autolinked packages plus
 * SiblingDatPackage, and loads React Native when the application starts.
 */
package com.qualarex

import android.app.Application

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.defaults.DefaultReactHost

class MainApplication : Application(), ReactApplication {

  override val reactHost: ReactHost by lazy {
    // Registers SiblingDatPackage alongside the autolinked packages.
    val packages = PackageList(this).packages
    // The package must join the list before the list is passed to the host below, because the lazy
    // host is built only once.
    packages.add(SiblingDatPackage())
    DefaultReactHost.getDefaultReactHost(applicationContext, packages)
  }

  override fun onCreate() {
    super.onCreate()
    loadReactNative(this)
  }
}
