package app.exception

/** The account, or the SDK for it, is disabled: nothing is sent. */
class AccountDisabledException : Exception("Account or SDK disabled")
