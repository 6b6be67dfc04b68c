/*
 * Holds mutable document-capture settings with defaults; ocrEndpoint is exposed as a plain Java
 * field.
 */
package co.belrabex.hypersnapsdk.objects

/** Document-capture settings. */
class HVDocConfig {
    @JvmField var ocrEndpoint: String = "/v2/readId"
    var documentSide: String = "front"
    var suffixModuleId: String = ""
}
