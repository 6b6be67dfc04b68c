package actions

import enums.InAppAction

/** An action of an in-app view, as the action handler takes it. */
class HKBaseActivity(val action: InAppAction)
