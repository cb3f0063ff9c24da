// Stand-in for Flutter's engine: messages stay objects in memory, so a codec encodes nothing.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
