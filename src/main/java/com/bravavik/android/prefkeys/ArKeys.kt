/*
 * Holds string constants named as keys, each a short lowercase value. Many share a prefix such as
 * ar_, vd_, pd_ or lk_ with a constant that holds the bare prefix, like arKey and vdKey.
 */
package com.bravavik.android.prefkeys

/**
 * As const val, these values are inlined where used, so a change needs a rebuild of every user of
 * the constant.
 */
object ArKeys {
    const val arBcKey = "ar_bc"
    const val arApcKey = "ar_apc"
    const val arApcsKey = "ar_apcs"
    const val arTcKey = "ar_tc"
    const val arScKey = "ar_sc"
    const val arPrcKey = "ar_prc"
    const val arSssKey = "ar_sss"
    const val arPacKey = "ar_pac"
    const val arPdcKey = "ar_pdc"
    const val arPncKey = "ar_pnc"
    const val arPnoKey = "ar_pno"
    const val wpKey: String = "wp"
    const val popKey = "pop"
    const val vdKey = "vd"
    const val pdKey = "pd"
    const val bdKey = "bd"
    const val lkKey = "lk"
    const val arKey = "ar"

    const val slKey = "sl"
    const val vsKey = "vs"
    const val vdSwKey = "vd_sw"
    const val vdSlKey = "vd_sl"
    const val vdSlsKey = "vd_sls"
    const val vdSbdKey = "vd_sbd"
    const val vdSbsKey = "vd_sbs"

    /**
     * Same value as UserKeys.spKey and ZqKeys.spKey.
     */
    const val spKey = "sp"
    const val pdSKey = "pd_s"
    const val pdSlKey = "pd_sl"
    const val pdSsKey = "pd_ss"

    const val lkVdKey = "lk_vd"
    const val lkUKey = "lk_u"
    const val lkUsKey = "lk_us"


    const val arCKey = "ar_c"
    const val arOckKey = "ar_ock"
    const val arOcdKey = "ar_ocd"
    const val arOcsKey = "ar_ocs"
    const val arBsKey = "ar_bs"
}
