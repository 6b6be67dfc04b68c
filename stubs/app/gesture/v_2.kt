// Stand-in for react-native-gesture-handler's PointerEventsConfig (outside code, not served).
package app.gesture

/** Which of a view and its children receive touches. */
enum class v_2 { NONE, BOX_NONE, BOX_ONLY, AUTO }
