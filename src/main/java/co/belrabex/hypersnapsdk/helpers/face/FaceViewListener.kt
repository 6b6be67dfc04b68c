package co.belrabex.hypersnapsdk.helpers.face

/** The face view's place on screen, for checking where a face sits. */
interface FaceViewListener {
    fun getViewRadius(): Int
    fun getViewX(): Float
    fun getViewY(): Float
    fun getViewYCenter(): Float
}
