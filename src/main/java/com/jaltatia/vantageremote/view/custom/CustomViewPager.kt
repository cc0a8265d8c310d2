/*
 * A ViewPager whose swiping can be switched on or off, while setting currentItem from code still
 * moves it.
 */
package com.jaltatia.vantageremote.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CustomViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    /**
     * Starts as false, so swiping stays off until setPagingEnabled(true) is called.
     */
    private var scrollable: Boolean = false

    /**
     * Returning false in both touch methods makes the pager ignore swipes.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (scrollable) super.onTouchEvent(event) else false
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (scrollable) super.onInterceptTouchEvent(event) else false
    }

    fun setPagingEnabled(enabled: Boolean) {
        this.scrollable = enabled
    }
}
