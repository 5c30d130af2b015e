/*
 * Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk), which no registry serves: a small working
 * replacement. It logs an account in to the stand-in server (standin.ImService, on the backend
 * named by System property "doctor.server"), keeps a background thread that polls the server for
 * the account's messages and hands them to the OnChatReceiveListener on the main thread, and
 * reports the connection state. With no server (property unset, nothing listening) the state is
 * CONNECT_FAILED and the poller keeps retrying; nothing throws.
 */
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecsdk.im.MessageCodec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ECDevice {

    public enum ECConnectState {
        CONNECTING, CONNECT_FAILED, CONNECT_SUCCESS
    }

    public interface OnGetUserStateListener {
        /** On the main thread; userState is null when the error is not 200. */
        void onGetUserState(ECError error, ECUserState userState);
    }

    /** Hears the connection state of the logged-in account change (on the main thread). */
    public interface OnConnectStateListener {
        void onConnectState(ECConnectState state, ECError error);
    }

    /** How long the server may hold a poll open when it has nothing for us, in seconds. */
    static final int POLL_WAIT_SECONDS = 8;
    /** The least time between two polls that brought nothing, and the wait after a failure. */
    private static final long POLL_PAUSE_MILLIS = 1000;
    private static final long RETRY_MILLIS = 3000;

    private static final Object HANDLER_LOCK = new Object();
    private static Handler mainHandler;
    private static Session session;
    private static ExecutorService queryExecutor;

    /** The chat manager of the logged-in account, or null when nobody is logged in. */
    public static synchronized ECChatManager getECChatManager() {
        return session == null ? null : session.chatManager;
    }

    /** The connection state; CONNECT_FAILED when nobody is logged in. Never null. */
    public static synchronized ECConnectState getConnectState() {
        return session == null ? ECConnectState.CONNECT_FAILED : session.state;
    }

    /** The logged-in account, or null. */
    public static synchronized String getLoginAccount() {
        return session == null ? null : session.account;
    }

    /**
     * Logs account in (after logging out whoever was logged in) and starts receiving its
     * messages: each new one goes to receiver.OnReceivedMessage, and each change of the
     * connection state to stateListener. The state starts as CONNECTING.
     */
    public static synchronized void login(Context context, String account, String password,
            String subAccountSid, String subToken, OnChatReceiveListener receiver,
            OnConnectStateListener stateListener) {
        logout();
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        session = new Session(app, account, password, subAccountSid, subToken, receiver, stateListener);
        session.start();
    }

    /** Stops receiving and tells the server the account has gone offline. */
    public static synchronized void logout() {
        if (session == null) {
            return;
        }
        final Session old = session;
        session = null;
        old.stop();
        query(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("account", old.account);
                    ImHttp.post("/im/logout", body);
                } catch (Exception e) {
                    // the server forgets a silent account after a few seconds anyway
                }
            }
        });
    }

    /** Asks the server whether account (an "appid#" prefix is dropped) is online. */
    public static void getUserState(String account, final OnGetUserStateListener listener) {
        final String user = stripAppId(account);
        query(new Runnable() {
            @Override
            public void run() {
                ECError error;
                ECUserState state = null;
                try {
                    JSONObject answer = ImHttp.get("/im/state?account=" + ImHttp.encode(user), ImHttp.READ_TIMEOUT);
                    error = new ECError(answer.optInt("errorCode", ECError.BAD_ANSWER), answer.optString("errorMsg"));
                    if (error.errorCode == ECError.SUCCESS) {
                        state = new ECUserState(user, answer.optBoolean("online"));
                    }
                } catch (IOException e) {
                    error = new ECError(ECError.NETWORK_ERROR, e.toString());
                } catch (JSONException e) {
                    error = new ECError(ECError.BAD_ANSWER, e.toString());
                }
                final ECError e = error;
                final ECUserState s = state;
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetUserState(e, s);
                        }
                    }
                });
            }
        });
    }

    static String stripAppId(String account) {
        if (account == null) {
            return "";
        }
        int hash = account.lastIndexOf('#');
        return hash >= 0 ? account.substring(hash + 1) : account;
    }

    /** Posts r to the main thread. Takes only its own lock, so it may be called holding any other. */
    static void runOnMain(Runnable r) {
        mainHandler().post(r);
    }

    static void runOnMainDelayed(Runnable r, long delay) {
        mainHandler().postDelayed(r, delay);
    }

    static void cancelOnMain(Runnable r) {
        mainHandler().removeCallbacks(r);
    }

    private static Handler mainHandler() {
        synchronized (HANDLER_LOCK) {
            // made again when the main looper is a new one (Robolectric makes one per test)
            if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }
    }

    private static synchronized void query(Runnable r) {
        if (queryExecutor == null) {
            queryExecutor = Executors.newSingleThreadExecutor(daemon("ECDevice-query"));
        }
        queryExecutor.execute(r);
    }

    static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    /** One login: its account, its chat manager and its poller thread. */
    private static final class Session implements Runnable {
        final String account;
        final String password;
        final String subAccountSid;
        final String subToken;
        final OnChatReceiveListener receiver;
        final OnConnectStateListener stateListener;
        final ECChatManager chatManager;
        final Thread poller;
        volatile boolean active = true;
        volatile ECConnectState state = ECConnectState.CONNECTING;
        /** The sequence number of the last message taken; the server drops what is at or below it. */
        private long since;

        Session(Context context, String account, String password, String subAccountSid, String subToken,
                OnChatReceiveListener receiver, OnConnectStateListener stateListener) {
            this.account = account == null ? "" : account;
            this.password = password;
            this.subAccountSid = subAccountSid;
            this.subToken = subToken;
            this.receiver = receiver;
            this.stateListener = stateListener;
            this.chatManager = new ECChatManager(context, this.account);
            this.poller = new Thread(this, "ECDevice-poll-" + this.account);
            this.poller.setDaemon(true);
        }

        void start() {
            report(ECConnectState.CONNECTING, new ECError(ECError.SUCCESS));
            poller.start();
        }

        void stop() {
            active = false;
            poller.interrupt();
            chatManager.shutdown();
        }

        @Override
        public void run() {
            boolean loggedIn = false;
            while (active) {
                long started = System.currentTimeMillis();
                try {
                    if (!loggedIn) {
                        JSONObject body = new JSONObject();
                        body.put("account", account);
                        body.put("password", password);
                        body.put("subAccountSid", subAccountSid);
                        body.put("subToken", subToken);
                        JSONObject answer = ImHttp.post("/im/login", body);
                        int code = answer.optInt("errorCode", ECError.BAD_ANSWER);
                        if (code != ECError.SUCCESS) {
                            report(ECConnectState.CONNECT_FAILED, new ECError(code, answer.optString("errorMsg")));
                            Thread.sleep(RETRY_MILLIS);
                            continue;
                        }
                        loggedIn = true;
                        report(ECConnectState.CONNECT_SUCCESS, new ECError(ECError.SUCCESS));
                    }
                    JSONObject answer = ImHttp.get("/im/poll?account=" + ImHttp.encode(account) + "&since=" + since
                            + "&wait=" + POLL_WAIT_SECONDS, ImHttp.READ_TIMEOUT + POLL_WAIT_SECONDS * 1000);
                    int code = answer.optInt("errorCode", ECError.BAD_ANSWER);
                    if (code != ECError.SUCCESS) {
                        loggedIn = false;
                        report(ECConnectState.CONNECT_FAILED, new ECError(code, answer.optString("errorMsg")));
                        Thread.sleep(RETRY_MILLIS);
                        continue;
                    }
                    report(ECConnectState.CONNECT_SUCCESS, new ECError(ECError.SUCCESS));
                    JSONArray array = answer.optJSONArray("messages");
                    final List<ECMessage> received = new ArrayList<ECMessage>();
                    long last = since;
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (item != null) {
                            received.add(MessageCodec.fromJson(item, account));
                            last = Math.max(last, item.optLong("seq", last));
                        }
                    }
                    if (!active) {
                        break;
                    }
                    since = Math.max(last, answer.optLong("last", last));
                    if (!received.isEmpty()) {
                        deliver(received);
                    } else {
                        long left = POLL_PAUSE_MILLIS - (System.currentTimeMillis() - started);
                        if (left > 0) {
                            Thread.sleep(left);
                        }
                    }
                } catch (InterruptedException e) {
                    break;
                } catch (IOException e) {
                    loggedIn = false;
                    if (!active) {
                        break;
                    }
                    report(ECConnectState.CONNECT_FAILED, new ECError(ECError.NETWORK_ERROR, e.toString()));
                    try {
                        Thread.sleep(RETRY_MILLIS);
                    } catch (InterruptedException ie) {
                        break;
                    }
                } catch (JSONException e) {
                    loggedIn = false;
                    report(ECConnectState.CONNECT_FAILED, new ECError(ECError.BAD_ANSWER, e.toString()));
                    try {
                        Thread.sleep(RETRY_MILLIS);
                    } catch (InterruptedException ie) {
                        break;
                    }
                }
            }
        }

        /** One main-thread call per message, in order. */
        private void deliver(List<ECMessage> received) {
            for (final ECMessage msg : received) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (active && receiver != null) {
                            receiver.OnReceivedMessage(msg);
                        }
                    }
                });
            }
        }

        /** Records the state and, when it changed, tells the listener on the main thread. */
        private void report(final ECConnectState newState, final ECError error) {
            boolean changed;
            synchronized (this) {
                changed = state != newState || newState == ECConnectState.CONNECTING;
                state = newState;
            }
            if (changed && active) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (active && stateListener != null) {
                            stateListener.onConnectState(newState, error);
                        }
                    }
                });
            }
        }
    }
}
