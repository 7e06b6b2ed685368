package user

/** The app's user (id, name, admin flag). */
typealias User = app.model.User
