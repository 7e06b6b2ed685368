/*
 * Turns the server's plans payload into Plans, wrapping each plan's product id as a subscription
 * product in Purchasess.
 */
package app.mapper

import app.payload.PlanDto
import app.payload.PlansDto
import model.Plan
import model.Plans
import model.ProductDetails
import model.ProductType
import purchase.Purchasess

object PlanMapper {
    fun toPlans(payload: PlansDto): Plans = Plans(monthly = toPlan(payload.monthly), yearly = toPlan(payload.yearly))

    /**
     * Price, note and discount are copied unchanged as strings.
     */
    private fun toPlan(payload: PlanDto): Plan = Plan(
        price = payload.price,
        note = payload.note,
        discount = payload.discount,
        product = Purchasess(ProductDetails(payload.productId, ProductType.SUBS))
    )
}
