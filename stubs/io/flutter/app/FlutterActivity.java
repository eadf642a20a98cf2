// Stand-in for Flutter's FlutterActivity: an Activity that makes its FlutterView in onCreate and
// hands out a registrar (this activity, its view as messenger) for each plugin.
package io.flutter.app;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterView;

public class FlutterActivity extends Activity implements PluginRegistry {
    private FlutterView flutterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterView = new FlutterView();
    }

    public FlutterView getFlutterView() {
        return flutterView;
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        // A key asked for twice gets a new registrar here, whereas Flutter throws
        // IllegalStateException.
        return new Registrar() {
            @Override
            public Activity activity() {
                return FlutterActivity.this;
            }

            @Override
            public FlutterView messenger() {
                return flutterView;
            }
        };
    }
}
