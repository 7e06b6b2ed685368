package com.landatro.ombroamigo.service

import model.NotificationType

/** A push ready to be shown: its notification id, texts, type, the push's data and priority. */
class NotificationPayload(
    val id: Int,
    val title: String,
    val type: NotificationType,
    val description: String,
    val data: Map<String, String>,
    val priority: Int
)
