package co.belrabex.hypersnapsdk

/**
 * Keeps a part together with its lengths, the kind of values the diagnostics JSON reports.
 */
data class FilePartResult(
    val part: kh.z_2.c_2,
    val dataLengths: DataLengths
)
