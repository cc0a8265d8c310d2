/*
 * Shows feature buttons across the pages of a pager with tab dots, sizing it from the
 * activity-scoped FeatureButtonsViewModel. onCreateView binds the views and attaches the
 * PagesAdapter. onActivityCreated then gets the view model, registers the buttons observer and
 * handlers, and starts the button fetch. Each time the button list changes, the observer
 * recomputes the page count and moves to the page the view model names. On every resume, the user
 * is loaded after a one-second delay.
 */
package com.jaltatia.vantageremote.view.ui

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import com.jaltatia.vantageremote.R
import com.jaltatia.vantageremote.constants.VisiblePage
import com.jaltatia.vantageremote.model.FeatureButton
import com.jaltatia.vantageremote.view.adapter.PagesAdapter
import com.jaltatia.vantageremote.view.custom.CustomViewPager
import com.jaltatia.vantageremote.viewModel.FeatureButtonsViewModel
import com.google.android.material.tabs.TabLayout

import timber.log.Timber

class ButtonsMainFragment : Fragment() {

    @BindView(R.id.pager)
    lateinit var viewPager: CustomViewPager

    @BindView(R.id.pagerDots)
    lateinit var tabLayout: TabLayout

    private lateinit var pagesAdapter: PagesAdapter
    private lateinit var featureButtonsViewModel: FeatureButtonsViewModel
    private lateinit var unbinder: Unbinder

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity
        // The view model belongs to the activity, so other fragments of the same activity share
        // it. Without an activity, this throws.
        val viewModel = if (activity == null) null else ViewModelProviders.of(activity).get(FeatureButtonsViewModel::class.java)
        if (viewModel == null) {
            throw Exception("Invalid Activity")
        } else {
            featureButtonsViewModel = viewModel
            // The observer is registered before the fetch is requested, so the fetched list
            // reaches it.
            registerObservers()
            registerHandlers()
            fetchAvailableButtons()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_pager, container, false)
        // Binding must come first, because viewPager and tabLayout are only set once ButterKnife
        // binds them.
        unbinder = ButterKnife.bind(this, rootView)
        pagesAdapter = PagesAdapter(childFragmentManager)
        viewPager.adapter = pagesAdapter
        // With autoRefresh true, the dots follow later page count changes made through
        // setPagesCount.
        tabLayout.setupWithViewPager(viewPager, true)
        return rootView
    }

    /**
     * Swiping is enabled only for ALL. Any other value pins the user to the chosen page. Each jump
     * happens only when that page exists: with 3 pages, FOURTH leaves currentItem unchanged.
     */
    private fun setPage(it: String) {
        val visiblePage = VisiblePage.getEnumFromString(it)
        val count = viewPager.adapter!!.count
        enableScroll(visiblePage === VisiblePage.ALL)
        when (visiblePage) {
            VisiblePage.FIRST -> if (count >= 1) {
                viewPager.currentItem = 0
            }
            VisiblePage.SECOND -> if (count >= 2) {
                viewPager.currentItem = 1
            }
            VisiblePage.THIRD -> if (count >= 3) {
                viewPager.currentItem = 2
            }
            VisiblePage.FOURTH -> if (count >= 4) {
                viewPager.currentItem = 3
            }
            VisiblePage.FIFTH -> if (count >= 5) {
                viewPager.currentItem = 4
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The no-argument Handler posts to the current thread's looper, so loadUser runs there one
        // second (1000 ms) after each resume.
        val handler = Handler()
        handler.postDelayed({ loadUser() }, 1000)
    }

    override fun onDestroyView() {
        // The observer updates these views, so it goes with them; onActivityCreated adds it again
        // for a new view.
        unregisterObservers()
        unbinder.unbind()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing an observer that is not registered does nothing in LiveData, so repeating this
        // after onDestroyView is harmless.
        unregisterObservers()
    }

    private fun fetchAvailableButtons() {
        featureButtonsViewModel.fetchAvailableButtons()
    }

    private fun loadUser() {
        featureButtonsViewModel.loadUser()
    }

    private fun registerObservers() {
        // observeForever ignores the lifecycle, so the observer must be removed in onDestroyView.
        // Otherwise the activity-scoped view model keeps calling into views that are gone.
        featureButtonsViewModel.featureButtons.observeForever(buttonsObserver)
    }

    private fun registerHandlers() {
        featureButtonsViewModel.registerHandlers()
    }

    private fun unregisterObservers() {
        // featureButtonsViewModel is set only in onActivityCreated, and reading the lateinit field
        // before that would throw.
        if (::featureButtonsViewModel.isInitialized) {
            featureButtonsViewModel.featureButtons.removeObserver(buttonsObserver)
        }
    }

    private fun enableScroll(scrollable: Boolean) {
        viewPager.setPagingEnabled(scrollable)
    }

    private val buttonsObserver = Observer<List<FeatureButton>> { buttons ->
        if (buttons != null) {
            val itemsPerPage = featureButtonsViewModel.getNumberOfItemsPerPage(context)
            val buttonsSize = buttons.size
            // This is ceiling division. With 4 items per page, 10 buttons give 10 / 4 + 1 = 3
            // pages, 8 give exactly 2, and an empty list gives 0 pages.
            val numOfPages = if (buttonsSize % itemsPerPage == 0) {
                buttonsSize / itemsPerPage
            } else {
                buttonsSize / itemsPerPage + 1
            }
            Timber.d("numberOfItemsPerPage : $itemsPerPage buttonsSize : $buttonsSize pagesCount : $numOfPages")
            pagesAdapter.setPagesCount(numOfPages)
            // The page is chosen after the count is updated, so setPage checks against the new
            // number of pages.
            setPage(featureButtonsViewModel.visiblePage)
        }
    }

    /**
     * TAG is the class's simple name, "ButtonsMainFragment".
     */
    companion object {
        val TAG: String
            get() = ButtonsMainFragment::class.java.simpleName
    }
}
