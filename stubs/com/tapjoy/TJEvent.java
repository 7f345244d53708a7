// Stand-in for a Tapjoy event (content placement): send reports whether content is available,
// showContent reports it shown, close reports it gone.
package com.tapjoy;

import android.content.Context;

public class TJEvent {
    /** Whether the offer service has content for an event; it has none unless told. */
    public static boolean contentAvailable;

    private final TJEventCallback callback;

    public TJEvent(Context context, String name, String value, TJEventCallback callback) {
        this.callback = callback;
    }

    public void enableAutoPresent(boolean autoPresent) {
    }

    public void send() {
        callback.sendEventCompleted(this, contentAvailable);
    }

    public void showContent() {
        callback.contentDidShow(this);
    }

    /** The user closes the content. */
    public void close() {
        callback.contentDidDisappear(this);
    }
}
