/*
 * Connects Android lifecycle events to a BaseViewModel, calling its unSubscribeViewModel only when
 * the owner reaches ON_DESTROY and ignoring every other event.
 */
package com.jaltatia.vantageremote.viewModel;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class BaseViewModel_LifecycleAdapter implements GeneratedAdapter {
  final BaseViewModel mReceiver;

  BaseViewModel_LifecycleAdapter(BaseViewModel mReceiver) {
    this.mReceiver = mReceiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // The on-any pass has no handler here, so it returns before the event is checked.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_DESTROY) {
      // With no logger the call always runs; with one, approveCall decides whether it goes ahead.
      if (!hasLogger || logger.approveCall("unSubscribeViewModel", 1)) {
        mReceiver.unSubscribeViewModel();
      }
    }
  }
}
