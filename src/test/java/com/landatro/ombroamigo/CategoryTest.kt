/*
 * Robolectric tests for the category choice screen and its effect on the home feed, run against a
 * local server started once per class. Each test begins with a started process and an emptied
 * category cache, and signs in with an age that controls how many categories are offered. The rows
 * helper lays out the grid and maps each row view by its displayed name, so the tests can toggle
 * checkboxes by category. Saving is checked in several places: the screen's result and toast, the
 * stored categories, the config change flag, and the advice the feed then shows. Screens are
 * destroyed in reverse opening order, and the cache is emptied again before the process ends.
 */
package com.landatro.ombroamigo

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.advice.browse.AdviceListFragment
import app.advice.list.AdviceListAdapter
import app.model.Advice
import app.payload.MutableStatus
import app.prefs.CategoryCache
import app.repository.AdviceRepository
import app.repository.CategoryRepository
import app.repository.ConfigDataManager
import app.repository.UserAccountManager
import com.landatro.ombroamigo.feature.category.ui.CategoryActivity
import com.landatro.ombroamigo.feature.home.ui.HomeActivity
import com.landatro.ombroamigo.feature.profile.edit.ui.ProfileEditActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CategoryTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        private var count = 0
    }

    private val screens = ArrayList<ActivityController<out Activity>>()

    /**
     * The cache is emptied so that a choice saved by an earlier test cannot become this test's
     * starting state.
     */
    @Before fun startProcess() {
        Host.startProcess()
        Host.provided<CategoryCache>("categoryCacheProvider").saveCategories(emptyList()).blockingAwait()
    }

    /**
     * Screens are destroyed newest first, then the cache is reset while the process is still
     * running.
     */
    @After fun stopProgram() {
        screens.reversed().forEach { it.pause().stop().destroy() }
        Host.provided<CategoryCache>("categoryCacheProvider").saveCategories(emptyList()).blockingAwait()
        Host.endProcess()
    }

    /**
     * Two advices are created with unique texts, and only one is expected to reach the feed.
     * Unchecking "Work" out of six must store the other five in the listed order. HomeActivity's
     * feed must then show the love advice and nothing in "Work".
     */
    @Test fun savedChoiceBecomesTheFeedsDefaultFilter() {
        signUp(30)
        val advices = Host.provided<AdviceRepository>("adviceRepositoryProvider")
        val love = advices.createAdvice(1, "Love is patient, love is kind ${System.nanoTime()}").blockingGet()
        val work = advices.createAdvice(4, "Work less, sleep more, rest well ${System.nanoTime()}").blockingGet()

        val screen = launch(CategoryActivity::class.java, CategoryActivity.createIntent(RuntimeEnvironment.getApplication()))
        val rows = rows(screen, 6)
        assertTrue(rows.values.all { it.findViewById<CheckBox>(R.id.checkbox).isChecked })
        rows.getValue("Work").performClick()
        screen.findViewById<View>(R.id.btnSave).performClick()
        Host.waitFor("the save") { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(screen.getString(R.string.category_saved_success), ShadowToast.getTextOfLatestToast())
        val saved = Host.provided<CategoryRepository>("categoryRepositoryProvider").getCategories().blockingGet()
        assertEquals(listOf("Love", "Family", "Friendship", "Health", "Sexuality"), saved.map { it.name })

        val home = launch(HomeActivity::class.java, Intent())
        val feed = home.supportFragmentManager.fragments.filterIsInstance<AdviceListFragment>().first()
        val adapter = feed.view!!.findViewById<RecyclerView>(R.id.recycleView).adapter as AdviceListAdapter
        Host.waitFor("the feed") { adapter.items.any { it is Advice } }
        val shown = adapter.items.filterIsInstance<Advice>()
        assertTrue(shown.any { it.id == love.id })
        assertFalse(shown.any { it.id == work.id || it.category == "Work" })
    }

    /**
     * At age 15 only five rows appear, and "Sexuality" is not among them. The first
     * consumeRecentChange call clears any earlier flag, so the final true comes from this save.
     * Saving with every row checked stores an empty list in the cache.
     */
    @Test fun minorsSeeNoAdultCategoriesAndAFullChoiceIsStoredEmpty() {
        signUp(15)
        val screen = launch(CategoryActivity::class.java, Intent())
        val rows = rows(screen, 5)
        assertFalse("Sexuality" in rows.keys)
        Host.provided<ConfigDataManager>("configDataManagerProvider").consumeRecentChange()
        screen.findViewById<View>(R.id.btnSave).performClick()
        Host.waitFor("the save") { screen.isFinishing }
        assertTrue(Host.provided<CategoryCache>("categoryCacheProvider").loadCategories().blockingGet().isEmpty())
        assertTrue(Host.provided<ConfigDataManager>("configDataManagerProvider").consumeRecentChange())
    }

    /**
     * Clicking every one of the six checked rows unchecks them all. Saving then shows the error
     * dialog and keeps the screen open.
     */
    @Test fun anEmptyChoiceIsRefused() {
        signUp(30)
        val screen = launch(CategoryActivity::class.java, Intent())
        rows(screen, 6).values.forEach { it.performClick() }
        screen.findViewById<View>(R.id.btnSave).performClick()
        assertEquals(screen.getString(R.string.error_select_category),
                ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString())
        assertFalse(screen.isFinishing)
    }

    /**
     * Only checks which activity the edit-category button starts; that activity is not launched.
     */
    @Test fun opensFromTheProfileSettings() {
        signUp(30)
        val profile = launch(ProfileEditActivity::class.java, Intent())
        profile.findViewById<View>(R.id.btnEditCategory).performClick()
        assertEquals(CategoryActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
    }

    /**
     * Signs in through signInWithFacebook with a MutableStatus carrying a unique name, the token
     * "token-" plus that name, sex "woman", the given age and avatar 1.
     */
    private fun signUp(age: Int) {
        val name = "cat${System.nanoTime() % 100000}${count++}"
        Host.provided<UserAccountManager>("userRepositoryProvider").signInWithFacebook(MutableStatus().apply {
            token = "token-$name"; this.name = name; sex = "woman"; this.age = age; avatar = 1
        }).blockingAwait()
    }

    private fun <T : Activity> launch(type: Class<T>, intent: Intent): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        screens.add(controller)
        return controller.get()
    }

    /** The grid's rows by category name, once all [size] are loaded and laid out. */
    private fun rows(screen: CategoryActivity, size: Int): Map<String, View> {
        // Waits for the first items, then asserts the exact count, so a grid that is still growing
        // fails here.
        val recycler = screen.findViewById<RecyclerView>(R.id.recyclerView)
        Host.waitFor("the categories") { recycler.adapter!!.itemCount > 0 }
        assertEquals(size, recycler.adapter!!.itemCount)
        // Exact 480x4000 specs give every row room to become a child view, since only children can
        // be mapped by name.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 4000)
        // associateBy keeps the last row for a repeated name, so two rows with one name would
        // collapse into one entry.
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
                .associateBy { it.findViewById<TextView>(R.id.txtName).text.toString() }
    }
}
