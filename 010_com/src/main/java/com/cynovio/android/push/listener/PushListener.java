package com.cynovio.android.push.listener;

/**
 * A listener that the app sets for one kind of push event.
 */
public interface PushListener {

    /**
     * The kinds of events: an action button tapped, a notification tapped.
     */
    enum Type {
        RECEIVE_ACTION,
        CLICK_NOTIFICATION
    }
}
