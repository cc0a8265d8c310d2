/*
 * Shows a dialog listing servers, either a map of available ones or a list of paired names, as
 * chosen by ServerType. newInstance packs the data into the arguments bundle, onCreate unpacks it
 * and binds the parent fragment as listener, and onViewCreated installs the adapter, sets the
 * title and fills the list. Tapping a row passes the server name and the dialog's ServerType back
 * to the parent fragment.
 */
package com.jaltatia.vantageremote.view.ui

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.jaltatia.vantageremote.R
import com.jaltatia.vantageremote.view.adapter.AvailableServersAdapter
import kotlinx.android.synthetic.main.fragment_devices.*

class DevicesDialogFragment : DialogFragment() {
    private var mServersMap: HashMap<String, Pair<String, Int>> = HashMap()
    private var mPairedDevices: ArrayList<String> = ArrayList()
    private var mListener: OnFragmentInteractionListener? = null
    private lateinit var serverType: ServerType

    override fun onStart() {
        super.onStart()
        val size = Point()
        // getSize fills size with the display dimensions; if the dialog or its window is null,
        // size stays at zero.
        dialog?.window?.windowManager?.defaultDisplay?.getSize(size)
        val width = size.x
        // The dialog takes 85% of the display width
        val bias = 0.85
        // For example, a 1080 px display gives a width of 918 px; the height follows the content.
        dialog?.window?.setLayout((width * bias).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These casts expect the bundle built by newInstance; without those arguments they throw.
        mServersMap =
            arguments?.getSerializable(DEVICES) as HashMap<String, Pair<String, Int>>
        serverType = arguments?.getSerializable(SERVER_TYPE) as ServerType
        mPairedDevices = arguments?.getStringArrayList(PAIRED_DEVICES) as ArrayList<String>
        // The hosting parent fragment must implement OnFragmentInteractionListener, or this cast
        // throws ClassCastException.
        mListener = parentFragment as OnFragmentInteractionListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_devices, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must be set before any refreshList call, since both overloads cast
        // devices.adapter to AvailableServersAdapter.
        devices.adapter = AvailableServersAdapter(object : AvailableServersAdapter.ServerSelectedCallback {
            override fun onServerSelected(name: String) {
                mListener?.onFragmentInteraction(name, serverType)
            }
        }, serverType)
        devices.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        setupTitle()
        // Only one collection is shown: the map for AVAILABLE, the name list for PAIRED.
        when (serverType) {
            ServerType.AVAILABLE ->
                refreshList(mServersMap)
            ServerType.PAIRED ->
                refreshList(mPairedDevices)
        }
    }

    private fun setupTitle() {
        title.text =
            when (serverType) {
                ServerType.AVAILABLE -> getText(R.string.label_list_of_available_servers)
                ServerType.PAIRED -> getText(R.string.label_list_of_saved_servers)
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the listener makes later row selections do nothing through the safe call.
        mListener = null
    }

    fun refreshList(mapDevices: HashMap<String, Pair<String, Int>>) {
        (devices.adapter as AvailableServersAdapter).refreshList(mapDevices)
        // The empty view appears only when there is nothing to list.
        emptyView.visibility = if (mapDevices.isEmpty()) View.VISIBLE else View.GONE
    }

    fun refreshList(devicesList: List<String>) {
        (devices.adapter as AvailableServersAdapter).refreshList(devicesList)
        emptyView.visibility = if (devicesList.isEmpty()) View.VISIBLE else View.GONE
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(name: String, serverType: ServerType)
    }

    enum class ServerType {
        AVAILABLE, PAIRED
    }

    companion object {
        private const val DEVICES = "devices_bundle"
        private const val SERVER_TYPE = "server_type_bundle"
        private const val PAIRED_DEVICES = "paired_devices_bundle"

        /**
         * pairedDevices defaults to an empty list, so callers showing available servers can omit
         * it.
         */
        fun newInstance(
            devices: HashMap<String, Pair<String, Int>>, serverType: ServerType,
            pairedDevices: ArrayList<String> = ArrayList()
        ): DevicesDialogFragment {
            val args = Bundle()
            args.putSerializable(DEVICES, devices)
            args.putSerializable(SERVER_TYPE, serverType)
            args.putStringArrayList(PAIRED_DEVICES, pairedDevices)
            val fragment = DevicesDialogFragment()
            fragment.arguments = args
            return fragment
        }

        val TAG: String
            get() = ButtonsListFragment::class.java.simpleName
    }
}
