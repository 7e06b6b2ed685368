package app.mapper

import android.graphics.Color
import app.model.Category
import app.payload.NamedItemPayload

object CategoryMapper {

	fun toCategories(payloads: List<NamedItemPayload>): List<Category> {
		return payloads.map(::toCategory)
	}

	fun toCategory(payload: NamedItemPayload): Category {
		// The color field holds a color string, for example "#FF0000". A bad value throws and
		// aborts toCategories.
		val icon = Color.parseColor(payload.color)
		// A null adult counts as 0. Adult only when it is exactly 1, so a value of 2 gives
		// false.
		val adult = (payload.adult ?: 0) == 1
		return Category(payload.id, payload.name.orEmpty(), icon, payload.background.orEmpty(), adult)
	}
}
