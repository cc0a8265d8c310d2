/*
 * Binds a MainLegalFragment to its layout by storing the eula_container, the accept and decline
 * buttons and the buttonContainer in the fragment's fields; no listeners are attached, and unbind
 * nulls all four.
 */
package com.jaltatia.vantageremote.view.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltatia.vantageremote.R;
import com.google.android.material.button.MaterialButton;

public final class MainLegalFragment_ViewBinding implements Unbinder {
  private MainLegalFragment target;

  public MainLegalFragment_ViewBinding(MainLegalFragment target, View source) {
    this.target = target;

    target.eulaContainerLinearLayout = Utils.findRequiredViewAsType(source, R.id.eula_container, "field 'eulaContainerLinearLayout'", LinearLayout.class);
    // Both buttons must be MaterialButton instances and both containers LinearLayouts, or the
    // lookup throws IllegalStateException naming the field.
    target.acceptLegalButton = Utils.findRequiredViewAsType(source, R.id.accept_legal, "field 'acceptLegalButton'", MaterialButton.class);
    target.declineLegalButton = Utils.findRequiredViewAsType(source, R.id.decline_legal, "field 'declineLegalButton'", MaterialButton.class);
    target.buttonContainer = Utils.findRequiredViewAsType(source, R.id.buttonContainer, "field 'buttonContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MainLegalFragment target = this.target;
    // Clearing target before the field resets makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.eulaContainerLinearLayout = null;
    target.acceptLegalButton = null;
    target.declineLegalButton = null;
    target.buttonContainer = null;
  }
}
