// Stand-in for Flutter's plugin registry: a registrar gives a plugin its activity and messenger.
package io.flutter.plugin.common;

import android.app.Activity;

import io.flutter.view.FlutterView;

public interface PluginRegistry {
    Registrar registrarFor(String pluginKey);

    interface Registrar {
        Activity activity();

        /**
         * Flutter's returns BinaryMessenger.
         */
        FlutterView messenger();
    }
}
