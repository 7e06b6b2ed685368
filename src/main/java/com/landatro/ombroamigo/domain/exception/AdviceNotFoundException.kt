/*
 * Declares one exception type with no message or cause.
 */
package com.landatro.ombroamigo.domain.exception

/**
 * Its message and cause are null, since Exception() receives no arguments.
 */
class AdviceNotFoundException : Exception()
