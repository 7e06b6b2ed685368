package entity

/** A user as the block screens show it, over the app's user model. */
data class User(private val model: app.model.User) {
    fun id(): String = model.id

    fun name(): String = model.name

    fun model(): app.model.User = model
}
