/*
 * Drives the advice detail screen under Robolectric against the local server, which is started
 * once for the whole class. Each test signs up users with generated names, creates advices and
 * comments through the repository, and opens the activity with an intent. It then clicks rows,
 * menu items and dialog entries, and polls with Host.waitFor until the adapter items or the server
 * data match. The signed-in identity lives in the preferences under user_id, user_token and user,
 * so helpers rewrite those three keys to act as another user. The activity controller is kept in a
 * field so that the @After hook can tear the screen down before the process ends.
 */
package com.landatro.ombroamigo

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import app.advice.ServerRepository
import app.model.Advice
import app.model.Comment
import app.model.LoadMoreItem
import app.model.LoaderItem
import app.model.SealedState
import app.model.SendStatus
import app.model.User
import app.prefs.LanguageStore
import app.prefs.PaperPreferences
import app.repository.AdviceRepository
import app.repository.BlockRepository
import app.repository.ConfigDataManager
import app.repository.UserAccountManager
import com.andremion.counterfab.CounterFab
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailActivity
import com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailSection
import com.landatro.ombroamigo.feature.chat.detail.ui.ChatDetailActivity
import com.landatro.ombroamigo.feature.sign.login.ui.LoginActivity
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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

/** The advice detail screen (AdviceDetailActivity with AdvicePresenter) against the local server. */
@RunWith(RobolectricTestRunner::class)
class AdviceDetailTest {

    companion object {
        /**
         * Runs once before any test, so every test shares one server and its data; generated names
         * keep one test's users apart from another's.
         */
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        /**
         * Incremented by every name() call across the class, so two names made within the same
         * time remainder still differ.
         */
        private var count = 0
    }

    /**
     * A snapshot of the three preference values; use() writes them back to switch identity.
     */
    private class Session(val id: String, val token: String, val user: User)

    /**
     * Set by open() and stays null in tests that never open the screen, which is why the teardown
     * uses a ?. chain.
     */
    private var screen: ActivityController<AdviceDetailActivity>? = null

    /**
     * The activity is paused, stopped and destroyed before Host.endProcess, so the screen is gone
     * before its process is ended.
     */
    @After fun stopProgram() {
        screen?.pause()?.stop()?.destroy()
        Host.endProcess()
    }

    /**
     * These getters call Host.provided on every access and cache nothing in the test.
     */
    private val prefs get() = Host.provided<PaperPreferences>("preferencesProvider")
    private val advices get() = Host.provided<AdviceRepository>("adviceRepositoryProvider")
    private val config get() = Host.provided<ConfigDataManager>("configDataManagerProvider")

    /**
     * Example: prefix "viewer", count rising to 3, and nanoTime % 100000 equal to 4521 give
     * "viewer34521".
     */
    private fun name(prefix: String) = prefix + (++count) + (System.nanoTime() % 100000)

    /**
     * Host.signUp leaves the new session in the preferences, and the three keys are read back from
     * there; a missing key makes the !! throw, which fails the test.
     */
    private fun signUp(prefix: String): Session {
        Host.signUp(name(prefix))
        return Session(prefs.get("user_id")!!, prefs.get("user_token")!!, prefs.get("user")!!)
    }

    /**
     * Only the stored keys change, so whatever reads them next acts as this user.
     */
    private fun use(s: Session) {
        prefs.put("user_id", s.id); prefs.put("user_token", s.token); prefs.put("user", s.user)
    }

    /** Runs the block as that user, then comes back to the one signed in before. */
    private fun <T> asUser(s: Session, block: () -> T): T {
        // A session must already be stored, or the !! throws before block runs; the finally
        // restores it even when block throws.
        val back = Session(prefs.get("user_id")!!, prefs.get("user_token")!!, prefs.get("user")!!)
        use(s)
        try { return block() } finally { use(back) }
    }

    /** An advice by a new author, with that many comments by the author. */
    private fun authored(comments: Int = 0): Pair<Session, Advice> {
        val author = signUp("author")
        // Runs as the author just signed up, with category 1; blockingGet waits for the server's
        // reply.
        val advice = advices.createAdvice(1, "An advice written for the detail screen test").blockingGet()
        // Comments are numbered from 0, so with 17 the newest is "comment number 16".
        repeat(comments) { advices.createComment(advice.id, "comment number $it").blockingGet() }
        return author to advice
    }

    private fun open(intent: Intent): AdviceDetailActivity {
        // The process is started before the activity is built; setup() then takes the activity
        // through create, start, resume and visible.
        Host.startProcess()
        screen = Robolectric.buildActivity(AdviceDetailActivity::class.java, intent).setup()
        return screen!!.get()
    }

    private fun openLoaded(advice: Advice): AdviceDetailActivity {
        val a = open(AdviceDetailActivity.newIntentForAdvice(RuntimeEnvironment.getApplication(), advice))
        // Loaded means the list has items and no LoaderItem placeholder is left.
        Host.waitFor("comments loaded") { items(a).isNotEmpty() && items(a).none { it is LoaderItem } }
        return a
    }

    private fun recycler(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerView)
    /**
     * Reads the live list from the adapter, so the result follows every change the screen makes.
     */
    private fun items(a: Activity) = (recycler(a).adapter as AdviceDetailSection).items
    private fun comments(a: Activity) = items(a).filterIsInstance<Comment>()
    /**
     * first throws when no comment has that text, so a missing comment fails at once.
     */
    private fun comment(a: Activity, text: String) = comments(a).first { it.message == text }

    /** The row that draws this item, scrolled into view. */
    private fun row(a: Activity, item: Any): View {
        // The main looper is idled after the scroll so that layout runs and a view holder exists;
        // an item not in the list gives -1 and no holder, and the !! then throws.
        val position = items(a).indexOf(item)
        recycler(a).scrollToPosition(position)
        ShadowLooper.idleMainLooper()
        return recycler(a).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Acts on the most recently shown dialog, so each pick or confirm targets the newest one.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Clicks the entry at that index with a null view, then idles the looper so the click's
     * handler runs.
     */
    private fun pick(index: Int) = dialog().listView.performItemClick(null, index, index.toLong()).also { ShadowLooper.idleMainLooper() }
    private fun confirm() = dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick().also { ShadowLooper.idleMainLooper() }
    private fun message() = dialog().findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun text(id: Int, vararg args: Any) = RuntimeEnvironment.getApplication().getString(id, *args)

    /**
     * Reads the comments straight from the server rather than from the screen, with null as the
     * second argument.
     */
    private fun serverComments(advice: Advice) = advices.fetchComments(advice.id, null).blockingGet().itemList

    private fun setRemote(key: String, value: Any) {
        // Touching config here puts the manager's own defaults in place before this key is
        // written, so they do not replace it afterwards.
        config // the manager sets the defaults when it is made
        // FirebaseRemoteConfig's private defaults map is changed by reflection, and each value is
        // stored as a string: true becomes "true".
        val field = FirebaseRemoteConfig::class.java.getDeclaredField("defaults")
        field.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        (field.get(FirebaseRemoteConfig.getInstance()) as MutableMap<String, String>)[key] = value.toString()
    }

    private fun send(a: Activity, message: String) {
        // Sets the text and clicks send, then idles the main looper; it does not wait for the
        // network.
        a.findViewById<EditText>(R.id.edtComment).setText(message)
        a.findViewById<View>(R.id.btnSendComment).performClick()
        ShadowLooper.idleMainLooper()
    }

    // ---- job 1: open, comments paged ----

    @Test fun opensAnAdviceAndPagesItsComments() {
        // 17 comments by the author; the first page holds 16 of them, comments 1 to 16, after the
        // advice at index 0.
        val (_, advice) = authored(comments = 17)
        signUp("viewer")
        val a = openLoaded(advice)
        assertEquals(advice.id, (items(a)[0] as Advice).id)
        assertEquals(16, comments(a).size)
        assertEquals("comment number 16", comments(a).last().message)
        val more = items(a).first { it is LoadMoreItem }

        // Loading the older page adds comment 0 ahead of the rest, and the LoadMoreItem goes away
        // once nothing older is left.
        row(a, more).performClick()
        Host.waitFor("older page") { comments(a).size == 17 && items(a).none { it is LoaderItem } }
        assertEquals("comment number 0", comments(a).first().message)
        assertTrue(items(a).none { it is LoadMoreItem })
    }

    @Test fun opensAnAdviceById() {
        val (_, advice) = authored(comments = 1)
        signUp("viewer")
        val a = open(AdviceDetailActivity.newIntentForId(RuntimeEnvironment.getApplication(), advice.id))
        Host.waitFor("advice by id") { comments(a).size == 1 }
        assertEquals(advice.message, (items(a)[0] as Advice).message)
    }

    @Test fun anAdviceThatIsGoneIsToldAndTheScreenCloses() {
        signUp("viewer")
        // An id that no advice in this test was created with.
        val a = open(AdviceDetailActivity.newIntentForId(RuntimeEnvironment.getApplication(), "987654321"))
        Host.waitFor("screen closed") { a.isFinishing }
        assertEquals(text(R.string.error_advice_not_found), toast())
    }

    // ---- job 2: new comments live, unread counter, fallback fetch ----

    @Test fun newCommentsArriveLiveAndCountAsUnread() {
        val (author, advice) = authored(comments = 12)
        signUp("viewer")
        // Realtime is switched on through the remote defaults before the screen is opened.
        setRemote("advice_realtime", true)
        val a = openLoaded(advice)
        // Blocks until the realtime service's state emits Loading, and throws after 15 seconds;
        // the wall-clock wait that follows gives the room 1.5 seconds more.
        OmbroApplication.instance.realtimeService.state.filter { it == SealedState.Loading }
            .timeout(15, TimeUnit.SECONDS).blockingFirst()
        val joined = System.currentTimeMillis() + 1500
        Host.waitFor("room joined") { System.currentTimeMillis() > joined }

        // The comment is written by the author, not by the viewer, and the scroll button's counter
        // then shows one unread comment.
        asUser(author) { advices.createComment(advice.id, "live comment").blockingGet() }
        Host.waitFor("live comment") { comments(a).any { it.message == "live comment" } }
        assertEquals(1, a.findViewById<CounterFab>(R.id.fabScroll).count)
    }

    @Test fun commentsMissedWhileAwayAreFetchedOnReturn() {
        val (author, advice) = authored(comments = 1)
        signUp("viewer")
        setRemote("advice_realtime", true)
        val a = openLoaded(advice)
        // The comment is created while the screen is paused, so it can only show up through the
        // fetch made after resume.
        screen!!.pause()
        asUser(author) { advices.createComment(advice.id, "written while away").blockingGet() }

        screen!!.resume()
        Host.waitFor("missed comment") { comments(a).any { it.message == "written while away" } }
    }

    // ---- job 3: send, limits, resend, vote ----

    @Test fun sendsACommentAndFollowsTheAdvice() {
        val (_, advice) = authored()
        signUp("viewer")
        val a = openLoaded(advice)
        send(a, "my first answer")
        // The sent comment must reach COMPLETED and match the server's only comment by id; the
        // input is then cleared and the viewer follows the advice.
        Host.waitFor("comment sent") { comment(a, "my first answer").type == SendStatus.COMPLETED }
        assertEquals(comment(a, "my first answer").id, serverComments(advice).single().id)
        assertEquals("", a.findViewById<EditText>(R.id.edtComment).text.toString())
        assertTrue(advices.isFollowing(advice.id).blockingGet())
    }

    @Test fun linkCooldownAndCommentLimitHoldCommentsBack() {
        val (_, advice) = authored()
        signUp("viewer")
        val a = openLoaded(advice)
        // A link time of now puts the link cooldown in force, so a message with a URL gets the
        // error_limit_url dialog.
        config.lastLink = Date()
        send(a, "look at https://example.com/page")
        assertEquals(text(R.string.error_limit_url), message())

        // A limit record for this advice stamped now makes the next send show error_limit; neither
        // held-back comment reaches the list or the server.
        config.saveLimitRecord(advice.id, Date(), 8)
        send(a, "one comment too many")
        assertEquals(text(R.string.error_limit), message())
        assertTrue(comments(a).isEmpty())
        assertTrue(serverComments(advice).isEmpty())
    }

    @Test fun aFailedCommentIsResentByTappingIt() {
        val (_, advice) = authored()
        val viewer = signUp("viewer")
        val a = openLoaded(advice)
        // A bad token makes the send fail, so the row turns to ERROR; use(viewer) then puts the
        // real token back before the resend.
        prefs.put("user_token", "expired")
        send(a, "sent on a bad session")
        Host.waitFor("send failed") { comment(a, "sent on a bad session").type == SendStatus.ERROR }

        use(viewer)
        row(a, comment(a, "sent on a bad session")).performClick()
        Host.waitFor("resent") { comment(a, "sent on a bad session").type == SendStatus.COMPLETED }
        // Exactly one comment on the server shows that the failed try stored nothing.
        assertEquals(1, serverComments(advice).size)
    }

    @Test fun votesACommentUpThenDown() {
        val (author, advice) = authored(comments = 1)
        signUp("viewer")
        val a = openLoaded(advice)
        val target = comments(a).single()

        row(a, target).findViewById<View>(R.id.layoutVoteUp).performClick()
        // The server's counts are read through the author's session; the down vote must leave
        // voteDown at 1 and voteUp back at 0.
        Host.waitFor("up vote") { asUser(author) { serverComments(advice).single().voteUp } == 1 }
        row(a, target).findViewById<View>(R.id.layoutVoteDown).performClick()
        Host.waitFor("down vote") {
            asUser(author) { serverComments(advice).single().let { it.voteDown == 1 && it.voteUp == 0 } }
        }
    }

    // ---- job 4: delete comment, delete advice, follow ----

    @Test fun deletesOwnComment() {
        val (_, advice) = authored()
        signUp("viewer")
        // Written by the viewer, so the comment is their own and its first option deletes it.
        advices.createComment(advice.id, "to be deleted").blockingGet()
        val a = openLoaded(advice)

        row(a, comment(a, "to be deleted")).performClick()
        pick(0)
        confirm()
        Host.waitFor("comment deleted") { comments(a).isEmpty() }
        assertEquals(text(R.string.comment_deleted_success), toast())
        assertTrue(serverComments(advice).isEmpty())
    }

    @Test fun deletesOwnAdviceAndHandsItsIdBack() {
        val (_, advice) = authored()
        val a = openLoaded(advice)
        // The change flag is consumed first, so the later assertTrue reflects the delete alone.
        config.consumeRecentChange()

        assertTrue(shadowOf(a).clickMenuItem(R.id.action_delete))
        confirm()
        Host.waitFor("screen closed") { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(advice.id, shadowOf(a).resultIntent.getStringExtra("advice_del_id"))
        assertTrue("the lists reload", config.consumeRecentChange())
        // Fetching the deleted advice must fail: success maps to false and the error to true.
        assertTrue(advices.fetchAdvice(advice.id).map { false }.onErrorReturnItem(true).blockingGet())
    }

    @Test fun followsAndUnfollowsFromTheMenu() {
        val (_, advice) = authored()
        signUp("viewer")
        // Any cached follow is cleared first, so the first menu tap follows rather than unfollows.
        Host.provided<app.prefs.FollowCache>("followCacheProvider").removeFollow(advice.id).blockingAwait()
        val a = openLoaded(advice)
        val server = Host.provided<ServerRepository>("serverRepositoryProvider")
        val lang = Host.provided<LanguageStore>("sessionStoreProvider").getLanguage()
        // Asks the server whether the advice is among the user's followed advices in the stored
        // language.
        fun followed() = server.findFollowingAdvices(lang, 1, null).blockingGet().any { it.id == advice.id }

        shadowOf(a).clickMenuItem(R.id.action_follow)
        Host.waitFor("followed") { toast() == text(R.string.following_success) }
        assertTrue(followed())
        shadowOf(a).clickMenuItem(R.id.action_follow)
        Host.waitFor("unfollowed") { toast() == text(R.string.unfollowing_success) }
        assertFalse(followed())
    }

    // ---- job 5: options by role ----

    @Test fun advicesOptionsDependOnTheRole() {
        val (author, advice) = authored()
        val own = openLoaded(advice)
        // Tapping the header of one's own advice shows no dialog.
        row(own, items(own)[0]).performClick()
        assertNull(ShadowDialog.getLatestDialog())
        // The first screen is torn down before a second is opened, since the controller field
        // holds only one screen.
        screen!!.pause().stop().destroy()

        signUp("viewer")
        val other = openLoaded(advice)
        row(other, items(other)[0]).performClick()
        assertEquals(4, dialog().listView.adapter.count)
        pick(0)
        // The reply prefill is "@" plus the first word of the author's name and a space: a name
        // "author7123" gives "@author7123 ".
        assertEquals("@" + author.user.name.split(" ").first() + " ",
            other.findViewById<EditText>(R.id.edtComment).text.toString())
    }

    @Test fun anAdminAuthorIsOnlyRepliedToOrContacted() {
        val (author, advice) = authored()
        // With the author marked admin, the header offers two options, and index 1 starts a
        // chooser intent.
        LocalServer.setAdmin(author.id, true)
        signUp("viewer")
        val a = open(AdviceDetailActivity.newIntentForId(RuntimeEnvironment.getApplication(), advice.id))
        Host.waitFor("advice by id") { items(a).isNotEmpty() && items(a).none { it is LoaderItem } }
        row(a, items(a)[0]).performClick()
        assertEquals(2, dialog().listView.adapter.count)
        pick(1)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).nextStartedActivity.action)
    }

    @Test fun anAdminTranslatesAComment() {
        val (_, advice) = authored(comments = 1)
        val admin = signUp("admin")
        LocalServer.setAdmin(admin.id, true)
        // Signs in again after the admin flag is set; a comment then offers six options, and index
        // 5 leads to a second dialog holding the translation.
        Host.provided<UserAccountManager>("userRepositoryProvider")
            .signInWithFacebookToken("token-" + admin.user.name).blockingAwait()
        val a = openLoaded(advice)
        row(a, comments(a)[0]).performClick()
        val options = dialog()
        assertEquals(6, options.listView.adapter.count)
        pick(5)
        // Waits for an AlertDialog other than the options dialog, because the options dialog was
        // the latest dialog until then.
        Host.waitFor("translation") { ShadowDialog.getLatestDialog().let { it !== options && it is AlertDialog } }
        assertTrue(message().endsWith("] comment number 0"))
    }

    @Test fun reportsTheAuthorWithAtLeastTwentyCharacters() {
        val (_, advice) = authored()
        signUp("viewer")
        val a = openLoaded(advice)
        row(a, items(a)[0]).performClick()
        pick(2)
        val report = dialog()
        val field = report.findViewById<EditText>(R.id.edtText)!!
        // "too short" has 9 characters, under the 20 required, so a validation toast appears and
        // the dialog stays open; the 36-character text is then accepted.
        field.setText("too short")
        confirm()
        assertEquals(text(R.string.validation_error_quaviren), toast())
        assertTrue(report.isShowing)

        field.setText("this author writes insults to people")
        confirm()
        Host.waitFor("report sent") { toast() == text(R.string.denounced) }
    }

    @Test fun blockingTheAuthorRemovesTheirCommentsAndCloses() {
        val (author, advice) = authored(comments = 2)
        signUp("viewer")
        val a = openLoaded(advice)
        row(a, comments(a)[0]).performClick()
        // Option 3 on a comment, once confirmed, blocks its author: the screen closes, their
        // comments leave the list and the block repository reports them.
        pick(3)
        confirm()
        Host.waitFor("blocked") { a.isFinishing }
        assertTrue(comments(a).isEmpty())
        assertTrue(Host.provided<BlockRepository>("blockRepositoryProvider").isBlocked(author.user))
    }

    @Test fun opensAChatWithACommenter() {
        val (author, advice) = authored(comments = 1)
        signUp("viewer")
        val a = openLoaded(advice)
        row(a, comments(a)[0]).performClick()
        pick(1)
        // The chat can start after the click returns, hence the wait; the intent carries the
        // author as "user" plus a "token".
        Host.waitFor("chat opened") { shadowOf(a).peekNextStartedActivity() != null }
        val chat = shadowOf(a).nextStartedActivity
        assertEquals(ChatDetailActivity::class.java.name, chat.component!!.className)
        assertEquals(author.id, (chat.getSerializableExtra("user") as User).id)
        assertNotNull(chat.getStringExtra("token"))
    }

    // ---- job 6: banner, lock, login gate ----

    @Test fun noBannerLoadsAndTheLockCoversTheScreen() {
        val (_, advice) = authored()
        // A lock code and a last-screen time 60 seconds back, in epoch seconds, lead to the "lock"
        // fragment being added when the screen opens.
        config.passwordLock = "1234"
        config.lastScreen = System.currentTimeMillis() / 1000 - 60
        val a = openLoaded(advice)
        assertTrue(a.findViewById<View>(R.id.adView).visibility != View.VISIBLE)
        assertNotNull(a.supportFragmentManager.findFragmentByTag("lock"))
    }

    @Test fun withoutASessionActionsOpenTheLogin() {
        val (_, advice) = authored()
        // With the three session keys removed, both sending and following start LoginActivity.
        prefs.remove("user_id"); prefs.remove("user_token"); prefs.remove("user")
        val a = openLoaded(advice)
        send(a, "who am I")
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        shadowOf(a).clickMenuItem(R.id.action_follow)
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
