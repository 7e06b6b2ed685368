/*
 * Adds showing the report list and errors to the loading callbacks of LoadingView.
 */
package app.moderation.list

import app.model.Report
import loading.LoadingView

interface QuavirenListView : LoadingView {
    fun showDenounces(list: List<Report>)
    fun showError(it: Throwable)
}
