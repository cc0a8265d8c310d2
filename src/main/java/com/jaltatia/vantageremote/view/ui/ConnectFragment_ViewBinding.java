/*
 * Wires a ConnectFragment to its inflated layout: it stores five views in the fragment's fields
 * and attaches seven debounced click listeners that call the fragment's handler methods. Each
 * clicked view is also kept in a private field of this binding so unbind can detach its listener.
 * The constructor runs with the layout root; unbind may run once afterward and clears both the
 * fragment fields and the listeners.
 */
package com.jaltatia.vantageremote.view.ui;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltatia.vantageremote.R;
import com.google.android.material.textfield.TextInputEditText;

public final class ConnectFragment_ViewBinding implements Unbinder {
  private ConnectFragment target;

  /**
   * These seven fields hold the clicked views only so unbind can remove their listeners later.
   */
  private View view7f09008e;

  private View view7f090091;

  private View view7f090090;

  private View view7f09008b;

  private View view7f090161;

  private View view7f0900f8;

  private View view7f090092;

  /**
   * target is final because each anonymous listener below captures it and calls back into the
   * fragment.
   */
  public ConnectFragment_ViewBinding(final ConnectFragment target, View source) {
    this.target = target;

    target.ipAddressTextInputEditText = Utils.findRequiredViewAsType(source, R.id.ipdAddr, "field 'ipAddressTextInputEditText'", TextInputEditText.class);
    View view;
    // connectButton is both a field and a click target, so it is found once as a plain View and
    // then cast; castView throws IllegalStateException naming the field if the view is not a
    // Button.
    view = Utils.findRequiredView(source, R.id.connectButton, "field 'connectButton' and method 'connectClicked'");
    target.connectButton = Utils.castView(view, R.id.connectButton, "field 'connectButton'", Button.class);
    view7f09008e = view;
    // DebouncingOnClickListener drops further clicks until the main thread re-enables clicking, so
    // a quick double tap reaches connectClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.connectClicked();
      }
    });
    target.digitCodeTextView = Utils.findRequiredViewAsType(source, R.id.digitCode, "field 'digitCodeTextView'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.connectThisButton, "field 'connectThisButton' and method 'connectToThisDevice'");
    target.connectThisButton = Utils.castView(view, R.id.connectThisButton, "field 'connectThisButton'", Button.class);
    view7f090091 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.connectToThisDevice();
      }
    });
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rlContent'", RelativeLayout.class);
    // This view is needed only for its click handler, so it is not stored on the fragment.
    view = Utils.findRequiredView(source, R.id.connectNearbyButton, "method 'nearbyDevicesClicked'");
    view7f090090 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nearbyDevicesClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_app_button, "method 'closeAppClicked'");
    view7f09008b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeAppClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.pairedDevicesButton, "method 'alreadyPairedDevices'");
    view7f090161 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.alreadyPairedDevices();
      }
    });
    view = Utils.findRequiredView(source, R.id.ipAddressInfo, "method 'addressInfoClicked'");
    view7f0900f8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addressInfoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.connectToNearbyDescription, "method 'connectToNearbyClicked'");
    view7f090092 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.connectToNearbyClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ConnectFragment target = this.target;
    // Clearing target first means a second unbind call hits this check and throws instead of
    // running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ipAddressTextInputEditText = null;
    target.connectButton = null;
    target.digitCodeTextView = null;
    target.connectThisButton = null;
    target.rlContent = null;

    // Removing the listeners drops the views' references to the anonymous listeners and, through
    // them, to the fragment.
    view7f09008e.setOnClickListener(null);
    view7f09008e = null;
    view7f090091.setOnClickListener(null);
    view7f090091 = null;
    view7f090090.setOnClickListener(null);
    view7f090090 = null;
    view7f09008b.setOnClickListener(null);
    view7f09008b = null;
    view7f090161.setOnClickListener(null);
    view7f090161 = null;
    view7f0900f8.setOnClickListener(null);
    view7f0900f8 = null;
    view7f090092.setOnClickListener(null);
    view7f090092 = null;
  }
}
