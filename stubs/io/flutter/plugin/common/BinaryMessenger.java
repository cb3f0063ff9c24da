// Stand-in for Flutter's engine: channels meet in memory, with no Dart VM and no byte codec.
package io.flutter.plugin.common;

/** One end of the channels between native code and Dart; messages are plain objects. */
public interface BinaryMessenger {
    /** Sends a message to the handler that the other end set for the channel. */
    void send(String channel, Object message, BinaryReply callback);

    /** Handles what the other end sends on the channel; null removes the handler. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
