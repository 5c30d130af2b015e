/*
 * Extends Android's Observable, so registration and the observer list come from the framework, and
 * adds a notification that carries a session ID. It locks the same list the base class guards, so
 * registering or unregistering waits while a notification is running.
 */
package com.welnetro.doctor.storage;

import android.database.Observable;

/**
 * 消息变化的观察者集合：通知所有注册的 {@link OnMessageChange}。
 * registerObserver 对重复注册、unregisterObserver 对未注册的观察者会抛出 IllegalStateException，
 * 由 AbstractSQLManager 捕获。
 */
public class MessageObservable extends Observable<OnMessageChange> {

    /**
     * 通知所有观察者某个会话的消息发生了变化
     *
     * @param session 会话id
     */
    public void notifyChanged(String session) {
        synchronized (mObservers) {
            // 倒序遍历，观察者在回调中注销自己也不会跳过其他观察者
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged(session);
            }
        }
    }
}
