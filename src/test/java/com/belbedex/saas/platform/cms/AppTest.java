package com.belbedex.saas.platform.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.galnerio.config.GalnerioConfig;

import io.flutter.view.FlutterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static final String READ = "flutter.atrium.com.nfc.read.channel";
    static final String WRITE = "flutter.atrium.com.nfc.write.channel";
    final Context app = RuntimeEnvironment.getApplication();

    /** NfcState outlives a test, as a process would not. */
    @Before
    public void newProcess() {
        NfcState.flutterView = null;
        NfcState.scannedTag = null;
        NfcState.writeMode = false;
        NfcState.checkMode = false;
    }

    /** Starts the activity that the manifest resolves the intent to, as Android would. */
    ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
    }

    /** Starts the app from its launcher entry; the view returned plays the Dart side. */
    FlutterView startApp() throws Exception {
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return NfcState.flutterView;
    }

    @Test
    public void startAnswersTheDeviceId() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        FlutterView dart = startApp();
        assertEquals("a1b2c3", dart.send("device_id", "getID", null).value);
        assertTrue(dart.send("device_id", "getName", null).notImplemented);
    }

    @Test
    public void pluginName() {
        assertEquals("Galnerio", GalnerioConfig.pluginName);
    }
}
