package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player, the host that loads the SDK in a Unity game: it only records each
 * message it is sent, as {game object, method, message}.
 */
public class UnityPlayer {
    public static final List<String[]> sentMessages = new ArrayList<>();

    /**
     * Unlike Unity, no game object's method is ever called here; the message is only appended to
     * sentMessages.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[]{gameObject, method, message});
    }
}
