package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in: Unity's player (com.unity3d.player.UnityPlayer), the host of a Unity game. It keeps the
 * game's activity and, in place of the game's scripts, each message sent to them, for a run to read.
 */
public class UnityPlayer {

    /** The game's activity (set when a {@link UnityPlayerActivity} is created). */
    public static Activity currentActivity;

    private static final List<Message> sentMessages = new CopyOnWriteArrayList<>();

    /** A message to a method of a game object of the game. */
    public static final class Message {
        public final String gameObject;
        public final String methodName;
        public final String message;

        Message(String gameObject, String methodName, String message) {
            this.gameObject = gameObject;
            this.methodName = methodName;
            this.message = message;
        }
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        sentMessages.add(new Message(gameObject, methodName, message));
    }

    /** The messages sent so far, oldest first. */
    public static List<Message> getSentMessages() {
        return sentMessages;
    }
}
