/*
 * Supplies a pager with one ButtonsListFragment per page index, keeping the page count between 1
 * and MAX_NUM_PAGES and resuming only the visible fragment.
 */
package com.jaltatia.vantageremote.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.jaltatia.vantageremote.view.ui.ButtonsListFragment

class PagesAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
{

    companion object {

        private const val NUM_PAGES_DEFAULT = 1
        private const val MAX_NUM_PAGES = 5
    }

    private var numberOfPages = NUM_PAGES_DEFAULT

    override fun getCount(): Int = numberOfPages

    override fun getItem(position: Int): Fragment
    {
        // Each page fragment is built from its index alone.
        return ButtonsListFragment.newInstance(position)
    }

    // Clamps the page count to 1..MAX_NUM_PAGES and refreshes only when it changes
    fun setPagesCount( buttonPages: Int)
    {

        // For example, 7 becomes 5, while 0 or a negative count becomes 1.
        val numberOfPages = if (buttonPages > MAX_NUM_PAGES) MAX_NUM_PAGES else if (buttonPages < 1) 1 else buttonPages
        if (numberOfPages != this.numberOfPages)
        {
            this.numberOfPages = numberOfPages
            notifyDataSetChanged()
        }
    }
}
