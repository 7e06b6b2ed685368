/*
 * View contract for showing a warning or an error, plus loading states.
 */
package warning

import loading.LoadingView
import app.model.Warning

interface WarningView: LoadingView {
    fun showWarning(warning: Warning)
    fun showError(error: Throwable)
}
