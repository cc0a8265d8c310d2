/*
 * Binds an IPOCallForwardingDialog to its layout: it stores the header, the extension input and
 * three buttons on the dialog, and routes clicks on the send and cancel buttons to onOkClicked and
 * onCancelClicked through debounced listeners. The two clicked views are also kept here so unbind
 * can detach their listeners after clearing the dialog's fields.
 */
package com.jaltatia.vantageremote.view.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatia.vantageremote.R;
import com.google.android.material.textfield.TextInputEditText;

public final class IPOCallForwardingDialog_ViewBinding implements Unbinder {
  private IPOCallForwardingDialog target;

  private View view7f09019a;

  private View view7f090074;

  public IPOCallForwardingDialog_ViewBinding(final IPOCallForwardingDialog target, View source) {
    this.target = target;

    target.extensionTitle = Utils.findRequiredViewAsType(source, R.id.extensionHeader, "field 'extensionTitle'", AppCompatTextView.class);
    target.extensionEditText = Utils.findRequiredViewAsType(source, R.id.extension, "field 'extensionEditText'", TextInputEditText.class);
    View view;
    // sendButtonRequest is both a field and a click target, so it is found once as a View and then
    // cast to AppCompatButton; a wrong type throws IllegalStateException.
    view = Utils.findRequiredView(source, R.id.sendButtonRequest, "field 'sendButtonRequestTextView' and method 'onOkClicked'");
    target.sendButtonRequestTextView = Utils.castView(view, R.id.sendButtonRequest, "field 'sendButtonRequestTextView'", AppCompatButton.class);
    view7f09019a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelRequest, "field 'cancelButtonRequestTextView' and method 'onCancelClicked'");
    target.cancelButtonRequestTextView = Utils.castView(view, R.id.cancelRequest, "field 'cancelButtonRequestTextView'", AppCompatButton.class);
    view7f090074 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    // deactivateRequest is stored as a field only; this binding attaches no listener to it.
    target.deactivateRequest = Utils.findRequiredViewAsType(source, R.id.deactivateRequest, "field 'deactivateRequest'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    IPOCallForwardingDialog target = this.target;
    // Because target is cleared just after this check, a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.extensionTitle = null;
    target.extensionEditText = null;
    target.sendButtonRequestTextView = null;
    target.cancelButtonRequestTextView = null;
    target.deactivateRequest = null;

    // Removing the listeners drops the references they hold to the dialog.
    view7f09019a.setOnClickListener(null);
    view7f09019a = null;
    view7f090074.setOnClickListener(null);
    view7f090074 = null;
  }
}
