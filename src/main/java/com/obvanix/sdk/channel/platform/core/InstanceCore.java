/*
 * Keeps the game's pay channel in a static field. It is null until setChannelAccessible is called,
 * and a later call replaces the earlier channel.
 */
package com.obvanix.sdk.channel.platform.core;

/**
 * Holds the pay channel that the game hands in.
 */
public class InstanceCore {
    private static ChannelAccessible channelAccessible;

    public static ChannelAccessible getChannelAccessible() {
        return channelAccessible;
    }

    public static void setChannelAccessible(ChannelAccessible channel) {
        channelAccessible = channel;
    }
}
