/*
 * Adapts ApiService calls for the rest of the app: each method takes plain arguments, builds any
 * request body as a Gson JsonObject with short keys, calls one endpoint and maps the reply into a
 * model type. Replies go through the mapper objects, through local JSON parsing (polls, stickers,
 * share state) or straight through as payload DTOs. Date cursors for paged lists are turned into
 * strings by DateFormatter, and a null cursor is passed on as null. The class holds no state
 * beyond the injected ApiService, and every method takes lang first and forwards it unchanged, so
 * calls do not depend on one another's order.
 */
package app.advice

import app.mapper.AdviceMapper
import app.mapper.CategoryMapper
import app.mapper.ChatMapper
import app.mapper.CommentMapper
import app.mapper.QuavirenMapper
import app.mapper.ProfileMapper
import app.mapper.NotificationMapper
import app.mapper.StatusMapper
import app.mapper.UserMapper
import app.mapper.PurchaseMapper
import app.mapper.PlanMapper
import app.payload.AvatarTabDto
import model.Plans
import app.mapper.HistoricMapper
import app.mapper.NotificationMapper2
import app.mapper.FeedMapper
import app.mapper.PostMapper
import app.mapper.BadgeMapper
import app.model.DenounceHistory
import app.model.Advice
import app.model.AdviceDetail
import app.model.Category
import app.model.Chat
import app.model.Comment
import app.model.GroupStatus
import app.model.HistoricMessage
import app.model.MessageState
import app.model.LoginResult
import app.model.Notification
import app.model.PagedItem
import app.model.Report
import app.model.Suggestions
import app.model.User
import app.model.UserBlocked
import app.model.Warning
import app.network.api.ApiService
import app.payload.BlockTextDto
import app.payload.ChatRequestDto
import app.payload.NotificationDto
import app.payload.TestimonyDto
import app.payload.MutableStatus
import app.payload.UserConfigDto
import com.landatro.ombroamigo.util.DateFormatter
import com.google.gson.JsonObject
import com.landatro.ombroamigo.util.AdviceNotFoundException
import io.reactivex.Completable
import io.reactivex.Single
import java.util.Date
import model.GifData
import model.GifType

/**
 * Adds no caching, retry or threading: each method returns the ApiService Single or Completable,
 * mapped where needed, and errors pass to the subscriber unchanged.
 */
class ServerRepository(private val serverApi: ApiService) {
    /**
     * A null id is still written into the body, since Gson's addProperty stores a null string as
     * JSON null rather than leaving the key out.
     */
    fun loginSocial(lang: String, socialType: String, token: String, id: String?): Single<LoginResult> {
        val socialBody = JsonObject()
        socialBody.addProperty("t", token)
        socialBody.addProperty("i", id)
        return serverApi.loginWithSocial(lang, socialType, socialBody).map { PurchaseMapper.toLoginResult(it) }
    }

    fun signSocial(lang: String, socialType: String, signBody: MutableStatus): Single<LoginResult> {
        return serverApi.signInWithSocial(lang, socialType, signBody).map { PurchaseMapper.toLoginResult(it) }
    }

    /**
     * Only the name and type of the given user are sent; the reply is a fresh User built by
     * PostMapper.map, not the object that was passed in.
     */
    fun editProfile(lang: String, user: User): Single<User> {
        val body = JsonObject()
        body.addProperty("n", user.name)
        body.addProperty("t", user.type)
        return serverApi.putSign(lang, body).map { PostMapper.map(it) }
    }

    fun findCategories(lang: String): Single<List<Category>> {
        return serverApi.getCategories(lang).map { CategoryMapper.toCategories(it) }
    }

    fun findAdviceById(lang : String, id : String) : Single<Advice> {
        // The lookup passes null as the third argument and reuses the list mapper, so a single
        // advice is taken from a list reply.
        return serverApi.findAdvicesById(lang, id, null).map { AdviceMapper.toAdvices(it) }.flatMap {
            val advice = it.firstOrNull()
            // A null from firstOrNull becomes AdviceNotFoundException rather than being passed on
            // as a value.
            if(advice != null) Single.just(advice) else Single.error(AdviceNotFoundException())
        }
    }

    /**
     * A null lastDate sends null instead of a formatted date, which is how a caller asks for the
     * first page; later pages pass the date and id of the last item already shown.
     */
    fun findAdvices(lang: String, category: Int, country: String?, adviceLanguage: String?, gender: String?, lastId: Int?, lastDate : Date?): Single<List<Advice>> {
        return serverApi.getAdvicesFiltered(lang, category, country, adviceLanguage, gender, lastId, if(lastDate != null) DateFormatter.format(lastDate) else null, 16).map { AdviceMapper.toAdvices(it) }
    }

    fun findFollowingAdvices(lang: String, number: Int, lastId: Int?): Single<List<Advice>> {
        return serverApi.getAdvicesPage(lang, number, lastId, 16).map { AdviceMapper.toAdvices(it) }
    }

    fun createAdvice(lang: String, categoryId : Int, text: String): Single<Advice> {
        val body = JsonObject()
        body.addProperty("c", categoryId)
        body.addProperty("t", text)
        return serverApi.createAdvice(lang, body).map { AdviceMapper.toAdvice(it) }
    }

    fun removeAdvice(lang: String, adviceId: String): Completable {
        return serverApi.deleteAdvice(lang, adviceId)
    }

    fun findComments(lang: String, adviceId: String, lastDate: Date?): Single<PagedItem<Comment>> {
        // A reply whose items are null becomes an empty page that keeps the server's hasNext flag,
        // so the caller can still decide whether to ask again.
        return serverApi.getAdviceComments(lang, adviceId, if(lastDate != null) DateFormatter.format(lastDate) else null).map { PagedItem(it.hasNext, CommentMapper.toComments(it.items.orEmpty())) }
    }

    /**
     * Fetches comments relative to lastDate with the same date formatting as findComments, but the
     * reply is a plain list with no hasNext flag.
     */
    fun findNewComments(lang: String, adviceId: String, lastDate: Date?): Single<List<Comment>> {
        return serverApi.getNewAdviceComments(lang, adviceId, if(lastDate != null) DateFormatter.format(lastDate) else null).map { CommentMapper.toComments(it) }
    }

    fun createComment(lang: String, adviceId: String, text: String, replyId: String? = null): Single<String> {
        val commentBody = JsonObject()
        commentBody.addProperty("t", text)
        commentBody.addProperty("r", replyId)
        // The new comment's id is read with !!, so a reply without an id fails the Single with a
        // NullPointerException.
        return serverApi.createAdviceComment(lang, adviceId, commentBody).map { it.id!! }
    }

    fun followAdvice(lang: String, adviceId: String): Completable {
        return serverApi.followAdvice(lang, adviceId)
    }

    fun unfollowAdvice(lang: String, adviceId: String): Completable {
        return serverApi.unfollowAdvice(lang, adviceId)
    }

    fun findChats(lang: String, userId : String): Single<List<Chat>> {
        // The current user's id goes to ChatMapper together with the reply, so the mapping can
        // tell the user's own side of each chat apart.
        return serverApi.getChats(lang).map { ChatMapper.toChats(it, userId) }
    }

    fun createChat(lang: String, userId: String): Single<String> {
        // The result is the reply's type field, forced with !!; a reply without it fails the
        // Single.
        return serverApi.getChat(lang, userId).map { it.type!! }
    }

    fun findChatHistory(lang: String, channel: String, lastDate: Date?): Single<List<HistoricMessage>> {
        // No state is passed, so HistoricMapper picks the message state itself; compare
        // findCompletedChatHistory.
        return serverApi.getChatHistoric(lang, channel, if(lastDate != null) DateFormatter.format(lastDate) else null).map { HistoricMapper.toHistoricList(it) }
    }

    fun findCompletedChatHistory(lang: String, channel: String, lastDate: Date?): Single<List<HistoricMessage>> {
        // Every message from this endpoint is tagged MessageState.COMPLETED, whatever its content.
        // findChatHistory leaves the type to HistoricMapper's default.
        return serverApi.getNewChatHistoric(lang, channel, if(lastDate != null) DateFormatter.format(lastDate) else null).map { HistoricMapper.toHistoricList(it, MessageState.COMPLETED) }
    }

    /**
     * Builds the same body as createChatInvite and differs only in the endpoint; the returned Date
     * is the reply's date, and a missing date fails the Single through !!.
     */
    fun createChatHistory(lang: String, channel: String, message: String) : Single<Date> {
        val body = JsonObject()
        body.addProperty("t", channel)
        body.addProperty("m", message)
        return serverApi.createChatHistoric(lang, body).map { it.date!! }
    }

    fun createChatInvite(lang: String, channel: String, message: String): Single<Date> {
        val body = JsonObject()
        body.addProperty("t", channel)
        body.addProperty("m", message)
        return serverApi.createChatInvite(lang, body).map { it.date!! }
    }

    fun findGifs(lang: String, query: String?, type: GifType): Single<List<GifData>> {
        // A null id, url or title becomes an empty string, and each GifData gets the requested
        // type instead of one read from the reply.
        return serverApi.getGifs(lang, query, type.value).map { list ->
            list.map { GifData(it.id.orEmpty(), it.url.orEmpty(), it.title.orEmpty(), type) }
        }
    }

    fun closeChat(lang: String, channel: String): Completable {
        return serverApi.deleteChat(lang, channel)
    }

    fun muteChat(lang: String, channel: String): Completable {
        val muteBody = JsonObject()
        muteBody.addProperty("t", channel)
        return serverApi.blockChat(lang, muteBody)
    }

    /**
     * interlocutor may be null and is then sent as JSON null; the other fields are sent as given.
     */
    fun createQuaviren(lang: String, userId: String, interlocutor: String?, type: String, cause: String, text: String): Completable {
        val reportBody = JsonObject()
        reportBody.addProperty("u", userId)
        reportBody.addProperty("a", interlocutor)
        reportBody.addProperty("y", type)
        reportBody.addProperty("c", cause)
        reportBody.addProperty("t", text)
        return serverApi.createQuaviren(lang, reportBody)
    }

    fun deleteComment(lang: String, adviceId: String, id: String): Completable {
        return serverApi.deleteAdviceComment(lang, adviceId, id)
    }

    /**
     * The vote sent is the value already in comment.myVote, so the caller must set it on the
     * comment before calling.
     */
    fun voteComment(lang: String, adviceId: String, comment: Comment): Completable {
        val voteBody = JsonObject()
        voteBody.addProperty("v", comment.myVote)
        return serverApi.voteComment(lang, adviceId, comment.id, voteBody)
    }

    /**
     * Parses the raw JSON here and not in a mapper: each option needs "i" and "t", and each result
     * needs "i", "t" and "v".
     */
    fun findPoll(lang: String, adviceId: String): Single<model.Poll> {
        return serverApi.getPoll(lang, adviceId).map { json ->
            val options = json.getAsJsonArray("o").map { it.asJsonObject }
            val results = json.getAsJsonArray("r").map { it.asJsonObject }
            // A missing "m" key and an explicit JSON null both give a null vote; otherwise it is
            // read as an Int.
            val mine = json.get("m")
            model.Poll(
                options.map { model.PollOption(it.get("i").asInt, it.get("t").asString) },
                results.map { model.PollResult(it.get("i").asInt, it.get("t").asString, it.get("v").asInt) },
                if (mine == null || mine.isJsonNull) null else mine.asInt)
        }
    }

    fun isShared(lang: String, adviceId: String): Single<Boolean> {
        return serverApi.getShare(lang, adviceId).map { it.get("s").asBoolean }
    }

    /**
     * Chooses between two endpoints rather than sending the flag, so true calls shareAdvice and
     * false calls unshareAdvice.
     */
    fun setShared(lang: String, adviceId: String, shared: Boolean): Completable {
        return if (shared) serverApi.shareAdvice(lang, adviceId) else serverApi.unshareAdvice(lang, adviceId)
    }

    /** The sticker catalogue: each group with its stickers. */
    fun findStickers(lang: String): Single<List<Pair<item.StickerGroup, List<item.Sticker>>>> {
        return serverApi.getStickers(lang).map { json ->
            json.map { it.asJsonObject }.map { g ->
                val id = g.get("i").asString
                item.StickerGroup(id, g.get("n").asString) to g.getAsJsonArray("s").map { it.asJsonObject }.map {
                    item.Sticker(it.get("i").asString, id, it.get("u").asString, it.get("p").asBoolean)
                }
            }
        }
    }

    fun votePoll(lang: String, adviceId: String, option: Int): Completable {
        val voteBody = JsonObject()
        voteBody.addProperty("v", option)
        return serverApi.votePoll(lang, adviceId, voteBody)
    }

    fun findGroupStatuses(lang : String): Single<List<GroupStatus>> {
        return serverApi.getStatus(lang).map { UserMapper.toGroupStatuses(it) }
    }

    /**
     * The status id goes under key "e"; clearStatus calls a separate endpoint instead of sending
     * an empty status.
     */
    fun updateStatus(lang : String, statusId: Int): Completable {
        val request = JsonObject()
        request.addProperty("e", statusId)
        return serverApi.updateStatus(lang, request)
    }

    fun clearStatus(lang: String): Completable {
        return serverApi.deleteStatus(lang)
    }

    /**
     * The purchase JSON and signature are passed on as given, without parsing; success or failure
     * comes only from the Completable.
     */
    fun verifyPurchase(lang: String, originalJson: String, signature: String): Completable {
        val purchaseBody = JsonObject()
        purchaseBody.addProperty("d", originalJson)
        purchaseBody.addProperty("s", signature)
        return serverApi.purchase(lang, purchaseBody)
    }

    fun findPlans(lang: String): Single<Plans> {
        return serverApi.getPlans(lang).map { PlanMapper.toPlans(it) }
    }

    fun findPremium(lang: String): Single<Boolean> {
        // Premium is true only when the field equals exactly 1; 0, any other number or a null
        // field gives false.
        return serverApi.getPremium(lang).map { it.premium == 1 }
    }

    fun findAvatars(lang: String): Single<List<AvatarTabDto>> {
        return serverApi.getAvatars(lang)
    }

    fun registerPush(lang: String, push: String): Completable {
        val tokenBody = JsonObject()
        tokenBody.addProperty("t", push)
        return serverApi.refreshSignToken(lang, tokenBody)
    }

    fun findDenounces(lang: String, pending: Boolean): Single<List<Report>> {
        return serverApi.getDenounces(lang, pending).map { NotificationMapper.toReports(it) }
    }

    fun findDenouncesOfUser(lang: String, userId: String): Single<DenounceHistory> {
        return serverApi.getQuaviren(lang, userId).map { ProfileMapper.toDenounceHistory(it) }
    }

    fun findDenouncedUserInfo(lang: String, userId: String): Single<Suggestions> {
        return serverApi.getQuavirenInfo(lang, userId).map { StatusMapper.toDenouncedUserInfo(it) }
    }

    fun findDenouncedComments(lang: String, userId: String, lastDate: Date?): Single<List<AdviceDetail>> {
        return serverApi.getQuavirenComments(lang, userId, if(lastDate != null) DateFormatter.format(lastDate) else null).map { QuavirenMapper.toDenounces(it) }
    }

    /**
     * The Boolean is sent as 1 for blocked and 0 for unblocked.
     */
    fun setUserBlocked(lang: String, userId: String, blocked: Boolean): Completable {
        return serverApi.deleteQuaviren(lang, userId, if(blocked) 1 else 0)
    }

    /**
     * Both flags go in the body as JSON booleans under "a" and "c".
     */
    fun deleteUserData(lang: String, userId: String, adviceActive: Boolean, chatActive: Boolean): Completable {
        val activateBody = JsonObject()
        activateBody.addProperty("a", adviceActive)
        activateBody.addProperty("c", chatActive)
        return serverApi.deleteQuavirenData(lang, userId, activateBody)
    }

    fun blockUser(lang: String, userId: String): Completable {
        return serverApi.blockUser(lang, userId)
    }

    fun unblockUser(lang: String, userId: String): Completable {
        return serverApi.unblockUser(lang, userId)
    }

    fun findBlockedUsers(lang: String): Single<List<UserBlocked>> {
        return serverApi.getBlocks(lang).map { FeedMapper.mapList(it) }
    }

    fun findBlockTexts(lang: String): Single<BlockTextDto> {
        return serverApi.getBlockTexts(lang)
    }

    fun addBlockText(lang: String, text: String): Single<BlockTextDto> {
        val body = JsonObject()
        body.addProperty("t", text)
        return serverApi.addBlockText(lang, body)
    }

    fun removeBlockText(lang: String, text: String): Single<BlockTextDto> {
        return serverApi.removeBlockText(lang, text)
    }

    fun updateBlockTextState(lang: String, paused: Boolean): Single<BlockTextDto> {
        val body = JsonObject()
        body.addProperty("p", paused)
        return serverApi.updateBlockTextState(lang, body)
    }

    fun findUsers(lang: String, search: String?, page: Int): Single<List<User>> {
        // Each entry is mapped one by one with PostMapper.map, the same mapper editProfile uses;
        // page is passed on unchanged.
        return serverApi.findUsers(lang, search, page).map { users -> users.map { PostMapper.map(it) } }
    }

    fun findUserConfig(lang: String): Single<UserConfigDto> {
        return serverApi.getUserConfig(lang)
    }

    /**
     * Only the non-null values are sent, so one call changes one setting.
     */
    fun updateUserConfig(lang: String, chatType: String? = null, profileHidden: Boolean? = null, profileType: String? = null): Single<UserConfigDto> {
        // If all three arguments are null the body is an empty object, and the request is still
        // sent.
        val body = JsonObject()
        chatType?.let { body.addProperty("c", it) }
        profileHidden?.let { body.addProperty("h", it) }
        profileType?.let { body.addProperty("pt", it) }
        return serverApi.updateUserConfig(lang, body)
    }

    /**
     * Sends the given keys of the user config (Boolean or String values; nulls are left out).
     */
    fun updateRemoteConfig(lang: String, values: Map<String, Any?>): Single<UserConfigDto> {
        val body = JsonObject()
        // Values of any other type, such as numbers or lists, are skipped like nulls, so a map
        // holding only those sends an empty object to the same endpoint as updateUserConfig.
        values.forEach { (key, value) ->
            when (value) {
                is Boolean -> body.addProperty(key, value)
                is String -> body.addProperty(key, value)
            }
        }
        return serverApi.updateUserConfig(lang, body)
    }

    fun deleteOwnData(lang: String, kind: String): Completable {
        return serverApi.deleteData(lang, kind)
    }

    /**
     * A null lastId passes null, which is how the first page is fetched; later calls pass the last
     * id already loaded.
     */
    fun findNotifications(lang: String, lastId : Int? = null): Single<List<Notification>> {
        return serverApi.getNotifications(lang, lastId).map { NotificationMapper2.mapList(it) }
    }

    fun readAllNotifications(lang: String): Completable {
        return serverApi.deleteNotifications(lang)
    }

    fun updateNotification(lang: String, type: String, action: String): Completable {
        // Type and action are sent as given, without checking either value here.
        val body = JsonObject()
        body.addProperty("t", type)
        body.addProperty("a", action)
        return serverApi.updateNotifications(lang, body)
    }

    fun logout(lang: String): Completable {
        return serverApi.deleteSign(lang)
    }

    fun translate(lang: String, text: String): Single<String> {
        val body = JsonObject()
        body.addProperty("t", text)
        // Gives back only the text field of the reply and drops the rest of it.
        return serverApi.translate(lang, body).map { it.text }
    }

    fun findWarning(lang: String, uid: String): Single<Warning> {
        // Looks up the warning for the given uid, and the reply is mapped through BadgeMapper.map.
        return serverApi.getWarning(lang, uid).map { BadgeMapper.map(it) }
    }

    /**
     * The user id and the message go to the createWarning endpoint, so this is the sending side of
     * findWarning.
     */
    fun sendUserMessage(lang: String, userId: String, message: String): Completable {
        val activateBody = JsonObject()
        activateBody.addProperty("u", userId)
        activateBody.addProperty("m", message)
        return serverApi.createWarning(lang, activateBody)
    }

    /**
     * Returns the DTOs as received, with no mapping; page is passed on unchanged.
     */
    fun findNotificationPage(lang: String, page: Int): Single<List<NotificationDto>> {
        return serverApi.getNotificationPage(lang, page)
    }

    fun findChatRequests(lang: String): Single<List<ChatRequestDto>> {
        return serverApi.getChatRequests(lang)
    }

    fun acceptChatRequest(lang: String, userId: String): Completable {
        return serverApi.acceptChatRequest(lang, userId)
    }

    /**
     * When block is true the request is sent with 1 and otherwise with 0; the same encoding is
     * used in denyTestimony and setUserBlocked.
     */
    fun denyChatRequest(lang: String, userId: String, block: Boolean): Completable {
        return serverApi.denyChatRequest(lang, userId, if (block) 1 else 0)
    }

    fun denyAllChatRequests(lang: String): Completable {
        return serverApi.denyAllChatRequests(lang)
    }

    fun findTestimonies(lang: String): Single<List<TestimonyDto>> {
        return serverApi.getTestimonies(lang)
    }

    fun acceptTestimony(lang: String, id: String): Completable {
        return serverApi.acceptTestimony(lang, id)
    }

    /**
     * Same shape as denyChatRequest, with block sent as 1 or 0 next to the testimony id.
     */
    fun denyTestimony(lang: String, id: String, block: Boolean): Completable {
        return serverApi.denyTestimony(lang, id, if (block) 1 else 0)
    }

    fun clearTestimonies(lang: String): Completable {
        return serverApi.clearTestimonies(lang)
    }
}
