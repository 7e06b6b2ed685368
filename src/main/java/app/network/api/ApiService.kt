/*
 * Declares the REST endpoints as a Retrofit interface: each method's annotations give the HTTP
 * verb and a path under /v1/{lang}, and Retrofit builds the calls at runtime. Calls with a typed
 * result return an RxJava Single that emits one parsed body or an error; calls whose response body
 * is ignored return a Completable that only signals completion or failure. Every method takes lang
 * first to fill the {lang} segment. Nullable query parameters are left off the URL when passed
 * null, which is how optional filters and paging are dropped.
 */
package app.network.api

import app.payload.AdviceDto
import app.payload.AvatarTabDto
import app.payload.PlansDto
import app.payload.PremiumDto
import app.payload.BlockTextDto
import app.payload.BlockedUserDto
import app.payload.ChatDto
import app.payload.ChatRequestDto
import app.payload.CommentDto
import app.payload.CreatedAt
import app.payload.GifDto
import app.payload.QuavirenDto
import app.payload.GroupStatusDto
import app.payload.IdHolder
import app.payload.ListsPayload
import app.payload.LoginDto
import app.payload.MessageRef
import app.payload.MutableStatus
import app.payload.NotificationDto
import app.payload.NamedItemPayload
import app.payload.PagedList
import app.payload.ProfileResponse
import app.payload.ResultPayload
import app.payload.TestimonyDto
import app.payload.TextPayload
import app.payload.TypeHolder
import app.payload.UserConfigDto
import app.payload.UserDto
import app.payload.UserRef
import com.google.gson.JsonObject
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

	/**
	 * This call, signInWithSocial and getCategories are the only three that send the
	 * No-Authentication header. The social value becomes a path segment.
	 */
	@POST("/v1/{lang}/login/{social}")
	@Headers("No-Authentication: true")
	fun loginWithSocial(@Path("lang") lang: String, @Path("social") social: String, @Body body: JsonObject): Single<LoginDto>

	/**
	 * Unlike login, the body is a typed MutableStatus serialized by the converter; both return a
	 * LoginDto that PurchaseMapper.toLoginResult turns into a LoginResult.
	 */
	@POST("/v1/{lang}/sign/{social}")
	@Headers("No-Authentication: true")
	fun signInWithSocial(@Path("lang") lang: String, @Path("social") social: String, @Body body: MutableStatus): Single<LoginDto>

	/**
	 * Bodies typed as JsonObject, here and below, are raw Gson trees, so their shape is not
	 * checked at compile time. A PUT on /sign/token returns nothing, while a PUT on /sign returns
	 * a UserDto.
	 */
	@PUT("/v1/{lang}/sign/token")
	fun refreshSignToken(@Path("lang") lang: String, @Body body: JsonObject): Completable

	@PUT("/v1/{lang}/sign")
	fun putSign(@Path("lang") lang: String, @Body body: JsonObject): Single<UserDto>

	/**
	 * DELETE on the same /sign resource that putSign updates; the result carries no data.
	 */
	@DELETE("/v1/{lang}/sign")
	fun deleteSign(@Path("lang") lang: String): Completable

	@POST("/v1/{lang}/purchase")
	fun purchase(@Path("lang") lang: String, @Body body: JsonObject): Completable

	@GET("/v1/{lang}/plans")
	fun getPlans(@Path("lang") lang: String): Single<PlansDto>

	@GET("/v1/{lang}/premium")
	fun getPremium(@Path("lang") lang: String): Single<PremiumDto>

	@GET("/v1/{lang}/avatars")
	fun getAvatars(@Path("lang") lang: String): Single<List<AvatarTabDto>>

	/**
	 * Blocks through the chat route with a JSON body, whereas blockUser puts the user id in the
	 * path.
	 */
	@POST("/v1/{lang}/chat/block")
	fun blockChat(@Path("lang") lang: String, @Body body: JsonObject): Completable

	@GET("/v1/{lang}/block")
	fun getBlocks(@Path("lang") lang: String): Single<List<BlockedUserDto>>

	/**
	 * POST and DELETE on the same /block/{userId} path block and unblock a user; getBlocks reads
	 * the list.
	 */
	@POST("/v1/{lang}/block/{userId}")
	fun blockUser(@Path("lang") lang: String, @Path("userId") userId: String): Completable

	@DELETE("/v1/{lang}/block/{userId}")
	fun unblockUser(@Path("lang") lang: String, @Path("userId") userId: String): Completable

	/**
	 * Reading, adding, removing and updating block texts all answer with a BlockTextDto.
	 */
	@GET("/v1/{lang}/block/text")
	fun getBlockTexts(@Path("lang") lang: String): Single<BlockTextDto>

	@POST("/v1/{lang}/block/text")
	fun addBlockText(@Path("lang") lang: String, @Body body: JsonObject): Single<BlockTextDto>

	/**
	 * A DELETE here carries no body, so the text goes in query t, which Retrofit URL-encodes.
	 */
	@DELETE("/v1/{lang}/block/text")
	fun removeBlockText(@Path("lang") lang: String, @Query("t") text: String): Single<BlockTextDto>

	@PUT("/v1/{lang}/block/text")
	fun updateBlockTextState(@Path("lang") lang: String, @Body body: JsonObject): Single<BlockTextDto>

	/**
	 * Users to pick for blocking: "s" is part of the name, "p" the page from 1.
	 */
	@GET("/v1/{lang}/users")
	fun findUsers(@Path("lang") lang: String, @Query("s") search: String?, @Query("p") page: Int): Single<List<UserDto>>

	/**
	 * Both the read and the PUT answer with a UserConfigDto.
	 */
	@GET("/v1/{lang}/config")
	fun getUserConfig(@Path("lang") lang: String): Single<UserConfigDto>

	@PUT("/v1/{lang}/config")
	fun updateUserConfig(@Path("lang") lang: String, @Body body: JsonObject): Single<UserConfigDto>

	/**
	 * The caller's own data of one kind: "d" is advices, comments or chats.
	 */
	@DELETE("/v1/{lang}/data")
	fun deleteData(@Path("lang") lang: String, @Query("d") kind: String): Completable

	@POST("/v1/{lang}/warning")
	fun createWarning(@Path("lang") lang: String, @Body body: JsonObject): Completable

	/**
	 * The uid fills the path; the answer is a single MessageRef.
	 */
	@GET("/v1/{lang}/warning/{uid}")
	fun getWarning(@Path("lang") lang: String,
	               @Path("uid") uid: String): Single<MessageRef>

	// DELETE that carries a request body
	@HTTP(method = "DELETE", path = "/v1/{lang}/quaviren/{userId}/data", hasBody = true)
	fun deleteQuavirenData(@Path("lang") lang: String,
	                       @Path("userId") userId: String,
	                       @Body data: JsonObject): Completable

	@POST("/v1/{lang}/quaviren")
	fun createQuaviren(@Path("lang") lang: String, @Body body: JsonObject): Completable

	/**
	 * Retrofit writes the Boolean as true or false into query b. NotificationMapper.toReports
	 * turns each QuavirenDto into a Report.
	 */
	@GET("/v1/{lang}/quaviren")
	fun getDenounces(@Path("lang") lang: String,
	                 @Query("b") sort: Boolean): Single<List<QuavirenDto>>

	/**
	 * The ip value is an Int query here, unlike the String t used on the chat routes.
	 */
	@DELETE("/v1/{lang}/quaviren/{userId}")
	fun deleteQuaviren(@Path("lang") lang: String,
	                   @Path("userId") userId: String,
	                   @Query("ip") ip: Int): Completable

	/**
	 * The ListsPayload goes to ProfileMapper.toDenounceHistory, which maps causes and timeline
	 * separately.
	 */
	@GET("/v1/{lang}/quaviren/{userId}")
	fun getQuaviren(@Path("lang") lang: String, @Path("userId") userId: String): Single<ListsPayload>

	/**
	 * Each ProfileResponse becomes an AdviceDetail through QuavirenMapper.toDenounces; a null
	 * direction leaves d off the URL.
	 */
	@GET("/v1/{lang}/quaviren/{userId}/comments")
	fun getQuavirenComments(@Path("lang") lang: String,
	                        @Path("userId") userId: String,
	                        @Query("d") direction: String?): Single<List<ProfileResponse>>

	/**
	 * The ResultPayload goes to StatusMapper.toDenouncedUserInfo.
	 */
	@GET("/v1/{lang}/quaviren/{userId}/info")
	fun getQuavirenInfo(@Path("lang") lang: String,
	                    @Path("userId") userId: String): Single<ResultPayload>

	/**
	 * The NamedItemPayload list maps through CategoryMapper, where a bad color string throws.
	 */
	@GET("/v1/{lang}/categories")
	@Headers("No-Authentication: true")
	fun getCategories(@Path("lang") lang: String): Single<List<NamedItemPayload>>

	/**
	 * Only language and limit are required. For example, getAdvicesFiltered("en", 1, null, null,
	 * null, 2, null, 20) sends /v1/en/advices?r=1&p=2&l=20, with the null category, filter, sort
	 * and direction omitted.
	 */
	@GET("/v1/{lang}/advices")
	fun getAdvicesFiltered(@Path("lang") lang: String,
	                       @Query("r") language: Int,
	                       @Query("c") category: String?,
	                       @Query("s") filter: String?,
	                       @Query("o") sort: String?,
	                       @Query("p") page: Int?,
	                       @Query("d") direction: String?,
	                       @Query("l") limit: Int): Single<List<AdviceDto>>

	/**
	 * The fixed f=1 in the path stays on the URL, and Retrofit appends the other queries after it:
	 * language 1, page null and limit 10 give /v1/en/advices?f=1&r=1&l=10.
	 */
	@GET("/v1/{lang}/advices?f=1")
	fun getAdvicesPage(@Path("lang") lang: String,
	                   @Query("r") language: Int,
	                   @Query("p") page: Int?,
	                   @Query("l") limit: Int?): Single<List<AdviceDto>>

	/**
	 * The lookup value goes in query i. Limit defaults to null for Kotlin callers, so l is sent
	 * only when given.
	 */
	@GET("/v1/{lang}/advices")
	fun findAdvicesById(@Path("lang") lang: String,
	                    @Query("i") message: String,
	                    @Query("p") page: Int?,
	                    @Query("l") limit: Int? = null): Single<List<AdviceDto>>

	/**
	 * Answers with an AdviceDto that AdviceMapper.toAdvice can turn into an Advice.
	 */
	@POST("/v1/{lang}/advices")
	fun createAdvice(@Path("lang") lang: String, @Body body: JsonObject): Single<AdviceDto>

	@DELETE("/v1/{lang}/advices/{adviceId}")
	fun deleteAdvice(@Path("lang") lang: String, @Path("adviceId") adviceId: String): Completable

	/**
	 * Unlike the /new variant, this wraps the comments in a PagedList; CommentMapper maps each
	 * CommentDto.
	 */
	@GET("/v1/{lang}/advices/{adviceId}/comments")
	fun getAdviceComments(@Path("lang") lang: String, @Path("adviceId") adviceId: String, @Query("d") direction: String?): Single<PagedList<CommentDto>>

	/**
	 * Answers with only an IdHolder, not a full CommentDto.
	 */
	@POST("/v1/{lang}/advices/{adviceId}/comments")
	fun createAdviceComment(@Path("lang") lang: String, @Path("adviceId") adviceId: String, @Body body: JsonObject): Single<IdHolder>

	@DELETE("/v1/{lang}/advices/{adviceId}/comments/{commentId}")
	fun deleteAdviceComment(@Path("lang") lang: String, @Path("adviceId") adviceId: String, @Path("commentId") commentId: String): Completable

	/**
	 * Returns a plain list without the PagedList wrapper.
	 */
	@GET("/v1/{lang}/advices/{adviceId}/comments/new")
	fun getNewAdviceComments(@Path("lang") lang: String, @Path("adviceId") adviceId: String, @Query("d") direction: String?): Single<List<CommentDto>>

	/**
	 * The vote travels in the JSON body; the answer carries no data.
	 */
	@PUT("/v1/{lang}/advices/{adviceId}/comments/{commentId}/vote")
	fun voteComment(@Path("lang") lang: String, @Path("adviceId") adviceId: String, @Path("commentId") commentId: String, @Body body: JsonObject): Completable

	/**
	 * Share, sticker and poll reads return raw Gson trees, so callers read fields from them
	 * directly.
	 */
	@GET("/v1/{lang}/advices/{adviceId}/share")
	fun getShare(@Path("lang") lang: String, @Path("adviceId") adviceId: String): Single<JsonObject>

	/**
	 * POST adds and DELETE removes on the same share path, as with follow below.
	 */
	@POST("/v1/{lang}/advices/{adviceId}/share")
	fun shareAdvice(@Path("lang") lang: String, @Path("adviceId") adviceId: String): Completable

	@DELETE("/v1/{lang}/advices/{adviceId}/share")
	fun unshareAdvice(@Path("lang") lang: String, @Path("adviceId") adviceId: String): Completable

	@GET("/v1/{lang}/stickers")
	fun getStickers(@Path("lang") lang: String): Single<com.google.gson.JsonArray>

	@GET("/v1/{lang}/advices/{adviceId}/poll")
	fun getPoll(@Path("lang") lang: String, @Path("adviceId") adviceId: String): Single<JsonObject>

	/**
	 * Poll votes go in the body; the answer carries no data.
	 */
	@PUT("/v1/{lang}/advices/{adviceId}/poll")
	fun votePoll(@Path("lang") lang: String, @Path("adviceId") adviceId: String, @Body body: JsonObject): Completable

	/**
	 * POST and DELETE on one follow path add and remove the follow.
	 */
	@POST("/v1/{lang}/advices/{adviceId}/follow")
	fun followAdvice(@Path("lang") lang: String, @Path("adviceId") adviceId: String): Completable

	@DELETE("/v1/{lang}/advices/{adviceId}/follow")
	fun unfollowAdvice(@Path("lang") lang: String, @Path("adviceId") adviceId: String): Completable

	/**
	 * The page value goes into query r; a null page leaves r off.
	 */
	@GET("/v1/{lang}/notifications")
	fun getNotifications(@Path("lang") lang: String,
	                     @Query("r") page: Int?): Single<List<NotificationDto>>

	/**
	 * The newer list's pages ("p", from 1), apart from "r", which the older list sends as a cache
	 * buster.
	 */
	@GET("/v1/{lang}/notifications")
	fun getNotificationPage(@Path("lang") lang: String,
	                        @Query("p") page: Int): Single<List<NotificationDto>>

	@DELETE("/v1/{lang}/notifications")
	fun deleteNotifications(@Path("lang") lang: String): Completable

	/**
	 * The update is sent as a JSON body; the answer carries no data.
	 */
	@PUT("/v1/{lang}/notifications")
	fun updateNotifications(@Path("lang") lang: String, @Body data: JsonObject): Completable

	/**
	 * The list maps through UserMapper.toGroupStatuses, which splits each emojis string on commas.
	 */
	@GET("/v1/{lang}/status")
	fun getStatus(@Path("lang") lang: String): Single<List<GroupStatusDto>>

	/**
	 * PUT sets and DELETE clears the status on the same /status path.
	 */
	@PUT("/v1/{lang}/status")
	fun updateStatus(@Path("lang") lang: String, @Body body: JsonObject): Completable

	@DELETE("/v1/{lang}/status")
	fun deleteStatus(@Path("lang") lang: String): Completable

	/**
	 * ChatMapper.toChats needs the caller's own user id besides this list to pick the other
	 * participant.
	 */
	@GET("/v1/{lang}/chat")
	fun getChats(@Path("lang") lang: String): Single<List<ChatDto>>

	/**
	 * A single chat is read by user id into a TypeHolder, not a ChatDto.
	 */
	@GET("/v1/{lang}/chat/{userId}")
	fun getChat(@Path("lang") lang: String,
	            @Path("userId") userId: String): Single<TypeHolder>

	/**
	 * A null t is dropped, which leaves a bare DELETE on /chat.
	 */
	@DELETE("/v1/{lang}/chat")
	fun deleteChat(@Path("lang") lang: String,
	               @Query("t") ip: String?): Completable

	/**
	 * The historic reads and the /new variant both return UserRef lists, which HistoricMapper
	 * turns into HistoricMessage items; a null t or d is dropped from the URL.
	 */
	@GET("/v1/{lang}/chat/historic")
	fun getChatHistoric(@Path("lang") lang: String,
	                    @Query("t") ip: String?,
	                    @Query("d") type: String?): Single<List<UserRef>>

	/**
	 * Creating a historic entry or an invite answers with a CreatedAt.
	 */
	@POST("/v1/{lang}/chat/historic")
	fun createChatHistoric(@Path("lang") lang: String,
	                       @Body body: JsonObject): Single<CreatedAt>

	@GET("/v1/{lang}/chat/historic/new")
	fun getNewChatHistoric(@Path("lang") lang: String,
	                       @Query("t") ip: String?,
	                       @Query("d") type: String?): Single<List<UserRef>>

	@POST("/v1/{lang}/chat/invite")
	fun createChatInvite(@Path("lang") lang: String,
	                     @Body body: JsonObject): Single<CreatedAt>

	/**
	 * The search query may be null and is then omitted, but the y type is always sent.
	 */
	@GET("/v1/{lang}/gifs")
	fun getGifs(@Path("lang") lang: String,
	            @Query("q") query: String?,
	            @Query("y") type: String): Single<List<GifDto>>

	/**
	 * Translation answers with a TextPayload.
	 */
	@POST("/v1/{lang}/translate")
	fun translate(@Path("lang") lang: String, @Body body: JsonObject): Single<TextPayload>

	@GET("/v1/{lang}/chat/requests")
	fun getChatRequests(@Path("lang") lang: String): Single<List<ChatRequestDto>>

	/**
	 * Acceptance is a PUT on the request's user path, denial a DELETE on the same path.
	 */
	@PUT("/v1/{lang}/chat/requests/{userId}")
	fun acceptChatRequest(@Path("lang") lang: String, @Path("userId") userId: String): Completable

	/**
	 * "b" = 1 also blocks the user who asked.
	 */
	@DELETE("/v1/{lang}/chat/requests/{userId}")
	fun denyChatRequest(@Path("lang") lang: String,
	                    @Path("userId") userId: String,
	                    @Query("b") block: Int): Completable

	/**
	 * DELETE on the collection path, without a user id, clears every pending request.
	 */
	@DELETE("/v1/{lang}/chat/requests")
	fun denyAllChatRequests(@Path("lang") lang: String): Completable

	@GET("/v1/{lang}/testimonies")
	fun getTestimonies(@Path("lang") lang: String): Single<List<TestimonyDto>>

	/**
	 * Accepting and denying testimonies mirror the chat request calls: a PUT to accept, and a
	 * DELETE with an Int block query to deny.
	 */
	@PUT("/v1/{lang}/testimonies/{id}")
	fun acceptTestimony(@Path("lang") lang: String, @Path("id") id: String): Completable

	@DELETE("/v1/{lang}/testimonies/{id}")
	fun denyTestimony(@Path("lang") lang: String,
	                  @Path("id") id: String,
	                  @Query("b") block: Int): Completable

	/**
	 * DELETE on the collection path, without an id, clears all testimonies.
	 */
	@DELETE("/v1/{lang}/testimonies")
	fun clearTestimonies(@Path("lang") lang: String): Completable
}
