/*
 * Static wrappers over the default EventBus instance. Registration checks isRegistered first, so
 * registering the same subscriber again is skipped instead of throwing EventBus's
 * duplicate-registration exception.
 */
package com.elsalia.android.fenzi_core;

import org.greenrobot.eventbus.EventBus;

public class EventBusManager {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void postSticky(Object event) {
        EventBus.getDefault().postSticky(event);
    }
}
