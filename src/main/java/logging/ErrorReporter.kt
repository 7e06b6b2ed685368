package logging

/** Reports an error that the user was told of (to the log, through ErrorLogger). */
object ErrorReporter {
    fun report(throwable: Throwable) = ErrorLogger.log(throwable)
}
