/*
 * Binds an EnhancedCallForwardingDialog to its layout: six text inputs and six switches are stored
 * on the dialog, and the ok and cancel views get debounced listeners that call onOkClicked and
 * onCancelClicked. The inputs and switches pair up by id prefix, uncond, busy and no_answ, each in
 * an inter and an exter form. unbind clears all twelve fields and detaches both listeners, and can
 * run only once.
 */
package com.jaltatia.vantageremote.view.ui;

import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatia.vantageremote.R;
import com.google.android.material.textfield.TextInputEditText;

public final class EnhancedCallForwardingDialog_ViewBinding implements Unbinder {
  private EnhancedCallForwardingDialog target;

  /**
   * view7f090158 and view7f090072 keep the ok and cancel views so unbind can remove their
   * listeners; the dialog itself holds no field for them.
   */
  private View view7f090158;

  private View view7f090072;

  public EnhancedCallForwardingDialog_ViewBinding(final EnhancedCallForwardingDialog target,
      View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if its id is absent or the view's type does not
    // match, so the layout must contain all twelve of these views.
    target.uncInterET = Utils.findRequiredViewAsType(source, R.id.uncond_inter_et, "field 'uncInterET'", TextInputEditText.class);
    target.uncExterET = Utils.findRequiredViewAsType(source, R.id.uncond_exter_et, "field 'uncExterET'", TextInputEditText.class);
    target.busyInterET = Utils.findRequiredViewAsType(source, R.id.busy_inter_et, "field 'busyInterET'", TextInputEditText.class);
    target.busyExterET = Utils.findRequiredViewAsType(source, R.id.busy_exter_et, "field 'busyExterET'", TextInputEditText.class);
    target.noAnswInterET = Utils.findRequiredViewAsType(source, R.id.no_answ_inter_et, "field 'noAnswInterET'", TextInputEditText.class);
    target.noAnswExterET = Utils.findRequiredViewAsType(source, R.id.no_answ_exter_et, "field 'noAnswExterET'", TextInputEditText.class);
    target.uncInterSwitch = Utils.findRequiredViewAsType(source, R.id.uncond_inter_switch, "field 'uncInterSwitch'", Switch.class);
    target.uncExterSwitch = Utils.findRequiredViewAsType(source, R.id.uncond_exter_switch, "field 'uncExterSwitch'", Switch.class);
    target.busyInterSwitch = Utils.findRequiredViewAsType(source, R.id.busy_inter_switch, "field 'busyInterSwitch'", Switch.class);
    target.busyExterSwitch = Utils.findRequiredViewAsType(source, R.id.busy_exter_switch, "field 'busyExterSwitch'", Switch.class);
    target.noAnswInterSwitch = Utils.findRequiredViewAsType(source, R.id.no_answ_inter_switch, "field 'noAnswInterSwitch'", Switch.class);
    target.noAnswExterSwitch = Utils.findRequiredViewAsType(source, R.id.no_answ_exter_switch, "field 'noAnswExterSwitch'", Switch.class);
    View view;
    // ok and cancel are found as plain Views since only their clicks are used, not a typed field.
    view = Utils.findRequiredView(source, R.id.ok, "method 'onOkClicked'");
    view7f090158 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
    view7f090072 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    EnhancedCallForwardingDialog target = this.target;
    // A second call throws here because target was set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uncInterET = null;
    target.uncExterET = null;
    target.busyInterET = null;
    target.busyExterET = null;
    target.noAnswInterET = null;
    target.noAnswExterET = null;
    target.uncInterSwitch = null;
    target.uncExterSwitch = null;
    target.busyInterSwitch = null;
    target.busyExterSwitch = null;
    target.noAnswInterSwitch = null;
    target.noAnswExterSwitch = null;

    // Detaching the listeners releases the dialog reference each anonymous listener captured.
    view7f090158.setOnClickListener(null);
    view7f090158 = null;
    view7f090072.setOnClickListener(null);
    view7f090072 = null;
  }
}
