/*
 * Static state shared by both activities: Flutter view, last scanned tag, mode flags.
 */
package com.belbedex.saas.platform.cms;

import android.nfc.Tag;

import io.flutter.view.FlutterView;

public class NfcState {
    static FlutterView flutterView = null;
    static Tag scannedTag = null;
    static Boolean writeMode = false, checkMode = false;
}
