/*
 * Holds the process's one Application object in a static field, so other code can reach a Context
 * through getInstance(). onCreate then sets up the image loader and the copywriting manager, and
 * gives the network-state receiver a main-thread Handler. That Handler turns a disconnect message
 * into a toast.
 */
package com.welnetro.doctor;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welnetro.doctor.common.receiver.NetWorkStateBroadcastReceiver;
import com.welnetro.doctor.common.utils.CopywritingManager;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.ui.registered.config.ImageLoaderConfig;

/**
 * The application: the app-wide Context behind getInstance(), and the set-up that runs once per
 * process (image loader, copywriting, network state messages).
 */
public class ECApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance() returns null to anything that calls it before the
     * Application is created.
     */
    private static ECApplication instance;

    /** How many pictures the picker may still take; set by the screens that open it. */
    public static int num;

    public static ECApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the set-up calls below, so anything they reach that uses getInstance()
        // already gets this object.
        instance = this;
        ImageLoaderConfig.init(this);
        CopywritingManager.getInstance().initContext(this);
        CopywritingManager.getInstance().loadCopywriting();
        // The Handler is bound to the main Looper, so the toast is shown on the UI thread
        // whichever thread sends the message.
        NetWorkStateBroadcastReceiver.setHander(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Every other message code is ignored.
                if (msg.what == NetWorkStateBroadcastReceiver.NET_DISCONNECTED) {
                    ToastUtil.showMessage(getString(R.string.net_not_available));
                }
            }
        });
    }
}
