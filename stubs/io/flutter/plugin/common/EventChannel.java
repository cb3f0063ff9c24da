// Stand-in for Flutter's engine: channels meet in memory, with no Dart VM and no byte codec.
package io.flutter.plugin.common;

/**
 * The listening end sends MethodCall "listen" or "cancel" on the channel; events come back to its
 * handler for the same channel name.
 */
public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = (MethodCall) message;
            if ("listen".equals(call.method)) {
                handler.onListen(call.arguments, event -> messenger.send(name, event, null));
            } else if ("cancel".equals(call.method)) {
                handler.onCancel(call.arguments);
            }
            reply.reply(null);
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);
    }
}
