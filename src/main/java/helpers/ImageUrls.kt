package helpers

import app.repository.BaseData

/** Addresses of the generated avatar images on the public site. */
object ImageUrls {
    fun buildUrl(code: String) = "${BaseData.basePublicUrl}/avatar/$code.png"
}
