package model

/** What the newer notification list asks its screen to show. */
sealed class NotificationAction {
    object ShowLoading : NotificationAction()
    object HideLoading : NotificationAction()
    object NetworkError : NotificationAction()
    object Punished : NotificationAction()
    data class Error(val message: String) : NotificationAction()
}
