package com.selsatia

import com.facebook.react.S_2
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/** The React Native package that gives JS the FraudNativeModule. */
class FraudPackage : S_2 {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(FraudNativeModule(reactContext))
}
