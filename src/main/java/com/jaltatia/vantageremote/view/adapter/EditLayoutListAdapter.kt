/*
 * Drives an editable list of feature buttons laid out as pages, each page being two separator rows
 * followed by up to buttonsPerPage button rows, with one add row at the end. getPageForPosition
 * and getDataForPosition map adapter positions to list indexes arithmetically, and countItems
 * sizes the list from the same rule, so these three must agree. Row clicks mutate buttonsList in
 * place and then notify the RecyclerView: the add row appends an empty button, the edit and check
 * icons move one row into and out of text editing, and the delete icon removes a button.
 * itemInEdit holds the adapter position, not the list index, of the single row being edited.
 */
package com.jaltatia.vantageremote.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.jaltatia.vantageremote.R
import com.jaltatia.vantageremote.model.FeatureButton
import com.jaltatia.vantageremote.utils.ButtonUtils
import com.google.android.material.card.MaterialCardView
import java.util.Locale

class EditLayoutListAdapter(featureButtons: List<FeatureButton>, numberOfButtonsPerPage: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val EDIT_NONE = -1

    /**
     * The cast does not copy, so the caller's list must be an ArrayList (otherwise it throws), and
     * it sees every add, rename and delete made here.
     */
    var buttonsList  = featureButtons as  ArrayList<FeatureButton>
    var itemInEdit = EDIT_NONE
    var buttonsPerPage = numberOfButtonsPerPage

    /**
     * Kept only so deleteClicked can clear the recycled view pool.
     */
    private var mRecyclerView: RecyclerView? = null

    enum class ViewType {
        TYPE_BUTTON, TYPE_SEPARATOR, TYPE_ADD_EMPTY
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    inner class ButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val featureEdit = view.findViewById<EditText>(R.id.buttonEdit)
        val featureName = view.findViewById<TextView>(R.id.buttonTitle)
        val featureCheckIcon = view.findViewById<ImageView>(R.id.checkImage)
        val featureEditIcon = view.findViewById<ImageView>(R.id.editImage)
        val featureDeleteItem = view.findViewById<ImageView>(R.id.deleteItem)


        init {
            featureEditIcon.setOnClickListener({
                editClicked(it.context, adapterPosition)
            })
            featureCheckIcon.setOnClickListener({
                checkClicked(adapterPosition, featureEdit.text.toString())
            })
            featureDeleteItem.setOnClickListener({
                deleteClicked(adapterPosition)
            })
        }

    }

    inner class Separator(view: View) : RecyclerView.ViewHolder(view) {
        val featureName = view.findViewById<TextView>(R.id.page_number)
    }

    inner class AddEmptyButton(view: View) : RecyclerView.ViewHolder(view) {
        val addItem = view.findViewById<MaterialCardView>(R.id.add_empty)

        init {
            addItem.setOnClickListener({
                // Taken before the add. For example, 3 buttons at 4 per page give 6 rows with the
                // add row at 5; after adding there are 9 rows, so row 5 changes and rows 6..8 (two
                // separators and the add row) are inserted.
                val addRow = countItems() - 1
                buttonsList.add(FeatureButton(emptyItem = true))
                // The new button takes the add row's place; the rows after it (a new page's
                // separators, if it starts one, and the add row) are new.
                notifyItemChanged(addRow)
                notifyItemRangeInserted(addRow + 1, countItems() - 1 - addRow)
            })
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (ViewType.TYPE_BUTTON.ordinal == viewType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.edit_layout_list_item, parent, false)
            return ButtonViewHolder(view)
        } else if (ViewType.TYPE_ADD_EMPTY.ordinal == viewType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.add_empty_button, parent, false)
            return AddEmptyButton(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.edit_layout_separator_item, parent, false)
            return Separator(view)
        }

    }

    override fun getItemViewType(position: Int): Int {
        if (position in 0..1) {
            return ViewType.TYPE_SEPARATOR.ordinal
        } else {
            // With 4 per page, each page spans 6 positions: 0,1 and 6,7 are separators, 2..5 and 8
            // onward are buttons, and the last position is the add row. Separators are tested
            // before the add row.
            val mod = position % (buttonsPerPage + 2)
            if (mod in 0..1 ) {
                return ViewType.TYPE_SEPARATOR.ordinal
            } else if (position == (countItems() - 1)) {
                return ViewType.TYPE_ADD_EMPTY.ordinal
            } else
                return ViewType.TYPE_BUTTON.ordinal
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder.getItemViewType() == ViewType.TYPE_BUTTON.ordinal) {
            // Maps the position to a list index; for example, position 8 with 4 per page is page
            // 2, index 4.
            val featureData = buttonsList.get(getDataForPosition(position))
            // A blank label is shown as a default built from the button.
            val currentName = featureData.mFeatureLabel.let { featureButtonName->
                if ( featureButtonName.isBlank()) ButtonUtils.makeDefaultFeatureLabel(featureData) else  featureButtonName
            }

            // Empty placeholders show only the delete icon, so they are the only rows offering
            // deletion.
            if ( featureData.emptyItem) {
                (holder as ButtonViewHolder).featureDeleteItem.visibility = View.VISIBLE
                holder.featureEdit.visibility = View.GONE
                holder.featureName.visibility = View.GONE
                holder.featureCheckIcon.visibility = View.GONE
                holder.featureEditIcon.visibility = View.GONE
            } else {
                with(holder as ButtonViewHolder) {
                    featureDeleteItem.visibility = View.GONE
                    // Compares with the position, not the list index, to match how editClicked
                    // stores itemInEdit.
                    if (itemInEdit == position){
                        featureEdit.setText(currentName)
                        featureEdit.visibility = View.VISIBLE
                        featureName.visibility = View.GONE
                        featureCheckIcon.visibility = View.VISIBLE
                        featureEditIcon.visibility = View.GONE
                    } else{
                        featureName.setText(currentName)
                        featureEdit.visibility = View.GONE
                        featureName.visibility = View.VISIBLE
                        featureCheckIcon.visibility = View.GONE
                        featureEditIcon.visibility = View.VISIBLE
                    }
                }
            }

        } else if (holder.getItemViewType() == ViewType.TYPE_ADD_EMPTY.ordinal){
            // The add row is hidden once it falls past page 5, so no further button can be added
            // from there.
            if ( getPageForPosition( position) > 5)
                holder.itemView.visibility = View.GONE
            else
                holder.itemView.visibility = View.VISIBLE
        } else {
            // Only even positions on pages up to 5 show the page number. Other separators and
            // pages past 5 get blank text, which also clears text left in recycled holders.
            if (position % 2 == 0 && getPageForPosition(position) <= 5) {
                (holder as Separator).featureName.text =
                    String.format(Locale.US, holder.featureName.context.getString(R.string.edit_page_number), (getPageForPosition(position)))
            } else {
                (holder as Separator).featureName.text = ""
            }
        }
    }

    override fun getItemCount(): Int {
        return countItems()
    }

    fun getPageForPosition(position: Int): Int {
        // Each page spans buttonsPerPage + 2 positions, and pages are numbered from 1.
        return ((position / (buttonsPerPage + 2) ) + 1)
    }


    fun getDataForPosition(position: Int): Int {
        // Subtracts the two separators of each page up to and including this one, so position 2
        // gives index 0; only button positions map to list indexes.
        return  position - (getPageForPosition(position) * 2)
    }

    private fun countItems(): Int {
        // Counts two separators for every full page plus two for the following page, then one add
        // row. For example, 5 buttons at 4 per page give 5 + 4 + 1 = 10 rows, and exactly 4
        // buttons give 9 rows, with a fresh pair of separators already before the add row.
        return buttonsList.size  +  (((buttonsList.size / buttonsPerPage) + 1 ) * 2 ) + 1
    }

    private fun editClicked(context: Context, position: Int) {
        // Only one row can be edited at a time; a second edit tap just shows a toast.
        if (itemInEdit != EDIT_NONE) {
            Toast.makeText(context, R.string.edit_in_progress, Toast.LENGTH_SHORT).show()
        } else {
            itemInEdit = position
            notifyItemChanged(position)
        }
    }

    private fun checkClicked(position: Int, text: String) {
        // Blank input keeps the old label, but editing still ends.
        if (!text.isBlank()) buttonsList.get(getDataForPosition(position)).mFeatureLabel = text
        itemInEdit = EDIT_NONE
        notifyItemChanged(position)
    }

    private fun deleteClicked( position: Int) {
        val datapos = getDataForPosition(position)
        // Index 0 is never deleted, and out-of-range indexes, such as the negative one that
        // NO_POSITION maps to, are ignored.
        if ( datapos > 0 && datapos < buttonsList.size) {
            buttonsList.removeAt(datapos)
            // A row in edit after the deleted button moves up with its button
            if (itemInEdit != EDIT_NONE && getDataForPosition(itemInEdit) > datapos) {
                val editData = getDataForPosition(itemInEdit) - 1
                // Recomputes its position from the shifted index. For example, with 4 per page, a
                // row at position 8 (index 4) becomes index 3 at position 5 after index 1 is
                // deleted.
                itemInEdit = editData + (editData / buttonsPerPage + 1) * 2
            }
            // Cached holders are dropped and every row is rebound, since all later rows, and
            // possibly page boundaries, shift by one.
            mRecyclerView?.recycledViewPool?.clear()
            notifyDataSetChanged()
        }
    }

}
