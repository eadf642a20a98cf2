// Stand-in for Flutter's MethodChannel: a named channel on a FlutterView, which plays the Dart side.
package io.flutter.plugin.common;

import io.flutter.view.FlutterView;

public final class MethodChannel {
    private final FlutterView messenger;
    private final String name;

    public MethodChannel(FlutterView messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.handlers.put(name, handler);
    }

    /** Sends the call to the Dart side. */
    public void invokeMethod(String method, Object arguments) {
        // Records the call, unlike Flutter, which encodes it and sends it to Dart.
        messenger.sent.add(new FlutterView.Sent(name, new MethodCall(method, arguments)));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
