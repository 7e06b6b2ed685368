/*
 * Four notification switches for advice, chat, vibration and sound.
 */
package app.model

data class Config(val notificationAdvice: Boolean,
             val notificationChat: Boolean,
             val notificationVibrate: Boolean,
             val notificationSound: Boolean)
