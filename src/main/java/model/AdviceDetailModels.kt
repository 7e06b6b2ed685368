package model

import item.ListItem
import user.User
import java.io.Serializable
import java.util.Date

/** The advice as the advice detail screen shows it (its intent may carry one). */
data class Advice(val id: String, val author: User, val content: String, val created: Date) : Serializable

/** What a locked screen was opened for. */
interface Token

data class AdviceToken(val id: String) : Token

/** The comment a comment answers: its id, author and text. */
data class Reply(val commentId: String, val author: String, val text: String)

enum class ReportType { ADVICE, COMMENT }

enum class Vote { UP, DOWN, NEUTRAL }

data class PollOption(val id: Int, val text: String)

data class PollResult(val id: Int, val title: String, val votes: Int)

/** A poll of an advice; myVote is the option the user voted for, null before a vote. */
data class Poll(val options: List<PollOption>, val results: List<PollResult>, val myVote: Int?)

/** Rows that stand for another object: the list compares them by that content. */
interface ItemWrapper : ListItem { fun content(): Any }

interface ItemHolder : ListItem { fun content(): Any }

interface ItemContainer : ListItem { fun content(): Any }
