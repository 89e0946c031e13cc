package com.norrara.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Handler on the main looper for notices the SDK shows from background threads; message 0 tells
 * the player that the SDK runs in test mode.
 */
public class UiThreadHandler extends Handler {
    private final Context context;

    public UiThreadHandler(Context context) {
        // The main looper runs handleMessage on the UI thread, where the Toast is made, whichever
        // thread sent the message.
        super(Looper.getMainLooper());
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message is ignored.
        if (msg.what == 0) {
            Toast.makeText(context, "Norrara SDK is running in test mode", Toast.LENGTH_LONG).show();
        }
    }
}
