package com.jaltatia.vantageremote.view.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltatia.vantageremote.R;

/**
 * Binds the recycler view of the edit screen; construction throws if the ID is missing or the view
 * has another type.
 */
public final class EditLayoutFragment_ViewBinding implements Unbinder {
  private EditLayoutFragment target;

  public EditLayoutFragment_ViewBinding(EditLayoutFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.featureButtons, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EditLayoutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
