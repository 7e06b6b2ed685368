package app.mapper

import android.graphics.Color
import app.model.Category
import app.payload.NamedItemPayload

object CategoryMapper {

	fun toCategories(payloads: List<NamedItemPayload>): List<Category> {
		return payloads.map(::toCategory)
	}

	fun toCategory(payload: NamedItemPayload): Category {
		// The photo field holds a color string, for example "#FF0000". A bad value throws and
		// aborts toCategories.
		val icon = Color.parseColor(payload.photo)
		// A null count counts as 0. Adult only when count is exactly 1, so a count of 2 gives
		// false.
		val adult = (payload.count ?: 0) == 1
		return Category(payload.id, payload.name.orEmpty(), icon, payload.body.orEmpty(), adult)
	}
}
