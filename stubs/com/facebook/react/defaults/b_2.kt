// Stand-in for React Native's DefaultReactActivityDelegate (a host program that can't be had here).
package com.facebook.react.defaults

import android.app.Activity
import com.facebook.react.x_2

open class b_2(activity: Activity, mainComponentName: String, val fabricEnabled: Boolean) :
    x_2(activity, mainComponentName)
