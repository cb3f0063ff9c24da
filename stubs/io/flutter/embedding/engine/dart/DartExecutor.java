// Stand-in for Flutter's engine: channels meet in memory, with no Dart VM and no byte codec.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.util.HashMap;
import java.util.Map;

/** The native end of the channels; getDartSide() is the other end, where Dart would be. */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final DartExecutor peer;

    public DartExecutor() {
        peer = new DartExecutor(this);
    }

    private DartExecutor(DartExecutor peer) {
        this.peer = peer;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public BinaryMessenger getDartSide() {
        return peer;
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        BinaryMessageHandler handler = peer.handlers.get(channel);
        BinaryReply reply = callback == null ? ignored -> { } : callback;
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }
}
