/*
 * Looks up the two views a ButtonsListFragment uses, the featureButtons list and the emptyText
 * view, from an inflated layout and stores them in the fragment's fields; unbind later nulls those
 * fields and can run only once.
 */
package com.jaltatia.vantageremote.view.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltatia.vantageremote.R;

public final class ButtonsListFragment_ViewBinding implements Unbinder {
  private ButtonsListFragment target;

  public ButtonsListFragment_ViewBinding(ButtonsListFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException if the id is missing or the view has the
    // wrong type, so a layout without featureButtons fails here rather than later.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.featureButtons, "field 'recyclerView'", RecyclerView.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'emptyTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ButtonsListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.emptyTextView = null;
  }
}
