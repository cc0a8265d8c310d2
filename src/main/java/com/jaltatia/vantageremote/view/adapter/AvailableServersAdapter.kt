/*
 * Lists server strings in a RecyclerView and passes the string of a tapped row to a callback. The
 * caller pushes data through one of the two refreshList overloads, which hand a list to
 * ListAdapter's diffing. onBindViewHolder then fills each row the way the construction-time server
 * type picks: AVAILABLE rows split the string for a name and look up an address in the stored map,
 * while PAIRED rows show the string itself as the address. Clicks are wired once per view holder
 * and read the current adapter position at tap time.
 */
package com.jaltatia.vantageremote.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jaltatia.vantageremote.R
import com.jaltatia.vantageremote.data.remote.CommUtil
import com.jaltatia.vantageremote.view.ui.DevicesDialogFragment

/**
 * serverType is fixed for the adapter's life, so one instance always binds its rows the same way.
 */
class
AvailableServersAdapter(
                        private val serverSelectedCallback : ServerSelectedCallback,
                        private val serverType : DevicesDialogFragment.ServerType)
    : ListAdapter<String, AvailableServersAdapter.ServerViewHolder>(AvailableServersAdapter.StringDiffCallback()) {

    // Keyed by the same strings as the submitted list; only AVAILABLE rows read it, taking the
    // address from the pair's first value.
    private var serverList = HashMap<String,Pair<String,Int>>()

    interface ServerSelectedCallback{
        fun onServerSelected(name : String)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.server_list_item, parent, false)
        return ServerViewHolder(view)
    }

    override fun onBindViewHolder(holder: AvailableServersAdapter.ServerViewHolder, position: Int) {
        when(serverType){
            DevicesDialogFragment.ServerType.AVAILABLE ->{
                val keyName = getItem(position)
                // Everything before the delimiter is shown as the name; if the string has no
                // delimiter, the whole string is used.
                val key = keyName.substringBefore(CommUtil.SERVICE_NAME_DELIMITER)

                holder.serverName.text =  key
                // The map is looked up with the full string, so an address appears only when the
                // list came from the map overload; otherwise the lookup gives null and the field
                // shows nothing.
                holder.ipaddress.text =  serverList.get(keyName)?.first

            }
            DevicesDialogFragment.ServerType.PAIRED ->{
                // A paired row has no separate name, so it shows a fixed label and puts the string
                // in the address field.
                holder.serverName.text =  holder.ipaddress.context.getText(R.string.device)
                holder.ipaddress.text =  getItem(position)
            }
            else -> {}
        }

    }

    inner class
    ServerViewHolder(view: View):RecyclerView.ViewHolder(view) {
        init{
            view.setOnClickListener(View.OnClickListener {
                // A row that is being removed has no position
                if (adapterPosition != RecyclerView.NO_POSITION) serverSelected(getItem(adapterPosition))
            })
        }
        val serverName = view.findViewById<TextView>(R.id.name)
        val ipaddress = view.findViewById<TextView>(R.id.ipaddress)
    }

    class StringDiffCallback() : DiffUtil.ItemCallback<String>(){
        /**
         * Equal strings count as the same unchanged item, so resubmitting an identical list
         * produces no row updates.
         */
        override fun areItemsTheSame(oldItem: String, newItem: String): Boolean  = (oldItem == newItem)
        override fun areContentsTheSame(oldItem: String, newItem: String): Boolean = (oldItem == newItem)
    }

    // Counts the submitted list, which changes together with the change notifications once the
    // diff finishes.
    override fun getItemCount(): Int  = currentList.size

    fun refreshList(map : HashMap<String,Pair<String,Int>>  ) {
        // The map is kept by reference for later binds; HashMap key order is unspecified, so row
        // order need not follow insertion order.
        serverList =  map
        submitList(map.keys.toList())
    }

    // Leaves the stored map untouched, and only AVAILABLE rows read it.
    fun refreshList(listDevices : List<String>  ) {
        submitList(listDevices)
    }

    // Receives the full submitted string, including any part after the delimiter that the row
    // hides.
    fun serverSelected(name : String){
        serverSelectedCallback.onServerSelected(name)
    }
}
