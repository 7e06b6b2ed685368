/*
 * Exercises AdviceDetailOldActivity under Robolectric against the local server, with users signed
 * up through Host and data made through the repositories Host provides. A Session is a snapshot of
 * the three preference keys user_id, user_token and user. use() writes a Session back, and asUser
 * runs a block under another session before restoring the previous one, so one test can act as
 * author and viewer in turn. The adapter is an AdviceDetailSection whose items mix the Advice
 * header, Comment rows, LoadMoreItem and LoaderItem, and openLoaded waits until no LoaderItem is
 * left. Dialog options are picked by their index, so tests depend on the order of each options
 * list.
 */
package com.landatro.ombroamigo

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import app.model.Advice
import app.model.Comment
import app.model.LoadMoreItem
import app.model.LoaderItem
import app.model.SealedState
import app.model.SendStatus
import app.model.User
import app.prefs.FollowCache
import app.prefs.PaperPreferences
import app.repository.AdviceRepository
import app.repository.BlockRepository
import app.repository.ChatRepository
import app.repository.ConfigDataManager
import app.repository.UserAccountManager
import com.andremion.counterfab.CounterFab
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailSection
import com.landatro.ombroamigo.feature.advice.detailOld.ui.AdviceDetailOldActivity
import com.landatro.ombroamigo.feature.chat.detail.ui.ChatDetailActivity
import com.landatro.ombroamigo.feature.profile.detail.ProfileDetailActivity
import com.landatro.ombroamigo.feature.sign.login.ui.LoginActivity
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.Date
import java.util.concurrent.TimeUnit

/** The older advice detail screen (AdviceDetailOldActivity over the program's AdvicePresenter). */
@RunWith(RobolectricTestRunner::class)
class AdviceDetailOldTest {

    /**
     * The server starts once per class, while count is shared by every test and only grows,
     * keeping sign-up names apart.
     */
    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        private var count = 0
    }

    /**
     * One signed-in user as stored in preferences: id, token and the User object.
     */
    private class Session(val id: String, val token: String, val user: User)

    private var screen: ActivityController<AdviceDetailOldActivity>? = null

    @After fun stopProgram() {
        screen?.pause()?.stop()?.destroy()
        Host.endProcess()
    }

    private val ctx get() = RuntimeEnvironment.getApplication()
    private val prefs get() = Host.provided<PaperPreferences>("preferencesProvider")
    private val advices get() = Host.provided<AdviceRepository>("adviceRepositoryProvider")
    /**
     * Reading this getter makes Host provide the ConfigDataManager; setRemote relies on that
     * before it touches the remote defaults.
     */
    private val config get() = Host.provided<ConfigDataManager>("configDataManagerProvider")

    /**
     * Reads back the keys that Host.signUp leaves in preferences, so the returned Session is the
     * new user's. Each !! fails the test if a key is missing.
     */
    private fun signUp(prefix: String): Session {
        Host.signUp(prefix + (++count) + (System.nanoTime() % 100000))
        return Session(prefs.get("user_id")!!, prefs.get("user_token")!!, prefs.get("user")!!)
    }

    private fun use(s: Session) {
        // All three keys are written together so the id, token and user never come from different
        // sessions.
        prefs.put("user_id", s.id); prefs.put("user_token", s.token); prefs.put("user", s.user)
    }

    /**
     * The current session is captured first and restored in finally, even when block throws; all
     * three keys must be present, or the !! fails.
     */
    private fun <T> asUser(s: Session, block: () -> T): T {
        val back = Session(prefs.get("user_id")!!, prefs.get("user_token")!!, prefs.get("user")!!)
        use(s)
        try { return block() } finally { use(back) }
    }

    /**
     * Comments are created under the author's session as "comment number 0" upward. The author
     * stays signed in until the caller signs someone else up.
     */
    private fun authored(comments: Int = 0): Pair<Session, Advice> {
        val author = signUp("author")
        val advice = advices.createAdvice(1, "An advice written for the older detail screen").blockingGet()
        repeat(comments) { advices.createComment(advice.id, "comment number $it").blockingGet() }
        return author to advice
    }

    private fun open(intent: Intent): AdviceDetailOldActivity {
        Host.startProcess()
        screen = Robolectric.buildActivity(AdviceDetailOldActivity::class.java, intent).setup()
        return screen!!.get()
    }

    /**
     * Opens from the Advice object itself; the list counts as loaded once it is non-empty and no
     * LoaderItem remains.
     */
    private fun openLoaded(advice: Advice): AdviceDetailOldActivity {
        val a = open(AdviceDetailOldActivity.newIntent(ctx, advice))
        Host.waitFor("comments loaded") { items(a).isNotEmpty() && items(a).none { it is LoaderItem } }
        return a
    }

    private fun recycler(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerView)
    private fun items(a: Activity) = (recycler(a).adapter as AdviceDetailSection).items
    private fun comments(a: Activity) = items(a).filterIsInstance<Comment>()
    private fun comment(a: Activity, text: String) = comments(a).first { it.message == text }

    /**
     * Scrolls to the item and idles the looper so its holder is bound; the !! fails if the item
     * has no holder after the scroll.
     */
    private fun row(a: Activity, item: Any): View {
        val position = items(a).indexOf(item)
        recycler(a).scrollToPosition(position)
        ShadowLooper.idleMainLooper()
        return recycler(a).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Idles the main looper first so a dialog opened by earlier work exists before the latest one
     * is read.
     */
    private fun dialog() = ShadowLooper.idleMainLooper().let { ShadowDialog.getLatestDialog() as AlertDialog }
    /**
     * Clicks the entry at a fixed position of the latest dialog's list, then idles.
     */
    private fun pick(index: Int) = dialog().listView.performItemClick(null, index, index.toLong()).also { ShadowLooper.idleMainLooper() }
    private fun confirm() = dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick().also { ShadowLooper.idleMainLooper() }
    /**
     * Text of the latest dialog's message view, used for error dialogs and translations.
     */
    private fun message() = dialog().findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun text(id: Int) = ctx.getString(id)
    /**
     * Consumes the next started intent, so two calls in a row read two different starts.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity
    private fun serverComments(advice: Advice) = advices.fetchComments(advice.id, null).blockingGet().itemList

    /**
     * Touching config first creates the ConfigDataManager, and the value is then written as a
     * string into FirebaseRemoteConfig's private defaults map: 3 becomes "3" and true becomes
     * "true".
     */
    private fun setRemote(key: String, value: Any) {
        config
        val field = FirebaseRemoteConfig::class.java.getDeclaredField("defaults")
        field.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        (field.get(FirebaseRemoteConfig.getInstance()) as MutableMap<String, String>)[key] = value.toString()
    }

    private fun send(a: Activity, message: String) {
        a.findViewById<EditText>(R.id.edtComment).setText(message)
        a.findViewById<View>(R.id.btnSend).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * 17 comments with 16 on the first page. The LoadMoreItem brings in the 17th, "comment number
     * 0", which then comes first once the loader is gone.
     */
    @Test fun opensAnAdviceAndPagesItsComments() {
        val (_, advice) = authored(comments = 17)
        signUp("viewer")
        val a = openLoaded(advice)
        assertEquals(advice.id, (items(a)[0] as Advice).id)
        assertEquals(16, comments(a).size)

        row(a, items(a).first { it is LoadMoreItem }).performClick()
        Host.waitFor("older page") { comments(a).size == 17 && items(a).none { it is LoaderItem } }
        assertEquals("comment number 0", comments(a).first().message)
    }

    /**
     * An advice opened by id alone loads its one comment. An id no test creates makes the screen
     * show the not-found toast and finish.
     */
    @Test fun opensAnAdviceByIdAndClosesWhenItIsGone() {
        val (_, advice) = authored(comments = 1)
        signUp("viewer")
        val a = open(AdviceDetailOldActivity.newIntent(ctx, advice.id))
        Host.waitFor("advice by id") { comments(a).size == 1 }
        screen!!.pause().stop().destroy()

        val gone = open(AdviceDetailOldActivity.newIntent(ctx, "987654321"))
        Host.waitFor("screen closed") { gone.isFinishing }
        assertEquals(text(R.string.error_advice_not_found), toast())
    }

    /**
     * A notification posted with the advice id's hashCode as its id is gone once the screen opens.
     */
    @Test fun itsNotificationIsCancelledWhenItOpens() {
        val (_, advice) = authored()
        val manager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(advice.id.hashCode(), Notification())
        openLoaded(advice)
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }

    /**
     * Send starts disabled while the field is empty. A sent comment reaches COMPLETED with the
     * server's id, the field is cleared, and the viewer now follows the advice.
     */
    @Test fun sendsACommentAndFollowsTheAdvice() {
        val (_, advice) = authored()
        signUp("viewer")
        val a = openLoaded(advice)
        assertFalse(a.findViewById<View>(R.id.btnSend).isEnabled)
        send(a, "my first answer")
        Host.waitFor("comment sent") { comment(a, "my first answer").type == SendStatus.COMPLETED }
        assertEquals(comment(a, "my first answer").id, serverComments(advice).single().id)
        assertEquals("", a.findViewById<EditText>(R.id.edtComment).text.toString())
        assertTrue(advices.isFollowing(advice.id).blockingGet())
    }

    @Test fun linkCooldownAndCommentLimitHoldCommentsBack() {
        val (_, advice) = authored()
        signUp("viewer")
        val a = openLoaded(advice)
        // Setting lastLink to now makes a message containing a URL raise the error_limit_url
        // dialog.
        config.lastLink = Date()
        send(a, "look at https://example.com/page")
        assertEquals(text(R.string.error_limit_url), message())

        // Saving a limit record of 8 for this advice with today's date makes the next comment
        // raise error_limit; neither message reaches the server.
        config.saveLimitRecord(advice.id, Date(), 8)
        send(a, "one comment too many")
        assertEquals(text(R.string.error_limit), message())
        assertTrue(serverComments(advice).isEmpty())
    }

    /**
     * The author blocks the viewer under the author's session, so the viewer's comment is answered
     * with the error_country_blocked dialog.
     */
    @Test fun aCommentToAnAuthorWhoBlockedTheSenderIsRefused() {
        val (author, advice) = authored()
        val viewer = signUp("viewer")
        asUser(author) { Host.provided<BlockRepository>("blockRepositoryProvider").block(viewer.user).blockingAwait() }
        val a = openLoaded(advice)
        send(a, "can I still answer")
        Host.waitFor("refused") { ShadowDialog.getLatestDialog() != null }
        assertEquals(text(R.string.error_country_blocked), message())
    }

    @Test fun aFailedCommentIsResentByTappingIt() {
        val (_, advice) = authored()
        val viewer = signUp("viewer")
        val a = openLoaded(advice)
        // The token is replaced so the send ends in ERROR. After use(viewer) restores the real
        // session, tapping the failed row sends it again until it reaches COMPLETED.
        prefs.put("user_token", "expired")
        send(a, "sent on a bad session")
        Host.waitFor("send failed") { comment(a, "sent on a bad session").type == SendStatus.ERROR }

        use(viewer)
        row(a, comment(a, "sent on a bad session")).performClick()
        Host.waitFor("resent") { comment(a, "sent on a bad session").type == SendStatus.COMPLETED }
    }

    @Test fun votesAComment() {
        val (author, advice) = authored(comments = 1)
        signUp("viewer")
        val a = openLoaded(advice)
        row(a, comments(a).single()).findViewById<View>(R.id.layoutVoteUp).performClick()
        // The server's vote count is read under the author's session inside the wait.
        Host.waitFor("up vote") { asUser(author) { serverComments(advice).single().voteUp } == 1 }
    }

    /**
     * The author's own comment has delete as option 0. Deleting the advice from the menu closes
     * the screen with RESULT_OK and the deleted id in the advice_del_id extra.
     */
    @Test fun deletesOwnCommentAndOwnAdvice() {
        val (_, advice) = authored()
        advices.createComment(advice.id, "to be deleted").blockingGet()
        val a = openLoaded(advice)
        row(a, comment(a, "to be deleted")).performClick()
        pick(0)
        confirm()
        Host.waitFor("comment deleted") { comments(a).isEmpty() }
        assertEquals(text(R.string.comment_deleted_success), toast())

        assertTrue(shadowOf(a).clickMenuItem(R.id.action_delete))
        confirm()
        Host.waitFor("screen closed") { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(advice.id, shadowOf(a).resultIntent.getStringExtra("advice_del_id"))
    }

    @Test fun followsAndUnfollowsFromTheMenu() {
        val (_, advice) = authored()
        signUp("viewer")
        // The follow cache entry is removed first so that the first click on the menu item
        // follows; the same item then unfollows.
        Host.provided<FollowCache>("followCacheProvider").removeFollow(advice.id).blockingAwait()
        val a = openLoaded(advice)
        shadowOf(a).clickMenuItem(R.id.action_follow)
        Host.waitFor("followed") { toast() == text(R.string.following_success) }
        assertTrue(advices.isFollowing(advice.id).blockingGet())
        shadowOf(a).clickMenuItem(R.id.action_follow)
        Host.waitFor("unfollowed") { toast() == text(R.string.unfollowing_success) }
    }

    /**
     * The author tapping their own advice header gets no dialog. Another user gets four options,
     * and option 0 puts "@", the author's first name and a space into the comment field.
     */
    @Test fun advicesOptionsDependOnTheRoleAndReplyMentionsTheAuthor() {
        val (author, advice) = authored()
        val own = openLoaded(advice)
        row(own, items(own)[0]).performClick()
        assertEquals(null, ShadowDialog.getLatestDialog())
        screen!!.pause().stop().destroy()

        signUp("viewer")
        val other = openLoaded(advice)
        row(other, items(other)[0]).performClick()
        assertEquals(4, dialog().listView.adapter.count)
        pick(0)
        assertEquals("@" + author.user.name.split(" ").first() + " ",
            other.findViewById<EditText>(R.id.edtComment).text.toString())
    }

    /**
     * Opened by id so the advice comes from the server with its author's admin flag. The header
     * then offers two options, and the second starts a chooser.
     */
    @Test fun anAdminAuthorIsContactedByMail() {
        val (author, advice) = authored()
        LocalServer.setAdmin(author.id, true)
        signUp("viewer")
        val a = open(AdviceDetailOldActivity.newIntent(ctx, advice.id))
        Host.waitFor("advice by id") { items(a).isNotEmpty() && items(a).none { it is LoaderItem } }
        row(a, items(a)[0]).performClick()
        assertEquals(2, dialog().listView.adapter.count)
        pick(1)
        assertEquals(Intent.ACTION_CHOOSER, started(a).action)
    }

    @Test fun anAdminTranslatesAComment() {
        val (_, advice) = authored(comments = 1)
        val admin = signUp("admin")
        LocalServer.setAdmin(admin.id, true)
        // The admin signs in again through signInWithFacebookToken after the server flag is set. A
        // comment then offers six options, and index 5 opens a second AlertDialog whose message
        // ends with "] comment number 0".
        Host.provided<UserAccountManager>("userRepositoryProvider")
            .signInWithFacebookToken("token-" + admin.user.name).blockingAwait()
        val a = openLoaded(advice)
        row(a, comments(a)[0]).performClick()
        val options = dialog()
        assertEquals(6, options.listView.adapter.count)
        pick(5)
        Host.waitFor("translation") { ShadowDialog.getLatestDialog().let { it !== options && it is AlertDialog } }
        assertTrue(message().endsWith("] comment number 0"))
    }

    /**
     * "too short" (9 characters) gets validation_error_quaviren while the dialog stays open. The
     * 36-character text is sent, and the denounced toast appears.
     */
    @Test fun reportsTheAuthorWithAtLeastTwentyCharacters() {
        val (_, advice) = authored()
        signUp("viewer")
        val a = openLoaded(advice)
        shadowOf(a).clickMenuItem(R.id.action_quaviren)
        val report = dialog()
        val field = report.findViewById<EditText>(R.id.edtText)!!
        field.setText("too short")
        confirm()
        assertEquals(text(R.string.validation_error_quaviren), toast())
        assertTrue(report.isShowing)

        field.setText("this author writes insults to people")
        confirm()
        Host.waitFor("report sent") { toast() == text(R.string.denounced) }
    }

    /**
     * Option 3 on the author's comment blocks the author. Confirming removes both of their
     * comments, shows the success toast and closes the screen.
     */
    @Test fun blockingTheAuthorRemovesTheirCommentsAndCloses() {
        val (author, advice) = authored(comments = 2)
        signUp("viewer")
        val a = openLoaded(advice)
        row(a, comments(a)[0]).performClick()
        pick(3)
        confirm()
        Host.waitFor("blocked") { a.isFinishing }
        assertTrue(comments(a).isEmpty())
        assertEquals(text(R.string.user_blocked_success), toast())
        assertTrue(Host.provided<BlockRepository>("blockRepositoryProvider").isBlocked(author.user))
    }

    @Test fun opensAChatWithACommenterAndTheProfileOfTheAuthor() {
        val (author, advice) = authored(comments = 1)
        signUp("viewer")
        val a = openLoaded(advice)
        row(a, comments(a)[0]).performClick()
        // Option 1 on a comment opens ChatDetailActivity with the commenter, here the author, as
        // the User extra. The avatar on the header opens the author's profile by id.
        pick(1)
        Host.waitFor("chat opened") { shadowOf(a).peekNextStartedActivity() != null }
        val chat = started(a)
        assertEquals(ChatDetailActivity::class.java.name, chat.component!!.className)
        assertEquals(author.id, (chat.getSerializableExtra("user") as User).id)

        row(a, items(a)[0]).findViewById<View>(R.id.imgAvatar).performClick()
        val profile = started(a)
        assertEquals(ProfileDetailActivity::class.java.name, profile.component!!.className)
        assertEquals(author.id, profile.getStringExtra("id"))
    }

    @Test fun asksToOpenAChatWithAtLeastTwentyCharacters() {
        val (author, advice) = authored()
        val viewer = signUp("viewer")
        val a = openLoaded(advice)
        // Called directly on the activity rather than through a menu. "hello" (5 characters) is
        // refused, and the accepted text becomes the single message in the chat that fetchToken
        // finds for the author.
        a.showChatPermissionDialog(author.id)
        val request = dialog()
        val field = request.findViewById<EditText>(R.id.edtText)!!
        field.setText("hello")
        confirm()
        assertEquals(text(R.string.validation_error_quaviren), toast())

        field.setText("I would like to talk about your advice")
        confirm()
        Host.waitFor("request sent") { toast() == text(R.string.request_created) }
        val chats = Host.provided<ChatRepository>("chatRepositoryProvider")
        assertEquals("I would like to talk about your advice",
            chats.loadMessages(chats.fetchToken(author.id).blockingGet()).blockingGet().single().message)

        // Once the author blocks the viewer, a new request is refused with all_chat_blocked.
        asUser(author) { Host.provided<BlockRepository>("blockRepositoryProvider").block(viewer.user).blockingAwait() }
        a.showChatPermissionDialog(author.id)
        dialog().findViewById<EditText>(R.id.edtText)!!.setText("I would like to talk about it again")
        confirm()
        Host.waitFor("refused") { toast() == text(R.string.all_chat_blocked) }
    }

    /**
     * With the default config the ad container's first child is a banner layout. After ads_type is
     * set to 3, the next screen hides the container.
     */
    @Test fun theBannerIsMadeOnResumeOnlyWhenAdsAreOn() {
        val (_, advice) = authored()
        val a = openLoaded(advice)
        val container = a.findViewById<FrameLayout>(R.id.adContainer)
        assertTrue(container.getChildAt(0) is IronSourceBannerLayout)
        screen!!.pause().stop().destroy()

        setRemote("ads_type", 3)
        val off = openLoaded(advice)
        assertEquals(View.GONE, off.findViewById<View>(R.id.adContainer).visibility)
    }

    @Test fun newCommentsShowTheScrollButton() {
        val (author, advice) = authored(comments = 12)
        signUp("viewer")
        setRemote("advice_realtime", true)
        val a = openLoaded(advice)
        val fab = a.findViewById<CounterFab>(R.id.scrollDownButton)
        // The fab is hidden by hand so only the live comment's arrival can show it. The wait for
        // Loading and 1.5 seconds more happens before the author posts.
        fab.visibility = View.GONE
        OmbroApplication.instance.realtimeService.state.filter { it == SealedState.Loading }
            .timeout(15, TimeUnit.SECONDS).blockingFirst()
        val joined = System.currentTimeMillis() + 1500
        Host.waitFor("room joined") { System.currentTimeMillis() > joined }

        asUser(author) { advices.createComment(advice.id, "live comment").blockingGet() }
        Host.waitFor("live comment") { comments(a).any { it.message == "live comment" } }
        assertEquals(View.VISIBLE, fab.visibility)
    }

    @Test fun withoutASessionActionsOpenTheLogin() {
        val (_, advice) = authored()
        // Removing the session keys makes both send and the follow menu item start LoginActivity;
        // started() consumes each intent, so the second check reads the one from the follow click.
        prefs.remove("user_id"); prefs.remove("user_token"); prefs.remove("user")
        val a = openLoaded(advice)
        send(a, "who am I")
        assertEquals(LoginActivity::class.java.name, started(a).component!!.className)
        shadowOf(a).clickMenuItem(R.id.action_follow)
        assertEquals(LoginActivity::class.java.name, started(a).component!!.className)
    }
}
