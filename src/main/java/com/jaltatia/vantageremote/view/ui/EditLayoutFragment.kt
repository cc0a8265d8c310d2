/*
 * Lets the user rearrange feature buttons in a two-column grid by long-press dragging, then save
 * the new order or restore the default through the activity-scoped FeatureButtonsViewModel.
 * onCreate seeds buttonsServer from the view model's current value and builds the adapter from it.
 * onCreateView then installs that adapter and attaches the drag helper. Adapter positions include
 * separators, so onMove maps them to indices in the adapter's buttonsList before swapping. Save
 * and reset both write a map to the view model, show a toast and close the screen. The
 * forever-observer added in onCreate must be removed in onDestroy.
 */
package com.jaltatia.vantageremote.view.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import com.jaltatia.vantageremote.R
import com.jaltatia.vantageremote.model.EditButton
import com.jaltatia.vantageremote.model.FeatureButton
import com.jaltatia.vantageremote.utils.ButtonUtils
import com.jaltatia.vantageremote.view.adapter.EditLayoutListAdapter
import com.jaltatia.vantageremote.viewModel.FeatureButtonsViewModel
import java.util.Collections

class EditLayoutFragment : Fragment() {

    @BindView(R.id.featureButtons)
    lateinit var recyclerView: RecyclerView

    private lateinit var unbinder: Unbinder
    private lateinit var featureButtonsViewModel: FeatureButtonsViewModel
    /**
     * Ids of the two menu items added in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    private val MENU_SAVE_ID = 100
    private val MENU_DEFAULT_ID = 101

    private lateinit var editButtonsAdapter: EditLayoutListAdapter
    private var buttonsServer: List<FeatureButton> = emptyList()

    private val buttonsObserver = Observer<List<FeatureButton>> { allButtons ->
        if (allButtons != null && allButtons.isNotEmpty()) {
            buttonsServer = allButtons
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Scoping to the activity shares one view model with its other fragments; the elvis branch
        // throws when the fragment has no activity.
        activity?.let {
            featureButtonsViewModel = ViewModelProviders.of(it).get(FeatureButtonsViewModel::class.java)
        }?: throw Exception("Invalid Activity")

        buttonsServer = featureButtonsViewModel.featureButtons.value ?: ArrayList()
        subscribeToModel()

        // With no buttons to edit the screen closes itself, but onCreate still goes on to build an
        // adapter from the empty list.
        if (buttonsServer.isEmpty()) {
            activity?.onBackPressed()
        }
        editButtonsAdapter = EditLayoutListAdapter(buttonsServer, featureButtonsViewModel.getNumberOfItemsPerPage(context))
    }

    override fun onDestroy() {
        unsubscribeAll()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_buttons, container, false)

        // Binds recyclerView; the returned unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView)

        val layoutManager = GridLayoutManager(context, 2)
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = editButtonsAdapter

        // Needs recyclerView to be bound first, which is why it runs after ButterKnife.bind.
        setupTouchHelper()
        return rootView
    }

    override fun onDestroyView() {
        unbinder.unbind()
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Clearing first drops items added by the activity or other fragments, so only reset and
        // save are shown.
        menu.clear()
        val groupId = 0
        val orderInCategory = 0
        menu.add(groupId, MENU_DEFAULT_ID, orderInCategory, R.string.reset_menu_item_title)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        menu.add(groupId + 1, MENU_SAVE_ID, orderInCategory + 1, R.string.save_menu_item_title)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == MENU_SAVE_ID) {
            saveEditChanges()
            Toast.makeText(context, R.string.save_confirmation_msg, Toast.LENGTH_LONG).show()
            activity?.onBackPressed()
        } else if (id == MENU_DEFAULT_ID) {
            resetEditChanges()
            Toast.makeText(context, R.string.reset_confirmation_msg, Toast.LENGTH_LONG).show()
            activity?.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun saveEditChanges() {
        val newFeatureButtonMap: HashMap<Int, EditButton> = hashMapOf()
        val range = editButtonsAdapter.buttonsList.size
        if (range > 0) {
            for (i in 0 until range) {
                val button = editButtonsAdapter.buttonsList[i]
                // Buttons with an empty label get one from ButtonUtils before saving. Keys are
                // positions in buttonsList, so the map holds the order without separators.
                val label = if(button.mFeatureLabel.isNotEmpty())  button.mFeatureLabel else ButtonUtils.makeDefaultFeatureLabel(button)
                val editButton = EditButton(button.id, label, button.emptyItem)
                newFeatureButtonMap[i] = editButton
            }
        }
        featureButtonsViewModel.saveEditButtonsList(newFeatureButtonMap)
    }

    // Saving an empty map restores the default layout
    private fun resetEditChanges() {
        val newFeatureButtonMap: HashMap<Int, EditButton> = hashMapOf()

        featureButtonsViewModel.saveEditButtonsList(newFeatureButtonMap)
    }

    private val buttonTouchCallback = object : ItemTouchHelper.Callback() {

        override fun getMovementFlags(recyclerView: RecyclerView,
                                      viewHolder: RecyclerView.ViewHolder): Int {
            // Separators get no movement flags, so they can never be dragged.
            if (viewHolder is EditLayoutListAdapter.Separator) {
                return 0
            }

            // All four directions are allowed because items move within a grid; the swipe flags
            // have no effect while isItemViewSwipeEnabled returns false.
            val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags,
                    ItemTouchHelper.START or ItemTouchHelper.END)
        }

        override fun isLongPressDragEnabled(): Boolean {
            return true
        }

        override fun isItemViewSwipeEnabled(): Boolean {
            return false
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                            target: RecyclerView.ViewHolder): Boolean {
            // Moves between different view types are refused, so a button is never dropped onto a
            // separator's slot.
            if (viewHolder.itemViewType != target.itemViewType) {
                return false
            }
            val fromPos = viewHolder.adapterPosition
            val toPos = target.adapterPosition

            val fromPage = editButtonsAdapter.getPageForPosition(fromPos)
            val toPage = editButtonsAdapter.getPageForPosition(toPos)

            // Moving across pages shifts the page separator by one position
            if (fromPage < toPage) {
                // The code treats each page as n+2 adapter positions, where n is the number of
                // items per page. With n = 6 and fromPage 1, it moves position 8 to 9.
                editButtonsAdapter.notifyItemMoved(
                        fromPage * (featureButtonsViewModel.getNumberOfItemsPerPage(context) + 2),
                        fromPage * (featureButtonsViewModel.getNumberOfItemsPerPage(context) + 2) + 1)
            } else if (fromPage > toPage) {
                editButtonsAdapter.notifyItemMoved(
                        toPage * (featureButtonsViewModel.getNumberOfItemsPerPage(context) + 2),
                        toPage * (featureButtonsViewModel.getNumberOfItemsPerPage(context) + 2) + 1)
            }

            // Swapping neighbours one step at a time shifts every item in between by one. For
            // fromPos 2 and toPos 5 it swaps the data for positions (2,3), (3,4) and (4,5).
            if (fromPos < toPos) {
                for (i in fromPos until toPos) {
                    Collections.swap(editButtonsAdapter.buttonsList,
                            editButtonsAdapter.getDataForPosition(i),
                            editButtonsAdapter.getDataForPosition(i + 1))
                }
            } else {
                for (i in fromPos downTo toPos + 1) {
                    Collections.swap(editButtonsAdapter.buttonsList,
                            editButtonsAdapter.getDataForPosition(i),
                            editButtonsAdapter.getDataForPosition(i - 1))
                }
            }
            // Announced after buttonsList is updated, so the rebound views match the new order.
            editButtonsAdapter.notifyItemMoved(fromPos, toPos)
            return true
        }

        // Swiping is disabled
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }
    }

    private fun setupTouchHelper() {
        // Long-press dragging on recyclerView is handled by buttonTouchCallback from here on.
        val itemTouchHelper = ItemTouchHelper(buttonTouchCallback)
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    private fun subscribeToModel() {
        // Keeps buttonsServer in sync with the view model's buttons
        featureButtonsViewModel.featureButtons.observeForever(buttonsObserver)
    }

    private fun unsubscribeAll() {
        // observeForever is not tied to a lifecycle, so without this call the view model would
        // keep a reference to this fragment's observer.
        featureButtonsViewModel.featureButtons.removeObserver(buttonsObserver)
    }
}
