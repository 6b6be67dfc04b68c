// Stand-in for React Native's WritableArray (a host program that can't be had here).
package com.facebook.react.bridge

/** An array handed to JS. */
interface WritableArray
