/*
 * Hosts the Flutter app and serves the NFC write channel. It stores its Flutter view in NfcState
 * so CardCreationActivity can reach the Flutter side. It answers calls that set the write and
 * owner-check flags, report whether NFC is on, and write a band number to NfcState.scannedTag. A
 * write therefore needs a scan in write mode first; the tag then receives one NDEF Text record
 * with language code "en".
 */
package com.belbedex.saas.platform.cms;

import android.annotation.TargetApi;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;
import io.flutter.view.FlutterMain;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class MainActivity extends FlutterActivity {
    NfcAdapter adapter;
    String TAG = "MainActivity";
    String writeChannelName = "flutter.atrium.com.nfc.write.channel";

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private NdefRecord createTextRecord(String payload) throws UnsupportedEncodingException {
        // Builds an NFC Forum Text record payload: one status byte holding the language-code
        // length, then the language code, then the text.
        byte[] langBytes = "en".getBytes("US-ASCII");
        // Uses the platform default charset (UTF-8 on Android), and the status byte leaves the
        // UTF-16 bit clear, so readers decode the text as UTF-8.
        byte[] textBytes = payload.getBytes();
        int langLength = langBytes.length;
        int textBytesLength = textBytes.length;
        // Example: payload "B12" gives 1 + 2 + 3 = 6 bytes, laid out as {2,'e','n','B','1','2'}.
        byte[] outPutBytes = new byte[1 + langLength + textBytesLength];
        outPutBytes[0] = (byte) langLength;
        System.arraycopy(langBytes, 0, outPutBytes, 1, langLength);
        System.arraycopy(textBytes, 0, outPutBytes, 1 + langLength, textBytesLength);
        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], outPutBytes);
    }

    /**
     * Answers the channel call itself through result: success(true) after a write, or an error
     * when no tag has been scanned or the write throws; the returned value is the same result
     * object.
     */
    private MethodChannel.Result writeTagFromCall(MethodCall call, final MethodChannel.Result result){
        Log.i(TAG, "Inside the writeIntoBand");
        try {
            Log.i(TAG, "DETECTED TAG - "+ NfcState.scannedTag);
            if(NfcState.scannedTag != null) {
                Log.i(TAG, "TAG DETECTED, WRITING INTO IT");
                // The "bandnumber" argument becomes the text of the written record.
                String bandNumber = call.argument("bandnumber");
                writeTag(bandNumber, NfcState.scannedTag);
                NfcState.writeMode = false;
                result.success(true);
            } else {
                result.error("FAILED", "Please try again", "Tag not detected");
            }
        } catch(Exception e) {
            e.printStackTrace();
            result.error("Error in writing the NFC tag", e.getMessage(), false);
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private void writeTag(String payload, Tag tag) throws FormatException, IOException {
        NdefRecord[] records = {createTextRecord(payload)};
        NdefMessage message = new NdefMessage(records);
        // connect must come before the write, and the finally block closes the connection even
        // when the write throws.
        Ndef ndef = Ndef.get(tag);
        ndef.connect();
        try {
            ndef.writeNdefMessage(message);  //write message here
        } finally {
            ndef.close();
        }
    }


    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        //Initializes flutter and registers the plugins
        FlutterMain.startInitialization(this);
        super.onCreate(savedInstanceState);
        GeneratedPluginRegistrant.registerWith(this);

        // Must be set before any scan starts CardCreationActivity, which drops its intent while
        // this is null.
        NfcState.flutterView = getFlutterView();

        adapter = NfcAdapter.getDefaultAdapter(this);
        if(adapter == null) {
            Log.i(TAG, "This device is not NFC feature supported.");
        }

        //Channel used to set the NFC modes and to write the NFC tag
        new MethodChannel(getFlutterView(), writeChannelName).setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

                        if(call.method.equals("setWriteModeIntoBand")) {
                            Log.i(TAG, "Inside the writeIntoBand function invoked");
                            Log.i(TAG, "WRITE MODE BEFORE-" + NfcState.writeMode);
                            // The "mode" argument is unboxed into the shared flag, which
                            // CardCreationActivity tests before the check-mode flag.
                            NfcState.writeMode = call.argument("mode");
                            Log.i(TAG, "WRITE MODE AFTER-"+ NfcState.writeMode);
                            result.success(null);
                        } else if (call.method.equals("writeIntoBand")) {
                            Log.i(TAG, "Inside the writeIntoBand of MainActivity");
                            writeTagFromCall(call, result);
                            // Clears write mode even when the write failed, whereas
                            // writeTagFromCall clears it only on success.
                            NfcState.writeMode = false;
                        } else if(call.method.equals("setCheckOwnerOfBandMode")) {
                            Log.i(TAG, "Inside the setCheckOwnerOfBandMode function invoked");
                            Log.i(TAG, "CHECK MODE BEFORE-" + NfcState.checkMode);
                            NfcState.checkMode = call.argument("mode");
                            Log.i(TAG, "CHECK MODE AFTER-"+ NfcState.checkMode);
                            result.success(null);
                        } else if(call.method.equals("checkNFCEnabled")) {
                            // False both when the device has no NFC adapter and when NFC is
                            // switched off.
                            result.success(adapter != null && adapter.isEnabled());
                        } else {
                            result.notImplemented();
                        }
                    }
                });
    }

}
