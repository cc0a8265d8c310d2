/*
 * Binds an ExtensionEditDialogFragment to its layout by storing the header text, the extension
 * input and the send and cancel buttons in the fragment's fields; no click listeners are attached
 * here, and unbind nulls the four fields.
 */
package com.jaltatia.vantageremote.view.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltatia.vantageremote.R;
import com.google.android.material.textfield.TextInputEditText;

public final class ExtensionEditDialogFragment_ViewBinding implements Unbinder {
  private ExtensionEditDialogFragment target;

  public ExtensionEditDialogFragment_ViewBinding(ExtensionEditDialogFragment target, View source) {
    this.target = target;

    target.extensionTitle = Utils.findRequiredViewAsType(source, R.id.extensionHeader, "field 'extensionTitle'", AppCompatTextView.class);
    target.extensionEditText = Utils.findRequiredViewAsType(source, R.id.extension, "field 'extensionEditText'", TextInputEditText.class);
    // The send and cancel fields are typed AppCompatButton, so the sendButtonRequest and
    // cancelRequest views must be AppCompatButtons or the lookup throws IllegalStateException.
    target.sendButtonRequestTextView = Utils.findRequiredViewAsType(source, R.id.sendButtonRequest, "field 'sendButtonRequestTextView'", AppCompatButton.class);
    target.cancelButtonRequestTextView = Utils.findRequiredViewAsType(source, R.id.cancelRequest, "field 'cancelButtonRequestTextView'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    ExtensionEditDialogFragment target = this.target;
    // target is nulled right after the check so repeating unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.extensionTitle = null;
    target.extensionEditText = null;
    target.sendButtonRequestTextView = null;
    target.cancelButtonRequestTextView = null;
  }
}
