/*
 * Holds three server endpoints: the REST base URL used by Retrofit, a public URL, and the realtime
 * socket address. Each is a lazy property, computed on first access and then reused. Each decrypts
 * a value with the Encryption library and logs any exception through Timber before falling back.
 */
package app.repository

import se.simbio.encryption.Encryption
import timber.log.Timber

object BaseData {
    // Each value falls back to an empty string when decoding fails, and a blank value to the
    // setting (Java system property) named in orSetting
    val baseUrl: String by lazy {
        val decoder = Encryption.getDefault(
                "",
                "",
                byteArrayOf()
        )
        try {
            decoder.decryptOrNull("")
        } catch (e: Exception) {
            Timber.e(e)
            ""
        }.orSetting("ombro.base.url")
    }

    val basePublicUrl: String by lazy {
        val decoder = Encryption.getDefault(
            "",
            "",
            byteArrayOf()
        )
        try {
            decoder.decryptOrNull("")
        } catch (e: Exception) {
            Timber.e(e)
            ""
        }.orSetting("ombro.public.url")
    }

    val baseRealtime: String by lazy {
        val decoder = Encryption.getDefault(
                "",
                "",
                byteArrayOf()
        )
        try {
            decoder.decryptOrNull("")
        } catch (e: Exception) {
            Timber.e(e)
            ""
        }.orSetting("ombro.realtime.url")
    }

    /**
     * Never returns null: a null or blank receiver yields the system property, or an empty string
     * when that property is absent.
     */
    private fun String?.orSetting(key: String): String =
        if (isNullOrBlank()) System.getProperty(key, "") else this
}
