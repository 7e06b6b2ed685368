package model

/** An item of an avatar tab's grid. */
sealed class AvatarOption

/** A colour for the current image. */
data class AvatarColor(val code: AvatarCode) : AvatarOption()

/** The row above the images. */
object AvatarHeader : AvatarOption()

/** An image in the current colour; product is null when the user may use it. */
data class AvatarImage(val code: AvatarCode, val product: ProductDetails?) : AvatarOption()

data class AvatarTab(val tag: String, val iconRes: Int, val items: List<AvatarOption>)
