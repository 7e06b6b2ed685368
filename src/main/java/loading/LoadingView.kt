/*
 * Callbacks that LoadingTransformer invokes on the main thread.
 */
package loading

interface LoadingView {
    fun showLoading()
    fun hideLoading()
}
