// Stand-in for Flutter's engine loader. The engine that runs the Dart UI is not loaded here: the
// FlutterView stand-in plays the Dart side.
package io.flutter.view;

import android.content.Context;

public class FlutterMain {
    /**
     * Does nothing, unlike Flutter's, which loads the engine.
     */
    public static void startInitialization(Context applicationContext) {
    }
}
