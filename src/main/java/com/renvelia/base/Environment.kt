/*
 * Names the two deployment environments, and @Keep stops code shrinking from removing or renaming
 * them.
 */
package com.renvelia.base

import androidx.annotation.Keep

@Keep
enum class Environment {
    ENV_SANDBOX, ENV_PRODUCTION;

    companion object
}
