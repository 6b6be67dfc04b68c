package co.belrabex.hyperkyc

/** The UI configs a workflow loaded, kept across recreation by LowMemoryStateHandler.storeUIConfig. */
class DynamicFormConfigLookup
