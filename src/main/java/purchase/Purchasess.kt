package purchase

import model.ProductDetails

/** A product a plan is bought with. */
data class Purchasess(val productDetails: ProductDetails)
