package app.network.api

import app.payload.AdviceDto
import app.payload.BlockedUserDto
import app.payload.ChatDto
import app.payload.CommentDto
import app.payload.CreatedAt
import app.payload.QuavirenDto
import app.payload.GroupStatusDto
import app.payload.IdHolder
import app.payload.ListsPayload
import app.payload.LoginDto
import app.payload.MessageRef
import app.payload.MutableStatus
import app.payload.NotificationDto
import app.payload.NotificationPayload
import app.payload.PagedList
import app.payload.ProfileResponse
import app.payload.ResultPayload
import app.payload.TextPayload
import app.payload.TypeHolder
import app.payload.UserDto
import app.payload.UserRef
import com.google.gson.n_2
import jb.a_2
import jb.b_2
import jb.f_2
import jb.h_2
import jb.k_2
import jb.o_2
import jb.p_2
import jb.s_2
import jb.t_2

/**
 * Every endpoint takes the lang path segment first. A query key's meaning depends on the endpoint:
 * "r" is the language for advices but the page for notifications, and "d" is a direction in
 * comment lists but the type in chat history. Renaming a Kotlin parameter never changes the key
 * sent.
 */
interface ApiService {

	/**
	 * The "No-Authentication: true" header appears only on both social entry points and on
	 * categories, which are called before a session exists.
	 */
	@o_2(a = "/v1/{lang}/login/{social}")
	@k_2(a = ["No-Authentication: true"])
	fun loginWithSocial(@s_2(a = "lang") lang: String, @s_2(a = "social") social: String, @a_2 body: n_2): gs.t_2<LoginDto>

	@o_2(a = "/v1/{lang}/sign/{social}")
	@k_2(a = ["No-Authentication: true"])
	fun signInWithSocial(@s_2(a = "lang") lang: String, @s_2(a = "social") social: String, @a_2 body: MutableStatus): gs.t_2<LoginDto>

	/**
	 * Same path as the sign calls below, but only the trailing "token" segment separates it from
	 * putSign. Don't merge the two.
	 */
	@p_2(a = "/v1/{lang}/sign/token")
	fun refreshSignToken(@s_2(a = "lang") lang: String, @a_2 body: n_2): gs.b_2

	@p_2(a = "/v1/{lang}/sign")
	fun putSign(@s_2(a = "lang") lang: String, @a_2 body: n_2): gs.t_2<UserDto>

	@b_2(a = "/v1/{lang}/sign")
	fun deleteSign(@s_2(a = "lang") lang: String): gs.b_2

	@o_2(a = "/v1/{lang}/purchase")
	fun purchase(@s_2(a = "lang") lang: String, @a_2 body: n_2): gs.b_2

	@o_2(a = "/v1/{lang}/chat/block")
	fun blockChat(@s_2(a = "lang") lang: String, @a_2 body: n_2): gs.b_2

	@f_2(a = "/v1/{lang}/block")
	fun getBlocks(@s_2(a = "lang") lang: String): gs.t_2<List<BlockedUserDto>>

	@o_2(a = "/v1/{lang}/block/{userId}")
	fun blockUser(@s_2(a = "lang") lang: String, @s_2(a = "userId") userId: String): gs.b_2

	@b_2(a = "/v1/{lang}/block/{userId}")
	fun unblockUser(@s_2(a = "lang") lang: String, @s_2(a = "userId") userId: String): gs.b_2

	@o_2(a = "/v1/{lang}/warning")
	fun createWarning(@s_2(a = "lang") lang: String, @a_2 body: n_2): gs.b_2

	@f_2(a = "/v1/{lang}/warning/{uid}")
	fun getWarning(@s_2(a = "lang") lang: String,
	               @s_2(a = "uid") uid: String): gs.t_2<MessageRef>

	// DELETE that carries a request body
	@h_2(a = "DELETE", b = "/v1/{lang}/quaviren/{userId}/data", c = true)
	fun deleteQuavirenData(@s_2(a = "lang") lang: String,
	                       @s_2(a = "userId") userId: String,
	                       @a_2 data: n_2): gs.b_2

	@o_2(a = "/v1/{lang}/quaviren")
	fun createQuaviren(@s_2(a = "lang") lang: String, @a_2 body: n_2): gs.b_2

	@f_2(a = "/v1/{lang}/quaviren")
	fun getDenounces(@s_2(a = "lang") lang: String,
	                 @t_2(a = "b") sort: Boolean): gs.t_2<List<QuavirenDto>>

	/**
	 * ip is an Int here, while the chat calls send a nullable String under "t".
	 */
	@b_2(a = "/v1/{lang}/quaviren/{userId}")
	fun deleteQuaviren(@s_2(a = "lang") lang: String,
	                   @s_2(a = "userId") userId: String,
	                   @t_2(a = "ip") ip: Int): gs.b_2

	@f_2(a = "/v1/{lang}/quaviren/{userId}")
	fun getQuaviren(@s_2(a = "lang") lang: String, @s_2(a = "userId") userId: String): gs.t_2<ListsPayload>

	@f_2(a = "/v1/{lang}/quaviren/{userId}/comments")
	fun getQuavirenComments(@s_2(a = "lang") lang: String,
	                        @s_2(a = "userId") userId: String,
	                        @t_2(a = "d") direction: String?): gs.t_2<List<ProfileResponse>>

	@f_2(a = "/v1/{lang}/quaviren/{userId}/info")
	fun getQuavirenInfo(@s_2(a = "lang") lang: String,
	                    @s_2(a = "userId") userId: String): gs.t_2<ResultPayload>

	@f_2(a = "/v1/{lang}/categories")
	@k_2(a = ["No-Authentication: true"])
	fun getCategories(@s_2(a = "lang") lang: String): gs.t_2<List<NotificationPayload>>

	@f_2(a = "/v1/{lang}/advices")
	fun getAdvicesFiltered(@s_2(a = "lang") lang: String,
	                       @t_2(a = "r") language: Int,
	                       @t_2(a = "c") category: String?,
	                       @t_2(a = "s") filter: String?,
	                       @t_2(a = "o") sort: String?,
	                       @t_2(a = "p") page: Int?,
	                       @t_2(a = "d") direction: String?,
	                       @t_2(a = "l") limit: Int): gs.t_2<List<AdviceDto>>

	/**
	 * The path already fixes f=1, so only language, page and limit vary. Passing f again would
	 * repeat the key.
	 */
	@f_2(a = "/v1/{lang}/advices?f=1")
	fun getAdvicesPage(@s_2(a = "lang") lang: String,
	                   @t_2(a = "r") language: Int,
	                   @t_2(a = "p") page: Int?,
	                   @t_2(a = "l") limit: Int?): gs.t_2<List<AdviceDto>>

	/**
	 * Searches the same advices path by the "i" key. limit defaults to null, so callers may leave
	 * it out.
	 */
	@f_2(a = "/v1/{lang}/advices")
	fun findAdvicesById(@s_2(a = "lang") lang: String,
	                    @t_2(a = "i") message: String,
	                    @t_2(a = "p") page: Int?,
	                    @t_2(a = "l") limit: Int? = null): gs.t_2<List<AdviceDto>>

	@o_2(a = "/v1/{lang}/advices")
	fun createAdvice(@s_2(a = "lang") lang: String, @a_2 body: n_2): gs.t_2<AdviceDto>

	@b_2(a = "/v1/{lang}/advices/{adviceId}")
	fun deleteAdvice(@s_2(a = "lang") lang: String, @s_2(a = "adviceId") adviceId: String): gs.b_2

	@f_2(a = "/v1/{lang}/advices/{adviceId}/comments")
	fun getAdviceComments(@s_2(a = "lang") lang: String, @s_2(a = "adviceId") adviceId: String, @t_2(a = "d") direction: String?): gs.t_2<PagedList<CommentDto>>

	@o_2(a = "/v1/{lang}/advices/{adviceId}/comments")
	fun createAdviceComment(@s_2(a = "lang") lang: String, @s_2(a = "adviceId") adviceId: String, @a_2 body: n_2): gs.t_2<IdHolder>

	@b_2(a = "/v1/{lang}/advices/{adviceId}/comments/{commentId}")
	fun deleteAdviceComment(@s_2(a = "lang") lang: String, @s_2(a = "adviceId") adviceId: String, @s_2(a = "commentId") commentId: String): gs.b_2

	/**
	 * Same path as getAdviceComments plus "/new". It returns a plain list, not the PagedList that
	 * the full fetch returns.
	 */
	@f_2(a = "/v1/{lang}/advices/{adviceId}/comments/new")
	fun getNewAdviceComments(@s_2(a = "lang") lang: String, @s_2(a = "adviceId") adviceId: String, @t_2(a = "d") direction: String?): gs.t_2<List<CommentDto>>

	@p_2(a = "/v1/{lang}/advices/{adviceId}/comments/{commentId}/vote")
	fun voteComment(@s_2(a = "lang") lang: String, @s_2(a = "adviceId") adviceId: String, @s_2(a = "commentId") commentId: String, @a_2 body: n_2): gs.b_2

	@o_2(a = "/v1/{lang}/advices/{adviceId}/follow")
	fun followAdvice(@s_2(a = "lang") lang: String, @s_2(a = "adviceId") adviceId: String): gs.b_2

	@b_2(a = "/v1/{lang}/advices/{adviceId}/follow")
	fun unfollowAdvice(@s_2(a = "lang") lang: String, @s_2(a = "adviceId") adviceId: String): gs.b_2

	@f_2(a = "/v1/{lang}/notifications")
	fun getNotifications(@s_2(a = "lang") lang: String,
	                     @t_2(a = "r") page: Int?): gs.t_2<List<NotificationDto>>

	@b_2(a = "/v1/{lang}/notifications")
	fun deleteNotifications(@s_2(a = "lang") lang: String): gs.b_2

	@p_2(a = "/v1/{lang}/notifications")
	fun updateNotifications(@s_2(a = "lang") lang: String, @a_2 data: n_2): gs.b_2

	@f_2(a = "/v1/{lang}/status")
	fun getStatus(@s_2(a = "lang") lang: String): gs.t_2<List<GroupStatusDto>>

	@p_2(a = "/v1/{lang}/status")
	fun updateStatus(@s_2(a = "lang") lang: String, @a_2 body: n_2): gs.b_2

	@b_2(a = "/v1/{lang}/status")
	fun deleteStatus(@s_2(a = "lang") lang: String): gs.b_2

	@f_2(a = "/v1/{lang}/chat")
	fun getChats(@s_2(a = "lang") lang: String): gs.t_2<List<ChatDto>>

	@f_2(a = "/v1/{lang}/chat/{userId}")
	fun getChat(@s_2(a = "lang") lang: String,
	            @s_2(a = "userId") userId: String): gs.t_2<TypeHolder>

	@b_2(a = "/v1/{lang}/chat")
	fun deleteChat(@s_2(a = "lang") lang: String,
	               @t_2(a = "t") ip: String?): gs.b_2

	/**
	 * The "t" and "d" keys match getNewChatHistoric, so both calls can be built from the same
	 * values.
	 */
	@f_2(a = "/v1/{lang}/chat/historic")
	fun getChatHistoric(@s_2(a = "lang") lang: String,
	                    @t_2(a = "t") ip: String?,
	                    @t_2(a = "d") type: String?): gs.t_2<List<UserRef>>

	@o_2(a = "/v1/{lang}/chat/historic")
	fun createChatHistoric(@s_2(a = "lang") lang: String,
	                       @a_2 body: n_2): gs.t_2<CreatedAt>

	@f_2(a = "/v1/{lang}/chat/historic/new")
	fun getNewChatHistoric(@s_2(a = "lang") lang: String,
	                       @t_2(a = "t") ip: String?,
	                       @t_2(a = "d") type: String?): gs.t_2<List<UserRef>>

	@o_2(a = "/v1/{lang}/translate")
	fun translate(@s_2(a = "lang") lang: String, @a_2 body: n_2): gs.t_2<TextPayload>
}
