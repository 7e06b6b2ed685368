package app.payload

import com.google.gson.annotations.SerializedName

/** premium is 1 when the caller holds an accepted purchase of a premium plan. */
class PremiumDto {
    @SerializedName("p")
    val premium: Int = 0
}

/** A premium plan: its subscription product id, price, note and discount, as the server shows them. */
class PlanDto {
    @SerializedName("i")
    val productId: String = ""

    @SerializedName("p")
    val price: String = ""

    @SerializedName("n")
    val note: String = ""

    @SerializedName("d")
    val discount: String = ""
}

class PlansDto {
    @SerializedName("m")
    val monthly: PlanDto = PlanDto()

    @SerializedName("y")
    val yearly: PlanDto = PlanDto()
}

/** An avatar image; productId and type are null when the caller may use it. */
class AvatarImageDto {
    @SerializedName("n")
    val name: String = ""

    @SerializedName("p")
    val productId: String? = null

    @SerializedName("y")
    val type: String? = null
}

class AvatarTabDto {
    @SerializedName("t")
    val tag: String = ""

    @SerializedName("c")
    val colors: List<String> = emptyList()

    @SerializedName("i")
    val images: List<AvatarImageDto> = emptyList()
}
