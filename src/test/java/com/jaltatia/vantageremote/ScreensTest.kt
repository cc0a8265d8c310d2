/*
 * Drives MainActivity under Robolectric through its options menu to check the edit-layout,
 * settings and support screens. Each test starts the app with the inherited launch or connect
 * helpers, acts on views found by id or by shown text, calls idle() after clicks, and then checks
 * toasts, dialogs, shared preferences or what the stub button server received. The edit test needs
 * a connection first, because the button rows it edits come from the server.
 */
package com.jaltatia.vantageremote

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.jaltatia.vantageremote.view.custom.CustomViewPager
import com.jaltatia.vantageremote.view.ui.EditLayoutFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import androidx.appcompat.app.AlertDialog
import java.util.Locale

class ScreensTest : AppHarness() {

    /**
     * Robolectric's activity shadow selects the item by id as if the user picked it. The idle()
     * call that follows lets the selection's work finish before the caller checks anything.
     */
    private fun menu(id: Int) {
        shadowOf(activity).clickMenuItem(id)
        idle()
    }

    /**
     * This is a getter, so each use looks the list up again and sees the children that are laid
     * out at that moment.
     */
    private val editList get() = view<RecyclerView>(R.id.featureButtons)

    /**
     * Only laid-out child views are searched, not every adapter item. A child without a
     * buttonTitle view is skipped, and first() throws NoSuchElementException when no shown row has
     * the label.
     */
    private fun row(label: String): View {
        return (0 until editList.childCount).map { editList.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.buttonTitle)?.text == label }
    }

    /**
     * Rows with a visible delete control. The test uses these to count the placeholders added
     * through add_empty.
     */
    private fun emptyRows() = (0 until editList.childCount).map { editList.getChildAt(it) }
        .filter { it.findViewById<View>(R.id.deleteItem)?.visibility == View.VISIBLE }

    @Test
    fun editLayoutRenamesAddsDeletesMovesAndSaves() {
        // Without a connection there are no buttons, so opening the editor only shows the
        // error_edit_no_buttons toast.
        launch()
        menu(R.id.action_edit_layout)
        assertEquals(activity.getString(R.string.error_edit_no_buttons), ShadowToast.getTextOfLatestToast())
        connectTo(serverAddress)
        waitFor("buttons") { shows("Reception") }
        menu(R.id.action_edit_layout)
        assertTrue(shows("Page 1") && shows("Page 2"))

        row("Reception").findViewById<View>(R.id.editImage).performClick()
        idle()
        // While Reception is open for editing, tapping another row's edit control is refused with
        // the edit_in_progress toast.
        row("Team lead").findViewById<View>(R.id.editImage).performClick()
        assertEquals(activity.getString(R.string.edit_in_progress), ShadowToast.getTextOfLatestToast())
        // The row being edited is found as the one whose EditText is shown.
        val editing = (0 until editList.childCount).map { editList.getChildAt(it) }.first { it.findViewById<EditText>(R.id.buttonEdit)?.isShown == true }
        editing.findViewById<EditText>(R.id.buttonEdit).setText("Front desk")
        editing.findViewById<View>(R.id.checkImage).performClick()
        idle()
        assertTrue(shows("Front desk"))

        // Two placeholder rows are added; deleting the first must leave exactly one.
        clickText(activity.getString(R.string.add_empty))
        clickText(activity.getString(R.string.add_empty))
        assertEquals(2, emptyRows().size)
        emptyRows().first().findViewById<View>(R.id.deleteItem).performClick()
        idle()
        assertEquals(1, emptyRows().size)

        val fragment = activity.supportFragmentManager.fragments.first { it is EditLayoutFragment }
        // The fragment's private drag callback is read by reflection, so renaming that field makes
        // this throw NoSuchFieldException. onMove is then called with the two rows' view holders,
        // as a drag between them would.
        val drag = EditLayoutFragment::class.java.getDeclaredField("buttonTouchCallback").apply { isAccessible = true }.get(fragment) as ItemTouchHelper.Callback
        drag.onMove(editList, editList.getChildViewHolder(row("Send All Calls")), editList.getChildViewHolder(row("Bridge 210")))
        idle()

        menu(100)
        // After menu item 100, the server must receive POSITIONS and its first button id must be
        // 2, as the move above leaves it.
        waitFor("positions") { "POSITIONS" in server.received && server.buttons.first().id == 2 }
        waitFor("saved layout shown") { shows("Front desk") && !shows("Reception") }
        // The saved layout in save_buttons must carry the new label.
        assertTrue(prefs.getString("save_buttons", "")!!.contains("Front desk"))

        menu(R.id.action_edit_layout)
        menu(101)
        // After reopening the editor and choosing menu item 101, the stored layout is the empty
        // JSON object.
        assertEquals("{}", prefs.getString("save_buttons", ""))
    }

    @Test
    fun settingsSwitchThemeStartOnBootAndVisiblePage() {
        connectAndShowButtons()
        menu(R.id.action_options)
        clickText(activity.getString(R.string.open_application_on_device_boot))
        // The default passed here is true, so a missing key fails the check. Only a stored false
        // passes.
        assertFalse(prefs.getBoolean("start_on_boot_enable", true))
        // In the dialog that opens, the item at list position 2 is chosen, and it must store
        // SECOND.
        clickText(activity.getString(R.string.visible_page))
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 0)
        idle()
        assertEquals("SECOND", prefs.getString("visible_page", ""))
        clickText(activity.getString(R.string.enable_dark_theme))
        assertTrue(prefs.getBoolean("dark_mode_enable", false))
        // The shadow reports the theme resource the activity last applied.
        assertEquals(R.style.Theme_VantageRemote_Dark, shadowOf(activity).callGetThemeResId())
        // The pager index is zero-based, so item 1 is the second page.
        waitFor("second page") { view<CustomViewPager>(R.id.pager).currentItem == 1 }
    }

    @Test
    fun supportShowsAboutAndLegal() {
        launch()
        menu(R.id.action_support)
        val locale = Locale.getDefault()
        // Turkish is set only around the click that opens About, because it cases the letter i
        // differently. The finally block puts the old default back even if the click throws, so
        // later tests run in their usual locale.
        Locale.setDefault(Locale("tr", "TR"))
        try {
            clickText(activity.getString(R.string.about))
        } finally {
            Locale.setDefault(locale)
        }
        // The About page must show this version text and the build time from BuildConfig.
        assertTrue(shows("3.1.1.2.0003") && shows(BuildConfig.buildTime.toString()))
        activity.onBackPressed()
        idle()
        clickText(activity.getString(R.string.legal))
        waitFor("agreement") { shows("End User License Agreement") }
        // When the agreement is opened from support, its accept and decline container is hidden.
        assertFalse(view<View>(R.id.buttonContainer).isShown)
        activity.onBackPressed()
        idle()
        // Back returns to the support page, which lists About again.
        assertTrue(shows(activity.getString(R.string.about)))
    }
}
