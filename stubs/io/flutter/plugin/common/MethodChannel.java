// Stand-in for Flutter's engine: channels meet in memory, with no Dart VM and no byte codec.
package io.flutter.plugin.common;

import java.util.Collections;
import java.util.List;

/**
 * Works from either end of a messenger. A reply is the result in a one-element list, or null when
 * the method is not implemented (or no handler is set).
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) ->
            handler.onMethodCall((MethodCall) message, new Result() {
                @Override
                public void success(Object result) {
                    reply.reply(Collections.singletonList(result));
                }

                @Override
                public void notImplemented() {
                    reply.reply(null);
                }
            }));
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, new MethodCall(method, arguments), callback == null ? null : reply -> {
            if (reply == null) {
                callback.notImplemented();
            } else {
                callback.success(((List<?>) reply).get(0));
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void notImplemented();
    }
}
