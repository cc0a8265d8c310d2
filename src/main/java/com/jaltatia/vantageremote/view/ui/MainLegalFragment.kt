/*
 * Shows a license text, read from an app asset, in a scrollable TextView built in code, with
 * accept and decline buttons below it. onCreate gets the view model shared with the activity and
 * subscribes to its text LiveData. onCreateView then binds the views, builds the text view and
 * passes the raw asset text to the view model. Whatever text the view model emits is shown through
 * the observer. Accept records acceptance and opens the connect screen, while decline asks for
 * confirmation before telling the view model.
 */
package com.jaltatia.vantageremote.view.ui

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import com.jaltatia.vantageremote.R
import com.jaltatia.vantageremote.utils.Screen
import com.jaltatia.vantageremote.utils.ScreenUtils
import com.jaltatia.vantageremote.viewModel.MainLegalViewModel
import com.google.android.material.button.MaterialButton

import java.io.IOException

/**
 * Fragment for displaying EULA (End User License Agreement).
 *
 * The user can accept or decline the agreement.
 */
class MainLegalFragment: Fragment() {

    /**
     * Asset name opened by getEulaText through the activity's AssetManager.
     */
    private val EULA_FILE_NAME = "EULA_JUNE_2020.htm"

    /**
     * Scoped to the hosting activity, so other fragments of that activity share this instance; it
     * is assigned in onCreate only when an activity is attached.
     */
    private lateinit var mainLegalViewModel: MainLegalViewModel

    @BindView(R.id.eula_container)
    lateinit var eulaContainerLinearLayout: LinearLayout

    @BindView(R.id.buttonContainer)
    lateinit var buttonContainer: LinearLayout

    @BindView(R.id.decline_legal)
    lateinit var declineLegalButton: MaterialButton

    @BindView(R.id.accept_legal)
    lateinit var acceptLegalButton: MaterialButton

    /**
     * Built in code by initEulaView rather than taken from the layout, so it stays null until
     * onCreateView runs; the observer's safe call drops text that arrives before then.
     */
    private var eulaTextView: TextView? = null

    private var unbinder: Unbinder? = null

    /**
     * Null emissions are ignored, so the view keeps its previous text.
     */
    private val eulaTextObserver = Observer<String> {
        if (it != null) {
            eulaTextView?.text = it
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            mainLegalViewModel  = ViewModelProviders.of(it).get(MainLegalViewModel::class.java)
        }
        // Must follow the view model assignment; reading the lateinit property earlier would
        // throw.
        registerObservers()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_legal_webview_layout,
            container, false)
        // Must come before initEulaView and the listeners, which use the bound properties.
        unbinder = ButterKnife.bind(this, view)
        initEulaView()
        acceptLegalButton.setOnClickListener {
            mainLegalViewModel.markEulaAccepted()
            // The screen only changes while the fragment is attached to an activity.
            activity?.supportFragmentManager?.let { it1 -> ScreenUtils.changeScreen(it1, Screen.CONNECT) }
        }
        declineLegalButton.setOnClickListener {
            showExitDialog()
        }
        return view
    }

    private fun initEulaView() {
        eulaTextView = TextView(activity)
        eulaTextView?.setBackgroundColor(Color.TRANSPARENT)
        val typedValue = TypedValue()
        // With resolveRefs true, the final color lands in typedValue.data, which the next line
        // applies.
        context?.theme?.resolveAttribute(R.attr.buttonLabelTextColor, typedValue, true)
        eulaTextView?.setTextColor(typedValue.data)
        // Makes links in the loaded text tappable.
        eulaTextView?.movementMethod = LinkMovementMethod.getInstance()
        // Padding values are raw pixels, not dp.
        eulaTextView?.setPadding(10, 0, 10, 0)

        val scrollView = ScrollView((activity))
        eulaTextView?.let { scrollView.addView(it) }
        eulaContainerLinearLayout.addView(scrollView)
        // When shouldDisplay is false the buttons are removed from layout, leaving the text
        // read-only.
        buttonContainer.visibility = if (mainLegalViewModel.shouldDisplay()) View.VISIBLE else View.GONE
        loadEula()
    }

    private fun loadEula() {
        // The asset is read on the calling thread, and the displayed text arrives later through
        // eulaTextObserver.
        mainLegalViewModel.launchEulaLoad(getEulaText())
    }

    private fun showExitDialog() {
        val builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
        builder.setTitle(R.string.logout)
        builder.setMessage(R.string.logout_msg)
        builder.setNegativeButton(R.string.cancel, null)
        // Only OK forwards the decline; Cancel has a null listener and just closes the dialog.
        builder.setPositiveButton(android.R.string.ok) { _: DialogInterface?, _: Int ->
            mainLegalViewModel.declineEulaEvent()
        }
        val dialog = builder.create()
        dialog.show()
    }

    private fun getEulaText(): String {
        val eulaTextSB = StringBuilder()
        try {
            // use closes the reader after readText, even if reading throws.
            eulaTextSB.append(activity?.assets?.open(EULA_FILE_NAME)?.bufferedReader().use { it?.readText() })
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return eulaTextSB.toString()
    }

    private fun registerObservers() {
        // Without a lifecycle owner, updates are delivered whatever the fragment's state.
        mainLegalViewModel.eulaUpdatedText.observeForever(eulaTextObserver)
    }
}
