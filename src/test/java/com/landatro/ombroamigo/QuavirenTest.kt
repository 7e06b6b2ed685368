/*
 * Robolectric tests for the moderation screens, run against the local server: the report list, the
 * per-user pager with denounces and infos tabs, and the advices and comments screens. Before each
 * test, reportedUser creates a target user with one advice and one comment, then a second user who
 * reports the target over that advice. Last comes a moderator who is made admin and signed in
 * again. Views are checked by text. texts walks a view tree. listShows forces a layout so more
 * rows are bound before searching. row takes the first laid-out child that contains a text. Tests
 * then act through menus, dialogs or clicks, and wait on toasts, rows or finishing screens.
 */
package com.landatro.ombroamigo

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import app.model.AdviceDetail
import app.model.Language
import app.model.User
import app.prefs.LanguageStore
import app.quaviren.ui.QuavirenDetailFragment
import app.quaviren.userinfo.UserInfoFragment
import app.repository.AdviceRepository
import app.repository.UserRepository
import com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailActivity
import com.landatro.ombroamigo.feature.home.ui.HomeActivity
import com.landatro.ombroamigo.feature.quaviren.detail.advices.QuavirenAdvicesActivity
import com.landatro.ombroamigo.feature.quaviren.detail.comments.ui.QuavirenCommentsActivity
import com.landatro.ombroamigo.feature.quaviren.detail.pager.ui.QuavirenPagerActivity
import com.landatro.ombroamigo.feature.quaviren.list.ui.QuavirenActivity
import com.hannesdorfmann.adapterdelegates3.ListDelegationAdapter
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The moderation screens, opened from Home's drawer by an admin, against the local server. */
@RunWith(RobolectricTestRunner::class)
class QuavirenTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        /**
         * Shared across tests; with the "x" separator it keeps the names of one setup distinct
         * from those of another.
         */
        private var counter = 0
    }

    private val screens = mutableListOf<ActivityController<*>>()
    /**
     * The id comes from signUp, and the name equals the login name, so later tests can sign in as
     * this user again.
     */
    private lateinit var target: User
    private lateinit var adviceId: String

    @Before fun reportedUser() {
        Host.startProcess()
        // For example, nanoTime ending in 4211 and counter 3 give "4211x3", so the user is
        // "bad4211x3".
        val n = "${System.nanoTime() % 100000}x${counter++}"
        target = User(Host.signUp("bad$n"), "bad$n", "man", 30, false)
        val advices = Host.provided<AdviceRepository>("adviceRepositoryProvider")
        adviceId = advices.createAdvice(1, "an advice long enough to be kept").blockingGet().id
        // The target comments on its own advice, which gives the counts of one advice and one
        // comment checked in the infos tab.
        advices.createComment(adviceId, "a comment of the reported user").blockingGet()
        Host.signUp("rep$n")
        // Sent while signed in as the reporter, about the target's advice, with "spam cause" as
        // the text the list shows.
        Host.provided<UserRepository>("quavirenRepositoryProvider")
            .report(target, adviceId, "advice", "spam cause", "reported text").blockingAwait()
        val mod = Host.signUp("mod$n")
        LocalServer.setAdmin(mod, true)
        Host.signUp("mod$n") // logs in again: the login answer carries the admin flag
    }

    @After fun stop() {
        // Newest screen first, then the process ends.
        screens.reversed().forEach { it.pause().stop().destroy() }
        Host.endProcess()
    }

    /**
     * Every opened screen is recorded so that stop destroys it.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().also { screens += it }.get()

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun listShows(list: RecyclerView, text: String): Boolean {
        // Laying the list out in a 1000 by 4000 box turns the rows the adapter holds into child
        // views that texts can reach.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        return texts(list).any { it.contains(text) }
    }

    private fun row(list: RecyclerView, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).any { t -> t.contains(text) } }

    private fun lastDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Defaults to the reported user; each call opens a new pager screen.
     */
    private fun pager(user: User = target) = open(QuavirenPagerActivity::class.java,
        QuavirenPagerActivity.createIntent(app(), user))

    private fun app() = RuntimeEnvironment.getApplication()

    private fun infoList(): RecyclerView {
        val pager = pager()
        val fragment = pager.supportFragmentManager.fragments.first { it is UserInfoFragment }
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for the card with the target's name plus at least one more item, so the list has
        // loaded beyond its first row.
        Host.waitFor("the user card") { listShows(list, "bad") && list.adapter!!.itemCount > 1 }
        return list
    }

    @Test fun adminOpensTheReportListFromHomeAndARowOpensThePager() {
        val home = open(HomeActivity::class.java, Intent(app(), HomeActivity::class.java))
        val item = home.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.nav_quaviren)
        // For this admin, the moderation item in the drawer is visible.
        assertTrue(item.isVisible)
        // Home only asks for QuavirenActivity; the test opens it from the recorded intent.
        home.onNavigationItemSelected(item)
        val started = shadowOf(home).nextStartedActivity
        assertEquals(QuavirenActivity::class.java.name, started.component!!.className)

        val list = open(QuavirenActivity::class.java, started)
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView)
        Host.waitFor("the reported user") { listShows(recycler, target.name) }
        assertTrue(listShows(recycler, "spam cause"))
        row(recycler, target.name).performClick()
        val pager = shadowOf(list).nextStartedActivity
        assertEquals(QuavirenPagerActivity::class.java.name, pager.component!!.className)
        // Clicking the reported user's row passes that user to the pager.
        assertEquals(target.id, (pager.getSerializableExtra("user") as User).id)
    }

    @Test fun listFiltersByLanguageAndClosedReportsAndRefreshes() {
        val list = open(QuavirenActivity::class.java, QuavirenActivity.createIntent(app()))
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView)
        Host.waitFor("the reported user") { listShows(recycler, target.name) }

        val spinner = list.findViewById<Spinner>(R.id.spinnerLang)
        val types = (0 until spinner.adapter.count).map { (spinner.adapter.getItem(it) as Language).type }
        assertEquals("test", types.first()) // the admin's extra language
        // Position 0 is the admin's test language, which has no reports; the wait also requires
        // the progress bar to be hidden, so an empty list that has not loaded yet does not count.
        spinner.setSelection(0)
        Host.waitFor("the empty test language") { !listShows(recycler, target.name) && list.findViewById<View>(R.id.progressBar).visibility != View.VISIBLE }
        // Returns to the session language, which holds the report.
        spinner.setSelection(types.indexOf(Host.provided<LanguageStore>("sessionStoreProvider").getLanguage()))
        Host.waitFor("the reports again") { listShows(recycler, target.name) }

        // Changes the target's blocked state through the repository, outside the screen, so only a
        // refresh can show the change.
        Host.provided<UserRepository>("quavirenRepositoryProvider").setUserBlocked(target.id, false).blockingAwait()
        list.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).also {
            // Same reflection on the private mListener to trigger a refresh without a gesture.
            val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            (listener.get(it) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            Host.waitFor("the refresh to end") { !it.isRefreshing }
        }
        assertFalse(listShows(recycler, target.name)) // a banned user's reports are closed
        // Checking the box is expected to reload the list with closed reports included.
        list.findViewById<CheckBox>(R.id.chkUserBlocked).isChecked = true
        Host.waitFor("the closed reports") { listShows(recycler, target.name) }
    }

    @Test fun nonAdminSeesNoModerationAndTheServerRefusesTheList() {
        Host.signUp(target.name) // the reported user, not an admin
        val home = open(HomeActivity::class.java, Intent(app(), HomeActivity::class.java))
        // The reported user is not an admin, so the moderation item is hidden.
        assertFalse(home.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.nav_quaviren).isVisible)
        // Opened directly anyway; the server refuses the list, and the screen shows the generic
        // error toast.
        open(QuavirenActivity::class.java, QuavirenActivity.createIntent(app()))
        Host.waitFor("the error") { ShadowToast.getTextOfLatestToast() == app().getString(R.string.error) }
    }

    @Test fun pagerHasTwoTabsAndWarnsBansAndDeletesData() {
        val pager = pager()
        val tabs = pager.findViewById<TabLayout>(R.id.tabs)
        // The denounces tab comes first and the infos tab second.
        assertEquals(listOf(app().getString(R.string.denounces), app().getString(R.string.infos)),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // Deleting data with ckDeleteAdvices checked shows a toast and leaves the pager open.
        pager.onOptionsItemSelected(RoboMenuItem(R.id.action_delete_data))
        lastDialog().findViewById<CheckBox>(R.id.ckDeleteAdvices)!!.isChecked = true
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.waitFor("the deletion") { ShadowToast.getTextOfLatestToast() == app().getString(R.string.user_data_deleted) }
        assertFalse(pager.isFinishing)

        // A warning with a message finishes the pager.
        pager.onOptionsItemSelected(RoboMenuItem(R.id.action_warning))
        lastDialog().findViewById<EditText>(R.id.edtText)!!.setText("mind your words")
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.waitFor("the warning") { pager.isFinishing }

        // A second pager is needed because the first one has finished.
        val second = pager()
        second.onOptionsItemSelected(RoboMenuItem(R.id.action_ban))
        lastDialog().findViewById<CheckBox>(R.id.ckBlockIP)!!.isChecked = true
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.waitFor("the ban") { second.isFinishing }
        // The ban toast remains the latest one after the pager finishes.
        assertEquals(app().getString(R.string.user_blocked_success), ShadowToast.getTextOfLatestToast())

        // The server record shows all three actions: the ban, no advices left after the deletion,
        // and the single warning with its text.
        val info = Host.provided<UserRepository>("quavirenRepositoryProvider").getDenouncedUserInfo(target.id).blockingGet()
        assertTrue(info.info.banned)
        assertEquals(0, info.info.adviceCount)
        assertEquals("mind your words", info.warnings.single().message)
    }

    @Test fun aFailedActionShowsTheErrorAndKeepsThePagerOpen() {
        val pager = pager()
        pager.onOptionsItemSelected(RoboMenuItem(R.id.action_warning))
        // The pager must stay open when the action fails.
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick() // no message
        Host.waitFor("the error") { ShadowToast.getTextOfLatestToast() == app().getString(R.string.error) }
        assertFalse(pager.isFinishing)
    }

    @Test fun denouncesTabMergesReportsWithTheTimelineAndOpensOrTranslates() {
        val pager = pager()
        val fragment = pager.supportFragmentManager.fragments.first { it is QuavirenDetailFragment }
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        Host.waitFor("the reports") { listShows(list, "spam cause") }
        assertEquals(2, list.adapter!!.itemCount) // the report, then the account's creation
        assertTrue(listShows(list, app().getString(R.string.timeline_created, target.name)))
        // The report row comes before the creation entry.
        assertTrue(texts(list.getChildAt(0)).any { it.contains("spam cause") })

        // Clicking the report opens the advice it was made about.
        row(list, "spam cause").performClick()
        val advice = shadowOf(pager).nextStartedActivity
        assertEquals(AdviceDetailActivity::class.java.name, advice.component!!.className)

        // A long click on the message asks for a translation; the wait accepts any showing dialog
        // with a text that ends in "] reported text".
        row(list, "spam cause").findViewById<View>(R.id.txtMessage).performLongClick()
        Host.waitFor("the translation") {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { d -> d.isShowing && texts(d.window!!.decorView).any { it.endsWith("] reported text") } } == true
        }
    }

    @Test fun infosTabShowsTheUserCardAndOpensAdvicesCommentsAndAnotherAccount() {
        val list = infoList()
        // infoList opened the pager last, so it is the newest controller.
        val pager = screens.last().get() as Activity
        // The counts come from the one advice and one comment made in reportedUser.
        assertTrue(listShows(list, app().getString(R.string.num_advices, 1)) && listShows(list, app().getString(R.string.num_comments, 1)))
        list.findViewById<View>(R.id.btnAdvices).performClick()
        assertEquals(QuavirenAdvicesActivity::class.java.name, shadowOf(pager).nextStartedActivity.component!!.className)
        list.findViewById<View>(R.id.btnComments).performClick()
        assertEquals(QuavirenCommentsActivity::class.java.name, shadowOf(pager).nextStartedActivity.component!!.className)
        assertTrue(listShows(list, app().getString(R.string.possible_users_accounts)))
        row(list, "rep").performClick() // an account with the same push id
        val other = shadowOf(pager).nextStartedActivity
        assertEquals(QuavirenPagerActivity::class.java.name, other.component!!.className)
        assertTrue((other.getSerializableExtra("user") as User).name.startsWith("rep"))
    }

    @Test fun advicesScreenShowsTheUsersAdvices() {
        // The list lives in a fragment, so the wait searches every fragment's view for the
        // recycleView list.
        val screen = open(QuavirenAdvicesActivity::class.java, QuavirenAdvicesActivity.createIntent(app(), target))
        Host.waitFor("the advice") {
            screen.supportFragmentManager.fragments.any { f -> f.view?.let { v ->
                v.findViewById<RecyclerView>(R.id.recycleView)?.let { listShows(it, "an advice long enough") } } == true }
        }
    }

    @Test fun commentsScreenPagesTheUsersComments() {
        val screen = open(QuavirenCommentsActivity::class.java, QuavirenCommentsActivity.createIntent(app(), target))
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        Host.waitFor("the comments") { listShows(list, "a comment of the reported user") }
        // A comment row also shows the text of its advice.
        assertTrue(listShows(list, "an advice long enough"))
        row(list, "a comment of the reported user").performClick()
        assertEquals(AdviceDetailActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test fun commentsScreenLoadsTheOlderPageWhenScrolledToTheEnd() {
        // Signs in as the target to add 16 more advices, each with one comment.
        Host.signUp(target.name)
        val advices = Host.provided<AdviceRepository>("adviceRepositoryProvider")
        repeat(16) {
            val id = advices.createAdvice(2, "a later advice number $it, long enough").blockingGet().id
            advices.createComment(id, "comment $it").blockingGet()
        }
        // Builds the moderator's name from the target's, for example "bad4211x3" becomes
        // "mod4211x3", and signs in as that admin again.
        Host.signUp("mod" + target.name.removePrefix("bad"))
        val screen = open(QuavirenCommentsActivity::class.java, QuavirenCommentsActivity.createIntent(app(), target))
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        @Suppress("UNCHECKED_CAST")
        val adviceTexts = { (list.adapter as ListDelegationAdapter<List<Any>>).items.filterIsInstance<AdviceDetail>().map { it.text } }
        // The first page holds the 16 newest advices, so the oldest advice is missing from it.
        Host.waitFor("the first page") { adviceTexts().size == 16 }
        assertFalse(adviceTexts().contains("an advice long enough to be kept"))
        // Scrolling to the last item is expected to request the older page.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // The list is laid out on every poll so that the scroll takes effect; the older page adds
        // the 17th advice.
        Host.waitFor("the older page") { list.measure(0, 0); list.layout(0, 0, 1000, 4000); adviceTexts().size == 17 }
        // The oldest advice, created in reportedUser, comes last.
        assertEquals("an advice long enough to be kept", adviceTexts().last())
    }
}
