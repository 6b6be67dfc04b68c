/*
 * Holds mutable face-capture settings; the module-id suffix defaults to empty.
 */
package co.belrabex.hypersnapsdk.objects

/** Face-capture settings. */
class HVFaceConfig {
    var livenessEndpoint: String = "/v2/checkLiveness"
    var suffixModuleId: String = ""
}
