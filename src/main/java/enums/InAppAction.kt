package enums

/** An action an in-app view asks for. */
enum class InAppAction { DISMISS }
