// Stand-in for Flutter's engine: messages stay objects in memory, so a codec encodes nothing.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
