// Stand-in for MoEngage's DataCenter (MoEngage isn't served).
package N9

/** The data centre the app's data belongs to. */
enum class a_2 {
  DATA_CENTER_3
}
