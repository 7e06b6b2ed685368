/*
 * Robolectric tests for the two blocking screens, run against a local server started once per
 * class. The BlockTextActivity tests type words, toggle the pause switch, and confirm each change
 * by reading BlockRepository back from the server. The BlockUserActivity tests search users
 * through the toolbar's SearchView and block one through a list dialog and a confirmation. They
 * also check that search results arrive in pages as the list scrolls. Each test signs up fresh
 * users with unique names, and the @After method destroys every opened screen and then ends the
 * process.
 */
package com.landatro.ombroamigo

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.support.design.widget.TextInputLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.repository.BlockRepository
import com.landatro.ombroamigo.feature.block.text.BlockTextActivity
import com.landatro.ombroamigo.feature.block.user.BlockUserActivity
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BlockScreensTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        private var count = 0
    }

    private val screens = mutableListOf<ActivityController<*>>()

    @After fun stop() {
        screens.forEach { it.pause().stop().destroy() }
        Host.endProcess()
    }

    /**
     * For example, the default prefix with nanoTime modulo 100000 equal to 812 and count 5 gives
     * "blk8125".
     */
    private fun uniqueName(prefix: String = "blk") = "$prefix${System.nanoTime() % 100000}${count++}"

    private fun blocks() = Host.provided<BlockRepository>("blockRepositoryProvider")

    /**
     * Each controller is recorded, so stop() also tears down screens opened a second time within a
     * single test.
     */
    private fun <T : android.app.Activity> open(type: Class<T>): T {
        val c = Robolectric.buildActivity(type, android.content.Intent(RuntimeEnvironment.getApplication(), type)).setup()
        screens += c
        return c.get()
    }

    /**
     * Counts adapter items, not laid-out children, so rows outside the visible area are included.
     */
    private fun rows(activity: android.app.Activity, id: Int) = activity.findViewById<RecyclerView>(id).adapter!!.itemCount

    /**
     * Starts the process before signing up, because sign-up and the screen both need the running
     * process.
     */
    private fun openBlockText(): BlockTextActivity {
        Host.startProcess()
        Host.signUp(uniqueName())
        return open(BlockTextActivity::class.java)
    }

    private fun input(screen: BlockTextActivity) = screen.findViewById<TextInputLayout>(R.id.inputLayout).editText!!

    /**
     * The removal click targets R.id.itemRoot inside the row, not the row view itself. The
     * recycler is first laid out so that the holder at position 0 exists.
     */
    @Test fun blockedWordsAreAddedAndRemovedOnTheServer() {
        val screen = openBlockText()
        input(screen).setText("spoiler")
        screen.findViewById<Button>(R.id.addButton).performClick()
        Host.waitFor("word listed") { rows(screen, R.id.recycler) == 1 }
        assertEquals(listOf("spoiler"), blocks().loadBlockTexts().blockingGet().texts)

        val recycler = screen.findViewById<RecyclerView>(R.id.recycler)
        recycler.measure(0, 0); recycler.layout(0, 0, 480, 800)
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.itemRoot).performClick()
        Host.waitFor("word removed") { rows(screen, R.id.recycler) == 0 }
        assertEquals(emptyList<String>(), blocks().loadBlockTexts().blockingGet().texts)
    }

    /**
     * The switch starts checked for a new user. A second screen, opened after the server reports
     * paused, must show it unchecked.
     */
    @Test fun thePauseSwitchIsKeptOnTheServer() {
        val screen = openBlockText()
        assertTrue(screen.findViewById<SwitchCompat>(R.id.switchView).isChecked)
        screen.findViewById<SwitchCompat>(R.id.switchView).isChecked = false
        Host.waitFor("paused on the server") { blocks().loadBlockTexts().blockingGet().paused }
        assertFalse(open(BlockTextActivity::class.java).findViewById<SwitchCompat>(R.id.switchView).isChecked)
    }

    /**
     * A whitespace-only entry leaves the add button disabled. Adding "Spoiler" and then "spoiler"
     * returns a single entry, so a word differing only in case is not stored again, and the first
     * spelling is kept.
     */
    @Test fun blankWordsAreNotSentAndAWordIsKeptOnce() {
        val screen = openBlockText()
        input(screen).setText("   ")
        assertFalse(screen.findViewById<Button>(R.id.addButton).isEnabled)
        blocks().addBlockText("Spoiler").blockingGet()
        assertEquals(listOf("Spoiler"), blocks().addBlockText("spoiler").blockingGet().texts)
    }

    /**
     * The search item is waited for because the toolbar menu may not be inflated yet. setQuery is
     * passed false, so the query is set without being submitted.
     */
    private fun search(screen: BlockUserActivity, text: String) {
        val toolbar = screen.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        Host.waitFor("search action") { toolbar.menu.findItem(R.id.action_search) != null }
        val item = toolbar.menu.findItem(R.id.action_search)
        item.expandActionView()
        (item.actionView as SearchView).setQuery(text, false)
    }

    /**
     * Only items of view type 0 are counted, so rows of any other view type do not add to the user
     * total.
     */
    private fun userRows(screen: BlockUserActivity) =
        (0 until rows(screen, R.id.recyclerView)).count { screen.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.getItemViewType(it) == 0 }

    /**
     * The target signs up first and the searching user second, so the target can be found but is
     * not the account using the screen. Blocking runs through the row click, the first list option
     * and the positive button. After that, the user disappears from the results and appears in
     * loadBlocks.
     */
    @Test fun aSearchedUserIsBlocked() {
        Host.startProcess()
        val target = uniqueName("tgt")
        val targetId = Host.signUp(target)
        Host.signUp(uniqueName())
        val screen = open(BlockUserActivity::class.java)
        search(screen, target)
        Host.waitFor("user found") { userRows(screen) == 1 }

        val recycler = screen.findViewById<RecyclerView>(R.id.recyclerView)
        recycler.measure(0, 0); recycler.layout(0, 0, 480, 800)
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.waitFor("blocked") { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.block_user) }
        assertTrue(blocks().loadBlocks().blockingGet().any { it.user.id == targetId })
        assertEquals(0, userRows(screen))
    }

    /**
     * Seventeen users share one prefix, and the first page must show exactly 16 of them. Scrolling
     * to position 16 and laying out again must bring the 17th.
     */
    @Test fun usersComeInPagesAsTheListScrolls() {
        Host.startProcess()
        val prefix = uniqueName("pg")
        repeat(17) { Host.signUp("${prefix}x$it") }
        Host.signUp(uniqueName())
        val screen = open(BlockUserActivity::class.java)
        search(screen, prefix)
        Host.waitFor("first page") { userRows(screen) == 16 }
        val recycler = screen.findViewById<RecyclerView>(R.id.recyclerView)
        recycler.scrollToPosition(16)
        recycler.measure(0, 0); recycler.layout(0, 0, 480, 800)
        Host.waitFor("second page") { userRows(screen) == 17 }
    }
}
