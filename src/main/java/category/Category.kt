package category

/** A category the user follows, as the settings screens list it. */
data class Category(private val model: app.model.Category) {
    fun name(): String = model.name
}
