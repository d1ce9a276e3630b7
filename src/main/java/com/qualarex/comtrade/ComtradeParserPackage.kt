/*
 * Registers the parser module with React Native. The module is looked up by name and built on
 * request, and the info provider declares it as a TurboModule that is not created eagerly.
 */
package com.qualarex.comtrade

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class ComtradeParserPackage : BaseReactPackage() {
    override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
        // Any other name returns null, so this package supplies only this module, with a new
        // instance for each call.
        return if (name == ComtradeParserModule.NAME) ComtradeParserModule(reactContext) else null
    }

    override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
        return ReactModuleInfoProvider {
            mapOf(
                ComtradeParserModule.NAME to ReactModuleInfo(
                    ComtradeParserModule.NAME,
                    ComtradeParserModule.NAME,
                    // canOverrideExistingModule, needsEagerInit, isCxxModule, isTurboModule
                    false, false, false, true,
                )
            )
        }
    }
}
