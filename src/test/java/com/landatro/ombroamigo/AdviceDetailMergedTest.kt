/*
 * Drives AdviceDetailActivity under Robolectric against a local server that is started once for
 * the class. Each test signs up users through Host and creates advices and comments through the
 * AdviceRepository that Host provides. It then opens the screen and acts on its rows, dialogs,
 * menu and input fields. Helpers read the shown list straight from the RecyclerView's
 * ListDelegationAdapter, and results are checked both on screen (items, toasts, started
 * activities, clipboard) and on the server through fetchComments. Data is created before open()
 * calls Host.startProcess, and stopProgram tears the activity down before Host.endProcess.
 */
package com.landatro.ombroamigo

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.model.Advice
import app.model.SealedState
import app.model.User
import app.prefs.PaperPreferences
import app.repository.AdviceRepository
import app.repository.BlockRepository
import app.repository.ConfigDataManager
import app.repository.UserAccountManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.landatro.ombroamigo.feature.advice.detail.AdviceDetailActivity
import com.landatro.ombroamigo.feature.chat.detail.ui.ChatDetailActivity
import com.landatro.ombroamigo.feature.profile.detail.ProfileDetailActivity
import com.landatro.ombroamigo.feature.sign.login.ui.LoginActivity
import item.AdviceItem
import item.CommentItem
import item.ListItem
import item.LoadMoreItem
import item.StickerItem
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
import java.util.concurrent.TimeUnit

/** The merged advice detail screen (AdviceDetailActivity with its Koin view model) against the local server. */
@RunWith(RobolectricTestRunner::class)
class AdviceDetailMergedTest {

    /**
     * The server starts once for all tests, while count is shared by every test in the class and
     * only grows, keeping sign-up names apart.
     */
    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        private var count = 0
    }

    /**
     * Null until open() runs, which is why stopProgram uses safe calls; a test that rebuilds the
     * activity itself stores the new controller here so teardown reaches it.
     */
    private var screen: ActivityController<AdviceDetailActivity>? = null

    /**
     * Runs after each test, including those that never opened the screen; the activity is paused,
     * stopped and destroyed before Host ends the process.
     */
    @After fun stopProgram() {
        screen?.pause()?.stop()?.destroy()
        Host.endProcess()
    }

    /**
     * A getter, so the provider is looked up through Host on every read rather than kept in a
     * field.
     */
    private val advices get() = Host.provided<AdviceRepository>("adviceRepositoryProvider")
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The name is the prefix, the running count, then nanoTime modulo 100000: "viewer" with count
     * 3 and a nanoTime ending in 04217 gives "viewer34217". The result of Host.signUp is returned,
     * and aModeratorTranslatesAComment uses it as the user id.
     */
    private fun signUp(prefix: String) = Host.signUp(prefix + (++count) + (System.nanoTime() % 100000))

    /** An advice by a new author with comments by the author; then a viewer signs up. */
    private fun advice(vararg comments: String): Advice {
        // The author signs up first, so createAdvice and each createComment run under the author's
        // session. Comments are created one at a time and blocking, in the order given, which is
        // the order the screen is expected to list them.
        signUp("author")
        val advice = advices.createAdvice(1, "An advice for the merged detail screen").blockingGet()
        comments.forEach { advices.createComment(advice.id, it).blockingGet() }
        return advice
    }

    /**
     * Host.startProcess runs before the activity is built, and setup() takes the activity through
     * create, start and resume.
     */
    private fun open(id: String): AdviceDetailActivity {
        Host.startProcess()
        screen = Robolectric.buildActivity(AdviceDetailActivity::class.java, AdviceDetailActivity.createIntent(app, id)).setup()
        return screen!!.get()
    }

    /**
     * Waits until exactly the expected number of CommentItems is shown and an AdviceItem is
     * present, so a caller passing 0 still waits for the advice itself to load.
     */
    private fun openLoaded(advice: Advice, comments: Int): AdviceDetailActivity {
        val a = open(advice.id)
        Host.waitFor("comments loaded") { comments(a).size == comments && items(a).any { it is AdviceItem } }
        return a
    }

    private fun recycler(a: AdviceDetailActivity) = a.findViewById<RecyclerView>(R.id.recyclerComments)
    /**
     * Requires the adapter's items to be set; the list mixes the AdviceItem header, CommentItems,
     * LoadMoreItem and StickerItem rows.
     */
    @Suppress("UNCHECKED_CAST")
    private fun items(a: AdviceDetailActivity) = (recycler(a).adapter as ListDelegationAdapter<List<ListItem>>).items!!
    private fun comments(a: AdviceDetailActivity) = items(a).filterIsInstance<CommentItem>()
    /**
     * Gives the RecyclerView a 1080 by 4000 frame and idles the main looper so rows get bound;
     * findViewHolderForAdapterPosition returns null for an item that was not laid out, and the !!
     * turns that into a test failure.
     */
    private fun row(a: AdviceDetailActivity, item: ListItem): View {
        recycler(a).layout(0, 0, 1080, 4000)
        ShadowLooper.idleMainLooper()
        return recycler(a).findViewHolderForAdapterPosition(items(a).indexOf(item))!!.itemView
    }

    /**
     * The newest dialog of any kind, cast to AlertDialog; the cast fails if the latest dialog is
     * of another type.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Waits for an AlertDialog whose list has an adapter, then clicks the entry whose text equals
     * the given string resource, so the option's position does not matter. first throws if no
     * entry matches.
     */
    private fun pick(a: AdviceDetailActivity, option: Int) {
        Host.waitFor("options") { (ShadowDialog.getLatestDialog() as AlertDialog?)?.listView?.adapter != null }
        val list = dialog().listView
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it) == a.getString(option) }
        list.performItemClick(null, index, index.toLong())
        ShadowLooper.idleMainLooper()
    }
    /**
     * Clicks the positive button of the latest dialog, then idles the looper so the work queued by
     * the click runs.
     */
    private fun confirm() = dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick().also { ShadowLooper.idleMainLooper() }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun text(id: Int) = app.getString(id)
    /**
     * First result of fetchComments with null as the second argument, read blocking; used to
     * compare the screen with what the server stored.
     */
    private fun serverComments(advice: Advice) = advices.fetchComments(advice.id, null).blockingGet().itemList

    /**
     * The looper is idled only for the click's immediate work; callers wait for server results
     * themselves.
     */
    private fun send(a: AdviceDetailActivity, text: String) {
        a.findViewById<EditText>(R.id.edtComment).setText(text)
        a.findViewById<View>(R.id.btnSend).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test fun opensByIdShowingTheAdviceAndItsComments() {
        val advice = advice("first comment", "second comment")
        signUp("viewer")
        val a = openLoaded(advice, 2)
        assertEquals(advice.message, (items(a)[0] as AdviceItem).text.toString())
        assertEquals(listOf("first comment", "second comment"), comments(a).map { it.text.toString() })
    }

    /**
     * 17 comments with 16 on the first page: the LoadMoreItem row fetches the remaining one,
     * "comment 0", which then comes first, and the load-more row goes away.
     */
    @Test fun loadsOlderCommentsFromTheLoadMoreRow() {
        val advice = advice(*Array(17) { "comment $it" })
        signUp("viewer")
        val a = openLoaded(advice, 16)
        row(a, items(a).first { it is LoadMoreItem }).performClick()
        Host.waitFor("older page") { comments(a).size == 17 }
        assertEquals("comment 0", comments(a).first().text.toString())
        assertTrue(items(a).none { it is LoadMoreItem })
    }

    /**
     * The id is one no test creates, so the screen shows the not-found toast and finishes.
     */
    @Test fun anAdviceThatIsGoneIsToldAndTheScreenCloses() {
        signUp("viewer")
        val a = open("987654321")
        Host.waitFor("screen closed") { a.isFinishing }
        assertEquals(text(R.string.error_advice_not_found), toast())
    }

    /**
     * A one-character comment is refused with a toast and never reaches the server. A longer one
     * appears in the list with the same id the server stored, and the input field is cleared.
     */
    @Test fun sendsACommentAndRefusesOneTooShort() {
        val advice = advice()
        signUp("viewer")
        val a = openLoaded(advice, 0)
        send(a, "x")
        Host.waitFor("refused") { toast() == text(R.string.comment_too_short) }
        assertTrue(serverComments(advice).isEmpty())

        send(a, "a helpful answer")
        Host.waitFor("comment sent") { comments(a).any { it.text.toString() == "a helpful answer" } }
        assertEquals(comments(a).single().id, serverComments(advice).single().id)
        assertEquals("", a.findViewById<EditText>(R.id.edtComment).text.toString())
    }

    /**
     * Destroying the preferences store drops the session the author's sign-up left, so pressing
     * send starts LoginActivity.
     */
    @Test fun withoutASessionSendingOpensTheLogin() {
        val advice = advice()
        Host.provided<PaperPreferences>("preferencesProvider").destroy()
        val a = openLoaded(advice, 0)
        send(a, "not signed in")
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    /**
     * The viewer creates this comment after signing up, so it is the viewer's own; tapping its row
     * opens the options dialog.
     */
    @Test fun deletesOwnComment() {
        val advice = advice()
        signUp("viewer")
        advices.createComment(advice.id, "to be deleted").blockingGet()
        val a = openLoaded(advice, 1)
        row(a, comments(a).single()).performClick()
        pick(a, R.string.delete)
        confirm()
        Host.waitFor("comment deleted") { comments(a).isEmpty() }
        assertEquals(text(R.string.comment_deleted), toast())
        assertTrue(serverComments(advice).isEmpty())
    }

    /**
     * No viewer signs up, so the author opens their own advice. After the advice is deleted,
     * fetchAdvice fails, onErrorReturnItem turns the failure into true, and a found advice would
     * map to false.
     */
    @Test fun deletesOwnAdviceFromTheMenu() {
        val advice = advice()
        val a = openLoaded(advice, 0)
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_delete))
        confirm()
        ShadowLooper.idleMainLooper()
        Host.waitFor("screen closed") { a.isFinishing }
        assertEquals(text(R.string.advice_deleted), toast())
        assertTrue(advices.fetchAdvice(advice.id).map { false }.onErrorReturnItem(true).blockingGet())
    }

    /**
     * The author's share starts a chooser wrapping an intent whose text ends in /advice/<id>, and
     * the repository then reports the advice as shared.
     */
    @Test fun theAuthorSharesTheAdviceAndGetsItsLink() {
        val advice = advice()
        val a = openLoaded(advice, 0)
        shadowOf(a).clickMenuItem(R.id.action_share)
        Host.waitFor("share sheet") { shadowOf(a).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        val sent = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/advice/" + advice.id))
        assertTrue(advices.isShared(advice.id).blockingGet())
    }

    /**
     * "too short" (9 characters) gets text_too_short while the dialog stays open. The later
     * 33-character note is accepted, and the report_sent toast appears.
     */
    @Test fun reportsACommentWithANoteOfTwentyCharacters() {
        val advice = advice("rude comment")
        signUp("viewer")
        val a = openLoaded(advice, 1)
        row(a, comments(a).single()).performClick()
        pick(a, R.string.quaviren)
        val note = dialog().findViewById<EditText>(R.id.edt_note)!!
        note.setText("too short")
        confirm()
        assertEquals(text(R.string.text_too_short), toast())
        assertTrue(dialog().isShowing)

        note.setText("this comment insults other people")
        confirm()
        Host.waitFor("report sent") { toast() == text(R.string.report_sent) }
    }

    /**
     * A third user writes the comment so the viewer can block someone other than the author.
     * Blocking takes two dialogs, a confirmation and then one with a note, after which the
     * commenter's comments leave the list and BlockRepository reports them as blocked.
     */
    @Test fun blocksACommenterWhoseCommentsLeave() {
        val advice = advice()
        signUp("commenter")
        advices.createComment(advice.id, "from the commenter").blockingGet()
        signUp("viewer")
        val a = openLoaded(advice, 1)
        val commenter = comments(a).single().author
        row(a, comments(a).single()).performClick()
        pick(a, R.string.block_user)
        confirm()
        dialog().findViewById<EditText>(R.id.edt_note)!!.setText("spam")
        confirm()
        Host.waitFor("blocked") { comments(a).isEmpty() }
        assertEquals(text(R.string.user_blocked), toast())
        assertTrue(Host.provided<BlockRepository>("blockRepositoryProvider").isBlocked(commenter))
    }

    @Test fun votesACommentUpWithTheReaction() {
        val advice = advice("vote on me")
        signUp("viewer")
        val a = openLoaded(advice, 1)
        // Only the vote-up area of the row is clicked, not the row itself, so no options dialog
        // opens.
        row(a, comments(a).single()).findViewById<View>(R.id.layoutVoteUp).performClick()
        Host.waitFor("vote registered") { toast() == text(R.string.vote_registered) }
        assertEquals(1, comments(a).single().up)
        assertEquals(1, serverComments(advice).single().voteUp)
    }

    @Test fun votesInThePollAndSeesItsResults() {
        val advice = advice()
        // LocalServer attaches a two-option poll to the advice.
        LocalServer.addPoll(advice.id, "Yes", "No")
        signUp("viewer")
        val a = openLoaded(advice, 0)
        Host.waitFor("poll shown") { (items(a)[0] as AdviceItem).poll != null }
        val poll = row(a, items(a)[0])
        // Index 1 is the second radio child, "No", which the result text below reflects.
        poll.findViewById<RadioGroup>(R.id.radioGroupOptions).getChildAt(1).performClick()
        poll.findViewById<View>(R.id.buttonVote).performClick()
        Host.waitFor("results") { (items(a)[0] as AdviceItem).poll?.myVote == 1 }
        // The row is fetched again after the vote, since the item has changed and the old view may
        // no longer show it; "No (1)" is the option text followed by its vote count.
        val results = row(a, items(a)[0]).findViewById<View>(R.id.pollResult)
        assertEquals(View.VISIBLE, results.visibility)
        assertEquals("No (1)", results.findViewWithTag<View>("result_1").findViewById<TextView>(R.id.text).text.toString())
    }

    @Test fun opensAChatWithACommenter() {
        val advice = advice("talk to me")
        signUp("viewer")
        val a = openLoaded(advice, 1)
        row(a, comments(a).single()).performClick()
        pick(a, R.string.open_chat)
        Host.waitFor("chat opened") { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(ChatDetailActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    /**
     * The reply bar shows the quoted comment and its close button hides it. A reply then sent adds
     * a second comment and hides the bar.
     */
    @Test fun repliesToACommentAndJumpsBackToIt() {
        val advice = advice("answer me")
        signUp("viewer")
        val a = openLoaded(advice, 1)
        row(a, comments(a).single()).performClick()
        pick(a, R.string.replay)
        Host.waitFor("reply shown") { a.findViewById<View>(R.id.layoutReply).visibility == View.VISIBLE }
        assertEquals("answer me", a.findViewById<TextView>(R.id.txtReplyText).text.toString())
        a.findViewById<View>(R.id.btnCloseReply).performClick()
        Host.waitFor("reply dropped") { a.findViewById<View>(R.id.layoutReply).visibility == View.GONE }

        row(a, comments(a).single()).performClick()
        pick(a, R.string.replay)
        send(a, "here is my answer")
        Host.waitFor("reply sent") { comments(a).size == 2 && a.findViewById<View>(R.id.layoutReply).visibility == View.GONE }
        // The activity is rebuilt without Host.startProcess, so the reply shown afterwards comes
        // from the server. Tapping the reply's quote highlights the original at index 0.
        screen!!.pause().stop().destroy()
        screen = Robolectric.buildActivity(AdviceDetailActivity::class.java, AdviceDetailActivity.createIntent(app, advice.id)).setup()
        val b = screen!!.get() // reopened: the reply comes back from the server
        Host.waitFor("comments reloaded") { comments(b).size == 2 }
        row(b, comments(b)[1]).findViewById<View>(R.id.txtReply).performClick()
        Host.waitFor("original highlighted") { comments(b)[0].highlighted }
    }

    @Test fun opensProfilesByNameAndByDeepLinkAndCopiesTheLink() {
        // The comment holds an HTML link, which the screen turns into a single ClickableSpan in
        // the comment text.
        val advice = advice("see <a href=\"friendshoulder://42\">my profile</a>")
        signUp("viewer")
        val a = openLoaded(advice, 1)
        row(a, items(a)[0]).findViewById<View>(R.id.txtAuthor).performClick()
        assertEquals(ProfileDetailActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        val text = row(a, comments(a).single()).findViewById<TextView>(R.id.txtText)
        (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java).single().onClick(text)
        assertEquals("42", shadowOf(a).nextStartedActivity.getStringExtra("id"))
        // Copy link is checked through the system clipboard, where the first item's text ends in
        // /advice/<id>.
        shadowOf(a).clickMenuItem(R.id.action_copy_link)
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertTrue(clip.getItemAt(0).text.endsWith("/advice/" + advice.id))
    }

    /**
     * The admin flag is set both on the server and in the stored User, then the translate option
     * opens a dialog whose message contains the comment's original text.
     */
    @Test fun aModeratorTranslatesAComment() {
        val advice = advice("obrigado")
        val id = signUp("moderator")
        LocalServer.setAdmin(id, true)
        val prefs = Host.provided<PaperPreferences>("preferencesProvider")
        prefs.put("user", prefs.get<User>("user")!!.copy(isAdmin = true))
        val a = openLoaded(advice, 1)
        row(a, comments(a).single()).performClick()
        pick(a, R.string.translate)
        Host.waitFor("translation") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.contains("obrigado") == true }
    }

    @Test fun liveCommentsOfOthersCountAsUnreadAndTheBannerShows() {
        val advice = advice()
        val prefs = Host.provided<PaperPreferences>("preferencesProvider")
        // The author's three session keys are saved before the viewer signs up, so the author can
        // be swapped back in just for createComment.
        val author = listOf("user_id", "user_token", "user").map { prefs.get<Any>(it)!! }
        signUp("viewer")
        // Only created for its side effect: it sets the remote defaults before they are changed
        // here.
        Host.provided<ConfigDataManager>("configDataManagerProvider") // sets the remote defaults
        // Reflection writes advice_realtime = "true" into FirebaseRemoteConfig's private defaults
        // map, since the screen reads the flag from there.
        val defaults = FirebaseRemoteConfig::class.java.getDeclaredField("defaults").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (defaults.get(FirebaseRemoteConfig.getInstance()) as MutableMap<String, String>)["advice_realtime"] = "true"
        val a = openLoaded(advice, 0)
        // With these defaults the ad container holds one child view.
        assertEquals(1, a.findViewById<ViewGroup>(R.id.adContainer).childCount)
        // Waits up to 15 seconds for the realtime service to emit Loading, then another 1.5
        // seconds, before posting the live comment.
        OmbroApplication.instance.realtimeService.state.filter { it == SealedState.Loading }.timeout(15, TimeUnit.SECONDS).blockingFirst()
        val joined = System.currentTimeMillis() + 1500
        Host.waitFor("room joined") { System.currentTimeMillis() > joined }
        val viewer = listOf("user_id", "user_token", "user").map { prefs.get<Any>(it)!! }
        listOf("user_id", "user_token", "user").zip(author).forEach { (k, v) -> prefs.put(k, v) }
        advices.createComment(advice.id, "live comment").blockingGet()
        // The viewer's keys are restored right after posting, so the comment counts as someone
        // else's.
        listOf("user_id", "user_token", "user").zip(viewer).forEach { (k, v) -> prefs.put(k, v) }
        Host.waitFor("live comment") { comments(a).any { it.text.toString() == "live comment" } }
        // The badge counts the one unread live comment; tapping fabScroll resets the count and
        // hides the badge.
        assertEquals("1", a.findViewById<TextView>(R.id.badge).text.toString())
        a.findViewById<View>(R.id.fabScroll).performClick()
        Host.waitFor("unread reset") { a.findViewById<View>(R.id.badge).visibility == View.GONE }
    }

    /** Opens the sticker panel, picks a group (0 basic, 1 premium) and taps its first sticker. */
    private fun tapSticker(a: AdviceDetailActivity, group: Int, stickers: Int) {
        // btnSticker is clicked only when the panel is not visible. The method then waits for
        // exactly two groups and lays out both lists so their view holders exist. It taps the
        // chosen group and waits for the grid to hold the expected sticker count before tapping
        // the first sticker.
        if (a.findViewById<View>(R.id.layoutSticker).visibility != View.VISIBLE) a.findViewById<View>(R.id.btnSticker).performClick()
        val groups = a.findViewById<RecyclerView>(R.id.recyclerGroupSticker)
        val grid = a.findViewById<RecyclerView>(R.id.recyclerSticker)
        Host.waitFor("stickers") { a.findViewById<View>(R.id.layoutSticker).visibility == View.VISIBLE && groups.adapter?.itemCount == 2 }
        groups.layout(0, 0, 1080, 200)
        ShadowLooper.idleMainLooper()
        groups.findViewHolderForAdapterPosition(group)!!.itemView.performClick()
        Host.waitFor("the group's stickers") { grid.adapter?.itemCount == stickers }
        grid.layout(0, 0, 1080, 1000)
        ShadowLooper.idleMainLooper()
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    @Test fun sendsAStickerFromThePanelButAPremiumOneOnlyWhenPaid() {
        val advice = advice()
        signUp("viewer")
        val a = openLoaded(advice, 0)
        // The basic group has 2 stickers. The first sends a comment whose message is its image
        // path, "/stickers/basic/smile.png", and the panel closes.
        tapSticker(a, 0, 2)
        Host.waitFor("sticker sent") { items(a).any { it is StickerItem } }
        assertEquals("/stickers/basic/smile.png", serverComments(advice).single().message)
        assertEquals(View.GONE, a.findViewById<View>(R.id.layoutSticker).visibility)

        // Unpaid: the panel stays on the premium notice and nothing is sent.
        tapSticker(a, 1, 1)
        // Lambda checking that the view with the given id is VISIBLE.
        val panel = { id: Int -> a.findViewById<View>(id).visibility == View.VISIBLE }
        Host.waitFor("the premium notice") { panel(R.id.layoutSticker) && panel(R.id.layoutStickerPremium) }
        // Still only the basic sticker's comment on the server.
        assertEquals(1, serverComments(advice).size)

        // Paid (a purchase the server accepts): it goes.
        Host.provided<UserAccountManager>("userRepositoryProvider").validatePurchase(
            """{"productId":"premium_monthly","purchaseToken":"sticker${System.nanoTime()}","purchaseState":0}""", "sig").blockingAwait()
        // After validatePurchase completes with a fresh token built from nanoTime, the same tap
        // sends "/stickers/gold/crown.png".
        tapSticker(a, 1, 1)
        Host.waitFor("the premium sticker sent") { serverComments(advice).any { it.message == "/stickers/gold/crown.png" } }
    }

    @Test fun theRichToolbarShowsWhileTheFieldHasFocus() {
        val advice = advice()
        signUp("viewer")
        val a = openLoaded(advice, 0)
        // Opening the sticker panel first shows that focusing the field closes it again while the
        // rich toolbar appears; clearing focus leaves the toolbar not VISIBLE.
        a.findViewById<View>(R.id.btnSticker).performClick()
        Host.waitFor("panel open") { a.findViewById<View>(R.id.layoutSticker).visibility == View.VISIBLE }
        val field = a.findViewById<EditText>(R.id.edtComment)
        field.requestFocus()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.richToolbar).visibility)
        Host.waitFor("panel closed") { a.findViewById<View>(R.id.layoutSticker).visibility == View.GONE }
        field.clearFocus()
        assertFalse(a.findViewById<View>(R.id.richToolbar).visibility == View.VISIBLE)
    }
}
