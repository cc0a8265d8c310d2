/*
 * Shows the ringback numbers passed in through newInstance as a list inside a dialog sized to 85%
 * of the screen width. When the list is empty, an empty-state view is shown instead. Deletions
 * made in the adapter are passed up through OnFragmentInteractionListener to the parent fragment,
 * which can then push a changed list back through refreshList. The dialog must be shown as a child
 * of a fragment that implements the listener, and refreshList works only once the view exists.
 */
package com.jaltatia.vantageremote.view.ui

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaltatia.vantageremote.R
import com.jaltatia.vantageremote.view.adapter.RingBackDevicesAdapter

class RingbackDialogFragment : DialogFragment() {

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(extension: String)        // Executed when user delete ringback number
    }

    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Holds the list the adapter shows; refreshList replaces it, and checkList reads it to choose
     * between the list and the empty view.
     */
    private var ringbackList: MutableList<String> = mutableListOf()

    override fun onStart() {
        super.onStart()
        val size = Point()
        dialog?.window?.windowManager?.defaultDisplay?.getSize(size)
        // Width is 85% of the display width, for example 1080 px gives 918 px; the height wraps
        // the content.
        dialog?.window?.setLayout((size.x * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the list that newInstance stored under RINGBACK_LIST; if there are no arguments or
        // no list, the non-null assertion throws.
        ringbackList = (arguments?.getSerializable(RINGBACK_LIST) as ArrayList<String>?)!!
        // The cast throws unless the parent fragment exists and implements
        // OnFragmentInteractionListener.
        mListener = parentFragment as OnFragmentInteractionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ringback_devices, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.ringbackRecyclerView).adapter =
            RingBackDevicesAdapter(
                object : RingBackDevicesAdapter.RingbackDeleted {
                    override fun onRingBackDeleted(extension: String) {
                        // The safe call makes deletions after onDestroy reach nobody.
                        mListener?.onFragmentInteraction(extension)
                    }
                },
                ringbackList
            )
        requireView().findViewById<RecyclerView>(R.id.ringbackRecyclerView).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        setupTitle()
        checkList()

        requireView().findViewById<ImageView>(R.id.closeButton).setOnClickListener {
            dismiss()
        }
    }

    private fun setupTitle() {
        requireView().findViewById<TextView>(R.id.title).text = getString(R.string.ringback_devices)
    }

    private fun checkList() {
        // Shows the empty view when there are no numbers, otherwise the RecyclerView; neither view
        // is hidden here.
        if (ringbackList.isEmpty()) requireView().findViewById<TextView>(R.id.emptyView).visibility = View.VISIBLE
        else requireView().findViewById<RecyclerView>(R.id.ringbackRecyclerView).visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        mListener = null
    }

    /**
     * Calls requireView, so calling this before onViewCreated or after the view is destroyed
     * throws.
     */
    fun refreshList(newList: MutableList<String>) {
        ringbackList = newList
        (requireView().findViewById<RecyclerView>(R.id.ringbackRecyclerView).adapter as RingBackDevicesAdapter).refreshList(ringbackList)

        checkList()
    }

    companion object {
        private const val RINGBACK_LIST = "RINGBACK_LIST"

        val TAG: String = RingbackDialogFragment::class.java.simpleName

        /**
         * The list goes into the arguments bundle, so onCreate can read it again when the fragment
         * is recreated.
         */
        fun newInstance(ringbackList: ArrayList<String>) = RingbackDialogFragment().apply {
            arguments = Bundle().apply {
                putStringArrayList(RINGBACK_LIST, ringbackList)
            }
        }
    }
}
