package model

import purchase.Purchasess

/** The two premium plans the server sells. */
data class Plans(val monthly: Plan, val yearly: Plan)

data class Plan(val price: String, val note: String, val discount: String, val product: Purchasess)
