/*
 * Handles one NFC discovery intent and passes the result to the Flutter side. onCreate reads the
 * first NDEF Text record from the intent and takes the Tag. Then, based on the mode flags in
 * NfcState, it sends one of three things over a method channel bound to the Flutter view that
 * NfcState holds: a write-ready signal, the text for an owner check, or the text for a plain read.
 * Write mode is tested before check mode, so when both flags are set only the write path runs. If
 * no Flutter view has been stored yet, the intent is logged and dropped.
 */
package com.belbedex.saas.platform.cms;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodChannel;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class CardCreationActivity extends FlutterActivity {

    NfcAdapter adapter;
    /**
     * Tag from the latest discovery intent; onCreate copies it into NfcState in write mode, and
     * onNewIntent overwrites both.
     */
    Tag tag;
    Context context;
    static String TAG = "CardCreationActivity";

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private String readFromIntent(Intent intent) {

        Log.i(TAG, "Inside the readFromIntent");

        String action = intent.getAction();

        // Only the three NFC discovery actions carry NDEF extras; any other launch, such as a
        // normal start, yields null.
        if(NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
        || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
        || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMessage = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            NdefMessage[] ndef = null;
            // The extra is absent when the tag has no NDEF content; ndef then stays null and
            // readTextPayload returns null.
            if (rawMessage != null) {
                ndef = new NdefMessage[rawMessage.length];
                for (int i = 0; i < rawMessage.length; i++) {
                    ndef[i] = (NdefMessage) rawMessage[i];
                }
            }
            return readTextPayload(ndef);
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private String readTextPayload(NdefMessage[] raw_msgs) {
        if (raw_msgs == null || raw_msgs.length == 0) {
            return null;
        }
        String body = "";
        // Only the first record of the first message is examined; further records and messages are
        // ignored.
        NdefRecord record = raw_msgs[0].getRecords()[0];
        byte[] payload = record.getPayload();
        // A record that is not a Text record, or too short for its language code, holds no text.
        if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN || !Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)
                || payload.length == 0 || payload.length < (payload[0] & 0077) + 1) {
            return null;
        }
        // Bit 7 of the status byte selects the encoding, as in the NFC Forum Text record layout:
        // clear means UTF-8, set means UTF-16.
        String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
        // 0077 is an octal literal (63), so this keeps the low six bits, which give the length of
        // the language code that follows the status byte.
        int languageCodeLength = payload[0] & 0077;
        try {
            // Example: payload {2,'e','n','B','1','2'} has status 2, so the language code spans
            // indexes 1 to 2 and the text is the 6 - 2 - 1 = 3 bytes from index 3, decoded as
            // "B12".
            body = new String(payload, languageCodeLength + 1,
                    payload.length - languageCodeLength - 1, textEncoding);
        } catch (UnsupportedEncodingException e) {
            // On an unsupported encoding the error is logged and the initial empty body is
            // returned, not null.
            Log.e("UnsupportedEncoding", e.toString());
        }
        Log.i(TAG, "NFC TAG DETECTED, DATA -"+ body);
        return body;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        // The write channel name matches the one MainActivity listens on; invokeMethod here sends
        // calls to the Flutter side.
        final MethodChannel channel = new MethodChannel(NfcState.flutterView, "flutter.atrium.com.nfc.read.channel");
        final MethodChannel writemodechannel = new MethodChannel(NfcState.flutterView, "flutter.atrium.com.nfc.write.channel");

        adapter = NfcAdapter.getDefaultAdapter(this);
        if(adapter == null){
            Log.i(TAG, "This device is not supported the NFC feature");
        }
        if(NfcState.flutterView != null){
            String data = readFromIntent(getIntent());  //we pass through this activity to get the NFC details
            Log.i(TAG, "INTENT ACTION -"+ getIntent().getAction());
            if(NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent().getAction())
                    || NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction())
                    || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
                tag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
                Log.i(TAG, "EXTRACTING THE TAG FROM INTENT - "+ tag);
            } else {
                Log.i(TAG, "Action is not ACTION_TAG_DISCOVERED");
            }
            Log.i(TAG, "NFC DATA -"+ data);
            if(NfcState.writeMode) {
                Log.i(TAG, "WRITE ENABLED");
                Log.i(TAG, "Invoking the nfcTagDetected method");
                // Storing the tag lets a later writeIntoBand call in MainActivity write to it
                // after this activity has finished.
                NfcState.scannedTag=tag;
                writemodechannel.invokeMethod("nfcTagDetected", true);
            }
            else if(NfcState.checkMode) {
                Log.i(TAG, "CHECK ENABLED");
                Log.i(TAG, "Invoking the nfcTagDetectedForCheckOwner method");
                // In check mode the decoded text is sent as it is, even when it is null.
                writemodechannel.invokeMethod("nfcTagDetectedForCheckOwner", data);
            }
            else{
                Log.i(TAG, "WRITE DISABLED");
                // In read mode with no text, nothing is sent, and the activity still closes.
                if(data != null) {
                    Log.i(TAG, "Invoking the nfcTagDetectedForRead method");
                    channel.invokeMethod("nfcTagDetectedForRead", data);
                }
            }
            // The activity closes after a single dispatch, whichever mode ran.
            finish();
        } else {
            //flutterView is NUll as of now.
            Log.i(TAG, "FlutterView is null Somehow. Can't process this. Please start the app to work with this");
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        Log.i(TAG, "Inside the onNewIntent");
        // Runs when a discovery intent reaches an instance that is already running; it only
        // refreshes the stored tag and neither reads text nor notifies Flutter.
        if(NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            Log.i(TAG, "EXTRACTING THE TAG FROM INTENT - "+ tag);
            NfcState.scannedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        } else {
            Log.i(TAG, "Action is not ACTION_TAG_DISCOVERED");
        }
        super.onNewIntent(intent);
    }

}
