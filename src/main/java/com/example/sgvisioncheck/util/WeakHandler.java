/*
 * A Handler that forwards each message to an IWeakHandler held only through a WeakReference, so
 * queued messages do not keep the receiver reachable; once it is collected, messages are dropped
 * and postRunnale stops posting.
 */
package com.example.sgvisioncheck.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    private WeakReference<IWeakHandler> weakReference;

    public WeakHandler(IWeakHandler weakHandler) {
        weakReference = new WeakReference<IWeakHandler>(weakHandler);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        IWeakHandler weak = weakReference.get();
        if (weak != null) {
            weak.handleMessage(msg);
        }
    }

    /**
     * Posts only while the receiver is still reachable; a runnable already queued still runs after
     * the receiver is collected.
     */
    public void postRunnale(Runnable runnale) {
        if (weakReference == null) {
            return;
        }
        IWeakHandler weak = weakReference.get();
        if (weak == null) {
            return;

        }
        this.post(runnale);
    }


    public interface IWeakHandler {
        void handleMessage(Message msg);
    }


}
