/*
 * Keeps the online recognition count in the default MMKV store under two integer keys, one for
 * times added by purchases and one for times used, and derives the rest from them. total() is a
 * fixed free allowance of 10 plus the added count, and remaining() is total minus used; both read
 * the store on every call, so they reflect writes made anywhere else. isOfflineMode() also reads a
 * user offline flag and a subscription flag, so an empty quota alone never makes a subscriber
 * offline.
 */
package unnamed

import com.tencent.mmkv.MMKV

/** The online recognitions a user may still make: a free allowance plus the packs bought. */
object UsageQuota {
    private const val FREE_TIMES = 10

    /**
     * A missing key decodes as 0, so a fresh install has a total of 10, and after addTimes(5) it
     * has 15.
     */
    @JvmStatic
    fun total(): Int = FREE_TIMES + MMKV.defaultMMKV().decodeInt("ocr_added_times")

    @JvmStatic
    fun remaining(): Int = total() - MMKV.defaultMMKV().decodeInt("ocr_used_times")

    @JvmStatic
    fun consume() {
        val used = MMKV.defaultMMKV().decodeInt("ocr_used_times")
        // Used is raised only while below total, so consume() never pushes remaining below zero;
        // with total 10 and used 10 the call does nothing.
        if (used < total()) MMKV.defaultMMKV().encode("ocr_used_times", used + 1)
    }

    @JvmStatic
    fun addTimes(times: Int) {
        // times is added as given, so a negative value lowers the total.
        MMKV.defaultMMKV().encode("ocr_added_times", MMKV.defaultMMKV().decodeInt("ocr_added_times") + times)
    }

    /** Offline when the user chose it, or when there is no subscription and nothing is left. */
    @JvmStatic
    fun isOfflineMode(): Boolean = MMKV.defaultMMKV().decodeBool("ocr_offline_mode") ||
        (!MMKV.defaultMMKV().decodeBool("OCR_subscription") && remaining() <= 0)
}
