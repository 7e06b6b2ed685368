/*
 * Wraps GroupMapper.toStatusItems as an RxJava Function so it can be passed to map.
 */
package app.status

import app.groups.GroupMapper
import app.model.GroupStatus
import io.reactivex.functions.Function

object GroupListMapper : Function<List<GroupStatus>, List<Any>> {
  override fun apply(groups: List<GroupStatus>): List<Any> = GroupMapper.toStatusItems(groups)
}
