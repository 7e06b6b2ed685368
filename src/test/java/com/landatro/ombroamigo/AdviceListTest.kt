/*
 * Exercises the advice lists under Robolectric: the home feed with search, paging, ad rows and
 * categories, the following tab, and the list of one user's advices. A process is started before
 * each test and ended after it; each test posts advices through the repository as a signed-up
 * user. It then reads the shown fragment's private "items" list by reflection and polls with
 * Host.waitFor. Words from unique() go into each test's advices and searches, so a search matches
 * only that test's posts on the shared server. Fragment methods such as search, loadNextPage and
 * onCategoryClick are called directly in place of gestures.
 */
package com.landatro.ombroamigo

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import app.advice.browse.AdviceListFragment
import app.model.AdItem
import app.model.Advice
import app.model.Category
import app.model.LoaderItem
import app.model.PurchaseEvent
import app.repository.AdviceRepository
import app.repository.ConfigDataManager
import com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailActivity
import com.landatro.ombroamigo.feature.home.ui.HomeActivity
import com.landatro.ombroamigo.feature.quaviren.detail.advices.QuavirenAdvicesActivity
import com.landatro.ombroamigo.util.EventBus
import com.wunderlist.slidinglayer.SlidingLayer
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import ui.advice.following.AdviceFollowingFragment

@RunWith(RobolectricTestRunner::class)
class AdviceListTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        private var count = 0
        /**
         * count++ hands out 0, 1, 2 and so on; example: "pg" with a time remainder of 345678 and
         * count 2 gives "pg3456782".
         */
        fun unique(prefix: String) = prefix + (System.nanoTime() % 1_000_000) + (count++)
    }

    /**
     * Typed with out Activity so that it can hold either the home screen or one user's advice
     * screen.
     */
    private var screen: ActivityController<out Activity>? = null

    /**
     * Here the process starts before every test, even those that never open a screen.
     */
    @Before fun startProcess() = Host.startProcess()

    private fun logOut() =
        Host.provided<app.repository.UserAccountManager>("userRepositoryProvider").clearLocalUserData().blockingAwait()

    @After fun stopProgram() {
        screen?.pause()?.stop()?.destroy()
        Host.endProcess()
    }

    private fun launchHome(): HomeActivity {
        // The main looper is idled after setup so that work posted during startup has run before
        // the activity is returned.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        screen = controller
        ShadowLooper.idleMainLooper()
        return controller.get()
    }

    private fun post(text: String, category: Int = 1): Advice =
        Host.provided<AdviceRepository>("adviceRepositoryProvider").createAdvice(category, text).blockingGet()

    private fun shown(activity: Activity): Fragment =
        (activity as android.support.v4.app.FragmentActivity).supportFragmentManager.findFragmentById(R.id.container)!!

    private fun <T> field(owner: Any, name: String): T =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

    /**
     * The fragment's own row list, which includes ad rows and loader rows as well as advices.
     */
    private fun rows(activity: Activity): List<Any> = field(shown(activity), "items")

    private fun advices(activity: Activity) = rows(activity).filterIsInstance<Advice>()

    private fun search(home: HomeActivity, text: String) {
        (shown(home) as AdviceListFragment).search(text)
    }

    @Test fun feedPagesAdvicesWithAnAdRowAfterEveryFourthAndALoaderRow() {
        Host.signUp(unique("pager"))
        val word = unique("pg")
        // 17 advices are posted, so a first page of at least 16 leaves the rest for a second page.
        val posted = (1..17).map { post("Advice number $it about the word $word") }
        val home = launchHome()
        search(home, word)
        val fragment = shown(home) as AdviceListFragment

        Host.waitFor("the first page") { advices(home).size >= 16 }
        fragment.loadNextPage() // what the scroll listener calls at the end of the list
        Host.waitFor("the second page") { advices(home).size == 17 }
        // Rows come newest first, hence the reversed post order.
        assertEquals(posted.reversed().map { it.id }, advices(home).map { it.id })
        // One ad row follows every fourth advice: advices fill rows 0-3, 5-8, 10-13 and 15-18, and
        // the 17th sits at row 20.
        assertEquals(listOf(4, 9, 14, 19), rows(home).indices.filter { rows(home)[it] is AdItem })

        // Asking for another page once all have arrived must leave no loader row behind.
        fragment.loadNextPage()
        ShadowLooper.idleMainLooper()
        assertTrue(rows(home).none { it is LoaderItem })
    }

    @Test fun adsPurchaseResetsTheFeedWithoutAdRows() {
        Host.signUp(unique("adfree"))
        val word = unique("ad")
        (1..5).forEach { post("Advice number $it about the word $word") }
        val home = launchHome()
        search(home, word)
        Host.waitFor("a page with an ad row") { advices(home).size == 5 && rows(home).any { it is AdItem } }

        // With ads removed in config, posting the purchase event makes the list reload with the
        // same five advices and no ad row.
        Host.provided<ConfigDataManager>("configDataManagerProvider").setRemoveAds(true)
        Host.provided<EventBus>("eventBusProvider").post(PurchaseEvent("ads"))

        Host.waitFor("the page again without ads") { advices(home).size == 5 && rows(home).none { it is AdItem } }
    }

    @Test fun emptySearchNamesTheQuery() {
        val home = launchHome()
        val word = unique("none")
        search(home, word)
        Host.waitFor("the empty state") {
            // No advice holds the word, so the empty message names the query.
            home.findViewById<TextView>(R.id.txtMessage)?.text == home.getString(R.string.empty_search, word)
        }
    }

    @Test fun categoryGridFiltersTheFeedAfterTheAdultWarning() {
        Host.signUp(unique("cats"))
        val adult = post("An advice in the adult category of the app", 6)
        post("An advice in the first category of the app", 1)
        // Signs out after posting, so the home screen opens without a session.
        logOut()
        val home = launchHome()
        val fragment = shown(home) as AdviceListFragment
        val categories = { field<List<Category>>(fragment, "categories") }
        // Seven categories, with "all categories" first.
        Host.waitFor("the categories") { categories().size == 7 }
        assertEquals(home.getString(R.string.all_categories), categories()[0].name)

        home.findViewById<View>(R.id.layoutCategory).performClick()
        assertEquals(View.VISIBLE, home.findViewById<SlidingLayer>(R.id.slidingMenu).visibility)

        // Picking the adult category shows a warning; its positive button applies the filter,
        // after which the label and every listed advice carry that category.
        fragment.onCategoryClick(categories().first { it.adult })
        val warning = ShadowDialog.getLatestDialog() as AlertDialog
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(adult.category, home.findViewById<TextView>(R.id.txtCategory).text.toString())
        Host.waitFor("the category's advices") {
            advices(home).any { it.id == adult.id } && advices(home).all { it.category == adult.category }
        }
    }

    @Test fun openingAnAdviceAndDeletingItThereRemovesItsRow() {
        Host.signUp(unique("opener"))
        val word = unique("op")
        val advice = post("An advice to open and then delete $word")
        val home = launchHome()
        search(home, word)
        Host.waitFor("the advice") { advices(home).any { it.id == advice.id } }
        val list = shown(home).view!!.findViewById<RecyclerView>(R.id.recycleView)
        // Measuring and laying out the list gives it a size, so view holders exist and the advice
        // row can be clicked.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(rows(home).indexOfFirst { it is Advice })!!.itemView.performClick()

        val opened = shadowOf(home).nextStartedActivityForResult
        assertEquals(AdviceDetailActivity::class.java.name, opened.intent.component!!.className)
        // The detail screen's result is fed back with advice_del_id, as a delete there would
        // return it, and the row must then be gone.
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_OK, Intent().putExtra("advice_del_id", advice.id))

        assertTrue(advices(home).none { it.id == advice.id })
    }

    @Test fun pullToRefreshReloadsTheFeed() {
        Host.signUp(unique("refresh"))
        val word = unique("rf")
        post("The first advice with the word $word")
        val home = launchHome()
        search(home, word)
        Host.waitFor("the first advice") { advices(home).size == 1 }
        // Posted after the first load, so only a refresh can bring it in.
        val later = post("A later advice with the word $word")

        val swipe = shown(home).view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // The refresh listener is taken from the layout's private mListener field and called
        // directly, in place of a swipe.
        field<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()

        Host.waitFor("the later advice") { advices(home).size == 2 && advices(home)[0].id == later.id }
    }

    @Test fun adviceListOfOneUserShowsOnlyTheirAdvices() {
        val name = unique("shown")
        Host.signUp(name)
        val theirs = post("An advice by the user being looked at")
        Host.signUp(name + "x") // a name that begins with the other one
        post("An advice by someone else entirely here")
        val intent = QuavirenAdvicesActivity.createIntent(RuntimeEnvironment.getApplication(), theirs.user)
        val controller = Robolectric.buildActivity(QuavirenAdvicesActivity::class.java, intent).setup()
        screen = controller

        // Only the first user's advice may appear, though the second user's name begins with the
        // first's.
        Host.waitFor("the user's advices") {
            advices(controller.get()).map { it.id } == listOf(theirs.id)
        }
    }

    private fun followTab(home: HomeActivity): AdviceFollowingFragment {
        // Selecting the follow item swaps the fragment; the looper is idled so the swap is done
        // before the fragment is read.
        home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_follow
        ShadowLooper.idleMainLooper()
        return shown(home) as AdviceFollowingFragment
    }

    @Test fun followingTabFetchesNothingWhenNothingIsFollowed() {
        val home = launchHome()
        val fragment = followTab(home)
        // With nothing followed, the empty view shows and the row list stays empty.
        Host.waitFor("the empty state") { field<View?>(fragment, "emptySearchView")?.visibility == View.VISIBLE }
        assertTrue(rows(home).isEmpty())
    }

    @Test fun followingTabListsFollowedAdvicesAndReloadsWhenTheyChange() {
        Host.signUp(unique("writer"))
        val other = post("An advice that will be followed later on")
        Host.signUp(unique("follower"))
        val own = post("My own advice which is followed at once")
        val home = launchHome()
        followTab(home)
        // The user's own new advice appears as followed.
        Host.waitFor("the followed advice") { advices(home).map { it.id } == listOf(own.id) }

        // The second advice is followed through the repository while the tab is open; stopping and
        // restarting the screen makes the list reload with both.
        Host.provided<AdviceRepository>("adviceRepositoryProvider").follow(other.id).blockingAwait()
        screen!!.pause().stop()
        screen!!.start().resume()

        Host.waitFor("both followed advices") { advices(home).map { it.id }.toSet() == setOf(own.id, other.id) }
    }
}
