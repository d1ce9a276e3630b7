/*
 * Registers SiblingDatModule with the React host. getModule builds a new module only for its NAME
 * and returns null for any other name, so a host that asks each package in turn can move on to the
 * next.
 */
package com.qualarex

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class SiblingDatPackage : BaseReactPackage() {
    override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
        return if (name == SiblingDatModule.NAME) SiblingDatModule(reactContext) else null
    }

    /**
     * The info gives NAME as both name and class name, with overriding, eager init and the C++
     * flag all off.
     */
    override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
        return ReactModuleInfoProvider {
            // SiblingDatModule is a plain bridge module, not a TurboModule.
            mapOf(
                SiblingDatModule.NAME to ReactModuleInfo(
                    SiblingDatModule.NAME,
                    SiblingDatModule.NAME,
                    false, false, false, false,
                )
            )
        }
    }
}
