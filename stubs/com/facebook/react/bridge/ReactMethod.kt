// Stand-in for React Native's ReactMethod annotation (a host program that can't be had here).
package com.facebook.react.bridge

/** Marks a native-module method that JS may call. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ReactMethod
