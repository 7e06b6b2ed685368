package app.advice

import app.mapper.AdviceMapper
import app.mapper.CategoryMapper
import app.mapper.ChatMapper
import app.mapper.CommentMapper
import app.advice.QuavirenCommentsMapper
import app.advice.QuavirenListMapper
import app.mapper.QuavirenMapper
import app.advice.QuavirenUserInfoMapper
import app.mapper.GroupStatusMapper
import app.advice.LoginResultMapper
import app.mapper.MessageMapper
import app.mapper.NotificationMapper
import app.mapper.UserBlockedMapper
import app.mapper.UserMapper
import app.advice.WarningMapper
import app.model.Advice
import app.model.AdviceDetail
import app.model.Category
import app.model.Chat
import app.model.Comment
import app.model.QuavirenList
import app.model.GroupStatus
import app.model.HistoricMessage
import app.model.HistoricType
import app.model.LoginResult
import app.model.Notification
import app.model.PagedItems
import app.model.Report
import app.model.Suggestions
import app.model.User
import app.model.UserBlocked
import app.model.Warning
import app.network.api.ApiService
import app.payload.MutableStatus
import app.ui.DateFormatter
import com.google.gson.JsonObject
import com.landatro.ombroamigo.util.AdviceNotFoundException
import gs.b_2
import gs.t_2
import hr.i_2
import java.util.Date

/**
 * Every call takes the caller's language as its first argument and passes it on to ApiService
 * unchanged. Request bodies are built as JsonObject with the single-letter keys the endpoints
 * expect.
 */
class ServerRepository(private val serverApi: ApiService) {
    fun loginSocial(lang: String, socialType: String, token: String, id: String?): t_2<LoginResult> {
        val socialBody = JsonObject()
        socialBody.addProperty("t", token)
        // Gson's addProperty stores a null id as JSON null, so the "i" key is still present when
        // no id is given.
        socialBody.addProperty("i", id)
        return serverApi.loginSocial(lang, socialType, socialBody).d { LoginResultMapper.map(it) }
    }

    fun signSocial(lang: String, socialType: String, signBody: MutableStatus): t_2<LoginResult> {
        return serverApi.signSocial(lang, socialType, signBody).d { LoginResultMapper.map(it) }
    }

    fun editProfile(lang: String, user: User): t_2<User> {
        val body = JsonObject()
        body.addProperty("n", user.name)
        body.addProperty("t", user.type)
        return serverApi.editProfile(lang, body).d { UserMapper.map(it) }
    }

    fun findCategories(lang: String): t_2<List<Category>> {
        return serverApi.findCategories(lang).d { CategoryMapper.map(it) }
    }

    fun findAdviceById(lang : String, id : String) : t_2<Advice> {
        // The third argument to findAdvicesById is always null here.
        return serverApi.findAdvicesById(lang, id, null).d { AdviceMapper.map(it) }.a {
            val advice = i_2.e(it)
            // A null from i_2.e becomes AdviceNotFoundException rather than being passed on as a
            // value.
            if(advice != null) t_2.a(advice) else t_2.a(AdviceNotFoundException())
        }
    }

    fun findAdvices(lang: String, category: Int, country: String?, adviceLanguage: String?, gender: String?, lastId: Int?, lastDate : Date?): t_2<List<Advice>> {
        // Pages hold 16 items. lastId and the formatted lastDate are sent as the cursor. On the
        // first request both are null, so no cursor is sent.
        return serverApi.findAdvices(lang, category, country, adviceLanguage, gender, lastId, if(lastDate != null) DateFormatter.format(lastDate) else null, 16).d { AdviceMapper.map(it) }
    }

    fun findFollowingAdvices(lang: String, number: Int, lastId: Int?): t_2<List<Advice>> {
        // Uses the same page size of 16 as findAdvices.
        return serverApi.findAdvicesFollowing(lang, number, lastId, 16).d { AdviceMapper.map(it) }
    }

    fun createAdvice(lang: String, categoryId : Int, text: String): t_2<Advice> {
        val body = JsonObject()
        body.addProperty("c", categoryId)
        body.addProperty("t", text)
        return serverApi.createAdvice(lang, body).d { AdviceMapper.map(it) }
    }

    fun removeAdvice(lang: String, adviceId: String): b_2 {
        return serverApi.deleteAdvice(lang, adviceId)
    }

    fun findComments(lang: String, adviceId: String, lastDate: Date?): t_2<PagedItems<Comment>> {
        // A null lastDate asks for the first page. The server's hasNext flag is kept so callers
        // know whether to request another page.
        return serverApi.findComment(lang, adviceId, if(lastDate != null) DateFormatter.format(lastDate) else null).d { PagedItems(it.hasNext, CommentMapper.map(it.items)) }
    }

    fun findNewComments(lang: String, adviceId: String, lastDate: Date?): t_2<List<Comment>> {
        // New comments come back as a plain list with no hasNext flag. lastDate is formatted the
        // same way as in findComments.
        return serverApi.findNewComments(lang, adviceId, if(lastDate != null) DateFormatter.format(lastDate) else null).d { CommentMapper.map(it) }
    }

    fun createComment(lang: String, adviceId: String, text: String): t_2<String> {
        val commentBody = JsonObject()
        commentBody.addProperty("t", text)
        // Only the new comment's id is returned, not the full comment.
        return serverApi.createComment(lang, adviceId, commentBody).d { it.id }
    }

    fun hideAdvice(lang: String, adviceId: String): b_2 {
        return serverApi.followAdvice(lang, adviceId)
    }

    fun reportAdvice(lang: String, adviceId: String): b_2 {
        return serverApi.unfollowAdvice(lang, adviceId)
    }

    fun findChats(lang: String, userId : String): t_2<List<Chat>> {
        // userId is not sent to the server; only ChatMapper receives it.
        return serverApi.findChats(lang).d { ChatMapper.map(it, userId) }
    }

    fun createChat(lang: String, userId: String): t_2<String> {
        return serverApi.createChat(lang, userId).d { it.token }
    }

    fun findChatHistory(lang: String, channel: String, lastDate: Date?): t_2<List<HistoricMessage>> {
        return serverApi.findChatHistoric(lang, channel, if(lastDate != null) DateFormatter.format(lastDate) else null).d { MessageMapper.map(it) }
    }

    fun findCompletedChatHistory(lang: String, channel: String, lastDate: Date?): t_2<List<HistoricMessage>> {
        // Every message from this endpoint is tagged HistoricType.COMPLETED, whatever its content.
        // findChatHistory leaves the type to MessageMapper's default.
        return serverApi.findChatHistoricNew(lang, channel, if(lastDate != null) DateFormatter.format(lastDate) else null).d { MessageMapper.map(it, HistoricType.COMPLETED) }
    }

    fun createChatHistory(lang: String, channel: String, message: String) : t_2<Date> {
        val body = JsonObject()
        body.addProperty("t", channel)
        body.addProperty("m", message)
        // The server's date for the stored message is returned, not the local time of sending.
        return serverApi.createChatHistoric(lang, body).d { it.date }
    }

    fun closeChat(lang: String, channel: String): b_2 {
        return serverApi.deleteChat(lang, channel)
    }

    fun muteChat(lang: String, channel: String): b_2 {
        val muteBody = JsonObject()
        muteBody.addProperty("t", channel)
        return serverApi.blockChat(lang, muteBody)
    }

    fun createQuaviren(lang: String, userId: String, interlocutor: String?, type: String, cause: String, text: String): b_2 {
        val reportBody = JsonObject()
        reportBody.addProperty("u", userId)
        // A null interlocutor is sent as JSON null under "a", so the key is always present.
        reportBody.addProperty("a", interlocutor)
        reportBody.addProperty("y", type)
        reportBody.addProperty("c", cause)
        reportBody.addProperty("t", text)
        return serverApi.createQuaviren(lang, reportBody)
    }

    fun deleteComment(lang: String, adviceId: String, id: String): b_2 {
        return serverApi.deleteAdviceComment(lang, adviceId, id)
    }

    fun voteComment(lang: String, adviceId: String, comment: Comment): b_2 {
        val voteBody = JsonObject()
        // The vote value comes from comment.myVote. The caller must set it on the comment before
        // this call.
        voteBody.addProperty("v", comment.myVote)
        return serverApi.voteComment(lang, adviceId, comment.id, voteBody)
    }

    fun findGroupStatuses(lang : String): t_2<List<GroupStatus>> {
        return serverApi.fetchStatus(lang).d { GroupStatusMapper.map(it) }
    }

    fun sendRating(lang : String, rating: Int): b_2 {
        val request = JsonObject()
        request.addProperty("e", rating)
        return serverApi.updateStatus(lang, request)
    }

    fun deleteAllNotifications(lang: String): b_2 {
        return serverApi.deleteStatus(lang)
    }

    fun verifyPurchase(lang: String, originalJson: String, signature: String): b_2 {
        val purchaseBody = JsonObject()
        // The purchase data is passed as the raw string, not parsed into the body, and its
        // signature is sent next to it under "s".
        purchaseBody.addProperty("d", originalJson)
        purchaseBody.addProperty("s", signature)
        return serverApi.purchase(lang, purchaseBody)
    }

    fun registerPush(lang: String, push: String): b_2 {
        val tokenBody = JsonObject()
        tokenBody.addProperty("t", push)
        return serverApi.refreshSignToken(lang, tokenBody)
    }

    fun findDenounces(lang: String, pending: Boolean): t_2<List<Report>> {
        return serverApi.findDenounces(lang, pending).d { QuavirenMapper.map(it) }
    }

    fun findDenouncesOfUser(lang: String, userId: String): t_2<QuavirenList> {
        return serverApi.findDenouncesByUser(lang, userId).d { QuavirenListMapper.map(it) }
    }

    fun findDenouncedUserInfo(lang: String, userId: String): t_2<Suggestions> {
        return serverApi.findDenouncesByUserInfo(lang, userId).d { QuavirenUserInfoMapper.map(it) }
    }

    fun findDenouncedComments(lang: String, userId: String, lastDate: Date?): t_2<List<AdviceDetail>> {
        return serverApi.findDenouncesByUserComments(lang, userId, if(lastDate != null) DateFormatter.format(lastDate) else null).d { QuavirenCommentsMapper.map(it) }
    }

    fun setUserBlocked(lang: String, userId: String, blocked: Boolean): b_2 {
        // The flag travels as a path or query value of 1 for blocked and 0 otherwise, not as a
        // boolean.
        return serverApi.deleteQuaviren(lang, userId, if(blocked) 1 else 0)
    }

    fun updateNotificationSettings(lang: String, userId: String, adviceActive: Boolean, chatActive: Boolean): b_2 {
        val activateBody = JsonObject()
        // Both flags are always sent together. To change one, the caller must pass the current
        // value of the other.
        activateBody.addProperty("a", adviceActive)
        activateBody.addProperty("c", chatActive)
        return serverApi.deleteQuavirenData(lang, userId, activateBody)
    }

    fun blockUser(lang: String, userId: String): b_2 {
        return serverApi.blockUser(lang, userId)
    }

    fun unblockUser(lang: String, userId: String): b_2 {
        return serverApi.unblockUser(lang, userId)
    }

    fun findBlockedUsers(lang: String): t_2<List<UserBlocked>> {
        return serverApi.findBlock(lang).d { UserBlockedMapper.map(it) }
    }

    /**
     * With the default null lastId the first page of notifications is fetched.
     */
    fun findNotifications(lang: String, lastId : Int? = null): t_2<List<Notification>> {
        return serverApi.findNotifications(lang, lastId).d { NotificationMapper.map(it) }
    }

    fun readAllNotifications(lang: String): b_2 {
        return serverApi.deleteNotifications(lang)
    }

    fun updateNotification(lang: String, type: String, action: String): b_2 {
        val body = JsonObject()
        body.addProperty("t", type)
        body.addProperty("a", action)
        return serverApi.updateNotifications(lang, body)
    }

    fun logout(lang: String): b_2 {
        return serverApi.deleteSign(lang)
    }

    fun translate(lang: String, text: String): t_2<String> {
        val body = JsonObject()
        body.addProperty("t", text)
        return serverApi.translate(lang, body).d { it.text }
    }

    fun findWarning(lang: String, uid: String): t_2<Warning> {
        return serverApi.findWarning(lang, uid).d { WarningMapper.map(it) }
    }

    fun sendUserMessage(lang: String, userId: String, message: String): b_2 {
        val activateBody = JsonObject()
        activateBody.addProperty("u", userId)
        activateBody.addProperty("m", message)
        return serverApi.createWarning(lang, activateBody)
    }
}
