/*
 * Binds a RememberDialogFragment to its layout by storing three TextViews, rememberIpAddress,
 * oneTimeUse and cancelAction, on the fragment; unbind nulls them and a second unbind throws.
 */
package com.jaltatia.vantageremote.view.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltatia.vantageremote.R;

public final class RememberDialogFragment_ViewBinding implements Unbinder {
  private RememberDialogFragment target;

  public RememberDialogFragment_ViewBinding(RememberDialogFragment target, View source) {
    this.target = target;

    // Each id must exist in the layout and resolve to a TextView, otherwise the lookup throws
    // IllegalStateException with the field name in its message.
    target.rememberIpAddressTextView = Utils.findRequiredViewAsType(source, R.id.rememberIpAddress, "field 'rememberIpAddressTextView'", TextView.class);
    target.oneTimeUseTextView = Utils.findRequiredViewAsType(source, R.id.oneTimeUse, "field 'oneTimeUseTextView'", TextView.class);
    target.cancelAction = Utils.findRequiredViewAsType(source, R.id.cancelAction, "field 'cancelAction'", TextView.class);
  }

  @Override
  public void unbind() {
    RememberDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rememberIpAddressTextView = null;
    target.oneTimeUseTextView = null;
    target.cancelAction = null;
  }
}
