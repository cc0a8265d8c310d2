/*
 * Shows a list of extension strings as rows, each with a delete icon. A tap on the icon passes
 * that row's extension to the RingbackDeleted callback. The adapter never removes the row itself,
 * so the list on screen changes only when refreshList is given a new list.
 */
package com.jaltatia.vantageremote.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaltatia.vantageremote.R

class RingBackDevicesAdapter(private val onDelete: RingbackDeleted, private var ringBackList: List<String>) : RecyclerView.Adapter<RingBackDevicesAdapter.RingBackHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RingBackHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ringback_list_item, parent, false)
        return RingBackHolder(view)
    }

    override fun getItemCount(): Int = ringBackList.size

    override fun onBindViewHolder(holder: RingBackHolder, position: Int) {
        holder.extension.text = ringBackList[position]
    }

    /**
     * Swaps in the whole list and redraws every row, because no per-item change is reported.
     */
    fun refreshList(newList: List<String>) {
        ringBackList = newList
        notifyDataSetChanged()
    }

    inner class RingBackHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val delete = itemView.findViewById<ImageView>(R.id.delete)
        val extension = itemView.findViewById<TextView>(R.id.extension)

        /**
         * As an inner class, the holder reads the adapter's current ringBackList, so a click after
         * refreshList reports an entry from the new list.
         */
        init {
            delete.setOnClickListener {
                // The position is NO_POSITION while the row is being removed or laid out, and
                // indexing with it would throw.
                if (adapterPosition != RecyclerView.NO_POSITION)
                    onDelete.onRingBackDeleted(ringBackList[adapterPosition])
            }
        }
    }

    interface RingbackDeleted {
        fun onRingBackDeleted(extension: String)
    }
}
