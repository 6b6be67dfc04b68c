package com.renvelia.devicefingerprint.models.devicedataholder

/**
 * Model Class for telecom base station information
 *
 * @param type Cellular network type
 * @param mcc_ Mobile Country Code (MCC)
 * @param mnc_ Mobile Network Code (MNC)
 * @param lac_ Location Area Code (LAC)
 * @param cid_ Cell Identifier (CID)
 */
internal class TelecomBaseStationInfo(
    val type: String = "",
    val mcc_: String = "",
    val mnc_: String = "",
    val lac_: String = "",
    val cid_: String = ""
)
