package model

/** A product sold through the store: its id and whether it is bought once or subscribed. */
data class ProductDetails(val productId: String, val type: ProductType)

enum class ProductType(val skuType: String) {
    INAPP("inapp"),
    SUBS("subs")
}
