package image

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

/**
 * Glide options shared by the avatar images of the lists.
 */
object AvatarOptions {

    fun transitionOptions(): DrawableTransitionOptions = DrawableTransitionOptions.withCrossFade()

    fun circle(): RequestOptions = RequestOptions.circleCropTransform()
}
