/*
 * Writes the fragment's pager and dot-indicator views into its fields when constructed, and clears
 * them again on unbind().
 */
package com.jaltatia.vantageremote.view.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.jaltatia.vantageremote.R;
import com.jaltatia.vantageremote.view.custom.CustomViewPager;

/**
 * Binds the pager and its page dots; construction throws if either ID is missing or the view has
 * another type.
 */
public final class ButtonsMainFragment_ViewBinding implements Unbinder {
  private ButtonsMainFragment target;

  public ButtonsMainFragment_ViewBinding(ButtonsMainFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", CustomViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.pagerDots, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    ButtonsMainFragment target = this.target;
    // A second unbind() throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling both fields drops the fragment's references to these views, so the fragment must not
    // use them after unbinding.
    target.viewPager = null;
    target.tabLayout = null;
  }
}
