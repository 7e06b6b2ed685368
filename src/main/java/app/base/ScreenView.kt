package app.base

interface ScreenView {
    fun setLoading(loading: Boolean)
    fun showMessage(message: String)
    fun showTitle(title: String)
}
