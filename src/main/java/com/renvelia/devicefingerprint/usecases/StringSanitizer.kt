/*
 * Applies three replacements in a fixed order: two literal and one regular expression, all built
 * from decoded strings. Because they run in sequence, each later replacement sees the output of
 * the earlier ones.
 */
package com.renvelia.devicefingerprint.usecases

import io.michaelrocks.paranoid.`Deobfuscator$devicefingerprint$Release`

internal class StringSanitizer {
    operator fun invoke(raw: String): String =
        raw.replace(`Deobfuscator$devicefingerprint$Release`.getString(-6847460910294606606L), `Deobfuscator$devicefingerprint$Release`.getString(-6847461026258723598L))
            .replace(`Deobfuscator$devicefingerprint$Release`.getString(-6847461030553690894L), `Deobfuscator$devicefingerprint$Release`.getString(-6847461137927873294L))
            .replace(Regex(`Deobfuscator$devicefingerprint$Release`.getString(-6847461142222840590L)), `Deobfuscator$devicefingerprint$Release`.getString(-6847461155107742478L))
}
