// Stand-in for Flutter's engine: the view types that the Dart side can create.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewType, PlatformViewFactory factory);
}
