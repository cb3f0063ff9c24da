// Stand-in for Flutter's engine: holds the registered factories and the views that Dart created.
package io.flutter.plugin.platform;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController {
    private final Context context;
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();

    public PlatformViewsController(Context context) {
        this.context = context;
    }

    public PlatformViewRegistry getRegistry() {
        return (viewType, factory) -> factories.putIfAbsent(viewType, factory) == null;
    }

    /** The Dart side creates a view of a registered type. */
    public PlatformView createView(int viewId, String viewType, Object creationParams) {
        PlatformView view = factories.get(viewType).create(context, viewId, creationParams);
        views.put(viewId, view);
        return view;
    }

    /** The Dart side disposes a view that it created. */
    public void disposeView(int viewId) {
        views.remove(viewId).dispose();
    }
}
