package com.solrorex.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Parcelable callback passed to DownloadService as extra "receiverTag"; results are forwarded to
 * the registered Receiver on the handler's thread.
 */
public class DownloadResultReciver extends ResultReceiver {
    private Receiver receiver;

    public DownloadResultReciver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Results that arrive before setReceiver, or after the receiver is set back to null, are
        // dropped.
        if (receiver != null) {
            receiver.onReceiveResult(resultCode, resultData);
        }
    }

    /**
     * Called on the thread of the Handler given to the constructor, or on the sending thread when
     * that Handler is null.
     */
    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }
}
