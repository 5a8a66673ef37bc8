/*
 * Forwards lifecycle events from an observed owner to an AppOpenManager: only ON_START reaches it,
 * as a call to its onStart(), and when a call logger is supplied the call goes through only if the
 * logger approves "onStart".
 */
package com.quanovan.audiovideonoiseremover;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
    final AppOpenManager receiver;

    @Override
    public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The catch-all pass has no handler here, so it returns at once.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                this.receiver.onStart();
            }

        }
    }

    AppOpenManager_LifecycleAdapter(AppOpenManager InterstitialAd) {
        this.receiver = InterstitialAd;
    }
}
