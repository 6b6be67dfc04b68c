package style

import model.InAppMargin

/** A nudge's style: width and height as percentages of the screen, and its margin. */
class ActivityViewModelStoreLookup(val width: Double, val height: Double, val margin: InAppMargin)
