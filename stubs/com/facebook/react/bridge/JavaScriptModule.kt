// Stand-in for React Native's JavaScriptModule (a host program that can't be had here).
package com.facebook.react.bridge

/** A module that lives in JS; native code calls it through ReactApplicationContext.getJSModule. */
interface JavaScriptModule
