// Stand-in for an NFC wristband and the NFC service's tap dispatch. It holds the NDEF message on the
// band, gives the Tag that the NFC service would give for it (the band itself is the tag's service,
// so a write replaces its message) and the intent that a tap delivers.
package nfc;

import android.content.Intent;
import android.nfc.ErrorCodes;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

public class Wristband extends INfcTag.Default {
    private NdefMessage message;

    /** A band holding the message, or none when it is null. */
    public Wristband(NdefMessage message) {
        this.message = message;
    }

    public NdefMessage message() {
        return message;
    }

    public Tag tag() {
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        Tag tag = new Tag(new byte[] {4, 7, 1}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 1, 1, this);
        // Robolectric's connect() does not mark the technology as connected.
        tag.setConnectedTechnology(TagTechnology.NDEF);
        return tag;
    }

    public Intent tap() {
        if (message == null) {
            return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag());
        }
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .setType(message.getRecords()[0].toMimeType())
                .putExtra(NfcAdapter.EXTRA_TAG, tag())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
    }

    /**
     * Always true, so the tag never counts as stale, which makes Tag throw SecurityException when
     * the NFC service reports it.
     */
    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    @Override
    public boolean isNdef(int serviceHandle) {
        return true;
    }

    /**
     * Always succeeds, unlike the NFC service, whose error codes Ndef.writeNdefMessage turns into
     * IOException or FormatException.
     */
    @Override
    public int ndefWrite(int serviceHandle, NdefMessage written) {
        message = written;
        return ErrorCodes.SUCCESS;
    }
}
