package app.repository

object BaseData {
    // Each value falls back to an empty string when decoding fails
    val baseUrl: String by lazy {
        val decoder = jc.a_2.a(
                "",
                "",
                byteArrayOf()
        )
        try {
            decoder.b("")
        } catch (e: Exception) {
            je.a_2.b(e)
            ""
        }
    }

    val basePublicUrl: String by lazy {
        val decoder = jc.a_2.a(
            "",
            "",
            byteArrayOf()
        )
        try {
            decoder.b("")
        } catch (e: Exception) {
            je.a_2.b(e)
            ""
        }
    }

    val baseRealtime: String by lazy {
        val decoder = jc.a_2.a(
                "",
                "",
                byteArrayOf()
        )
        try {
            decoder.b("")
        } catch (e: Exception) {
            je.a_2.b(e)
            ""
        }
    }

}
