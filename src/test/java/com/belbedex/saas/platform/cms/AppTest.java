/*
 * Runs the app under Robolectric and checks its NFC wristband and device id flows from both ends.
 * Activities start from intents resolved through the manifest. The FlutterView that startApp
 * returns calls the Java channel handlers as Dart would, and records in order what Java sends
 * back. Wristband taps deliver the tags. The tests share NfcState's static fields, which
 * newProcess resets, so a test that needs a Dart side must call startApp before any tap.
 */
package com.belbedex.saas.platform.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.provider.Settings;

import com.galnerio.config.GalnerioConfig;

import io.flutter.view.FlutterView;

import java.util.List;
import java.util.Map;

import nfc.Wristband;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * These are the channel names that send and assertLastSent use; FlutterView.send finds a
     * handler only under the exact name the app registered, and answers notImplemented otherwise.
     */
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
        // With no flags, resolveActivity gives null when no manifest entry matches, so an intent
        // the app does not handle fails here with a NullPointerException.
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // setup() takes the activity through create, start, resume and visible, so whatever the
        // activity does with the intent on creation has run before the controller is returned.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
    }

    /** Starts the app from its launcher entry; the view returned plays the Dart side. */
    FlutterView startApp() throws Exception {
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return NfcState.flutterView;
    }

    @Test
    public void startAnswersTheDeviceId() throws Exception {
        // getID answers this ANDROID_ID value, while getName on the same channel answers
        // notImplemented.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        FlutterView dart = startApp();
        assertEquals("a1b2c3", dart.send("device_id", "getID", null).value);
        assertTrue(dart.send("device_id", "getName", null).notImplemented);
    }

    @Test
    public void pluginName() {
        assertEquals("Galnerio", GalnerioConfig.pluginName);
    }

    static Wristband bandWith(String text) {
        // A Text record has the MIME type text/plain, so its tap is an NDEF_DISCOVERED intent of
        // that type.
        return new Wristband(new NdefMessage(NdefRecord.createTextRecord("en", text)));
    }

    static void assertLastSent(FlutterView dart, String channel, String method, Object arguments) {
        // Joins the parts into one string so that a failure shows channel, method and arguments
        // together; an empty sent list throws IndexOutOfBoundsException instead.
        FlutterView.Sent sent = dart.sent.get(dart.sent.size() - 1);
        assertEquals(channel + " " + method + " " + arguments, sent.channel + " " + sent.call.method + " " + sent.call.arguments);
    }

    @Test
    public void writeModeTapThenWriteThenReadBack() throws Exception {
        FlutterView dart = startApp();
        dart.send(WRITE, "setWriteModeIntoBand", Map.of("mode", true));
        Wristband band = new Wristband(null);
        // In write mode, a tap on an empty band closes the activity and tells Dart on WRITE that a
        // tag is there.
        assertTrue(launch(band.tap()).get().isFinishing());
        assertLastSent(dart, WRITE, "nfcTagDetected", true);

        // The write goes to the tag kept from that tap, through Wristband.ndefWrite, and success
        // turns write mode off. The next tap of the same band is then a read that sends 42 on
        // READ.
        assertEquals(true, dart.send(WRITE, "writeIntoBand", Map.of("bandnumber", "42")).value);
        assertEquals(false, NfcState.writeMode);
        launch(band.tap());
        assertLastSent(dart, READ, "nfcTagDetectedForRead", "42");
    }

    @Test
    public void checkModeTapSendsTheText() throws Exception {
        FlutterView dart = startApp();
        dart.send(WRITE, "setCheckOwnerOfBandMode", Map.of("mode", true));
        launch(bandWith("owner 7").tap());
        assertLastSent(dart, WRITE, "nfcTagDetectedForCheckOwner", "owner 7");
    }

    @Test
    public void writeWithoutTagOrWithoutNdefFails() throws Exception {
        FlutterView dart = startApp();
        assertEquals("FAILED", dart.send(WRITE, "writeIntoBand", Map.of("bandnumber", "1")).errorCode);

        dart.send(WRITE, "setWriteModeIntoBand", Map.of("mode", true));
        // This tag has no technologies, so Ndef.get gives null for it; a kept tag that cannot take
        // NDEF fails with a different code than no tag at all.
        Tag noNdef = Tag.createMockTag(new byte[] {1}, new int[0], new Bundle[0], 0);
        launch(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, noNdef));
        assertEquals("Error in writing the NFC tag",
                dart.send(WRITE, "writeIntoBand", Map.of("bandnumber", "1")).errorCode);
    }

    @Test
    public void tapBeforeTheAppRunsSendsNothing() throws Exception {
        launch(bandWith("9").tap());
        // Relies on the activity logging under this tag, with this message prefix, when a tap
        // comes before any view exists.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CardCreationActivity");
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("FlutterView is null"));
    }

    @Test
    public void newIntentKeepsTheTagForTheNextWrite() throws Exception {
        FlutterView dart = startApp();
        dart.send(WRITE, "setWriteModeIntoBand", Map.of("mode", true));
        Wristband first = new Wristband(null), second = new Wristband(null);
        // The second band reaches the same activity through newIntent, and the write must use its
        // tag, which leaves the first band empty.
        launch(first.tap()).newIntent(second.tap());
        dart.send(WRITE, "writeIntoBand", Map.of("bandnumber", "5"));
        assertNull(first.message());
        launch(second.tap());
        assertLastSent(dart, READ, "nfcTagDetectedForRead", "5");
    }

    @Test
    public void checkNfcEnabledTellsWhetherNfcIsThereAndOn() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Under Robolectric, no NFC hardware makes NfcAdapter.getDefaultAdapter give null, and
        // checkNFCEnabled still answers false.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        assertEquals(false, startApp().send(WRITE, "checkNFCEnabled", null).value);

        ShadowNfcAdapter.setNfcHardwareExists(true);
        FlutterView dart = startApp();
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app));
        nfc.setEnabled(true);
        assertEquals(true, dart.send(WRITE, "checkNFCEnabled", null).value);
        nfc.setEnabled(false);
        assertEquals(false, dart.send(WRITE, "checkNFCEnabled", null).value);
    }

    @Test
    public void readModeTapWithoutTextSendsNothingAndCloses() throws Exception {
        FlutterView dart = startApp();
        assertTrue(launch(new Wristband(null).tap()).get().isFinishing());
        // A Text record too short for its language code, and a record that is not a Text record.
        NdefRecord empty = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], new byte[0]);
        assertTrue(launch(new Wristband(new NdefMessage(empty)).tap()).get().isFinishing());
        // toMimeType gives text/plain here, as it does for a Text record, so this tap resolves
        // like a Text tap and only the record's type sets it apart.
        NdefRecord mime = NdefRecord.createMime("text/plain", "hello".getBytes());
        assertTrue(launch(new Wristband(new NdefMessage(mime)).tap()).get().isFinishing());
        assertTrue(dart.sent.isEmpty());
    }
}
