/*
 * Runs one active NFC scanning session on the app's activity, all through static state.
 * startActiveScanning sets the scanning flag, installs the tag handler and lifecycle listener,
 * enables foreground dispatch for NDEF and formatable tags, and shows a cancellable popup.
 * shutDownActiveScanning undoes each of these steps and tells native code. While scanning, the
 * listener turns dispatch off on pause and back on at resume. A scanned tag is wrapped in an
 * NdefTag, kept as the last scanned tag and reported to native code through the stored native
 * pointer.
 */
package com.e1c.mobile;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.e1c.mobile.nfc.ndef.NdefMessageParser;
import com.e1c.mobile.nfc.ndef.NdefTag;
import com.e1c.mobile.nfc.ndef.records.InternalRecordNdef;

import java.util.Arrays;
import java.util.List;

public class NfcNdefTagManager {

    /**
     * Отслеживание работы NFC приложения.
     */
    public static class NfcNdefActivityListener implements NfcActivityListener {
        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void onPause() {
            // Foreground dispatch may only be enabled while the activity is resumed, so it is
            // dropped on pause and rebuilt on resume, but only during a session.
            if (scanning) {
                pauseDispatch();
            }
        }

        @Override
        public void onResume() {
            if (scanning) {
                resumeDispatch();
            }
        }

        @Override
        public void onRotate() {

        }
    }

    /**
     * Собирает, сохраняет отсканированную метку.
     */
    public static class NfcNdefTagHandler implements NfcTagHandler {
        @Override
        public void handleTag(Tag tag, Parcelable[] rawMessages) {
            NdefMessage msg = null;
            // Only the first NDEF message is parsed; null raw messages leave the records unset.
            if (rawMessages != null) {
                msg = (NdefMessage) rawMessages[0];
            }

            NdefTag ndefTag = new NdefTag();

            List<String> techList = Arrays.asList(tag.getTechList());

            // Ndef.get returns null for tags without NDEF support, so the size is set only for
            // tags that have it.
            ndefTag.ndef = Ndef.get(tag);
            if (ndefTag.ndef != null) {
                ndefTag.size = ndefTag.ndef.getMaxSize();
            }

            if (techList.contains(NdefTag.TECH_NDEF_FORMATABLE)) {
                ndefTag.formatable = NdefFormatable.get(tag);
            }

            if (msg != null) {
                ndefTag.records = NdefMessageParser.parseMessageNdef(msg).toArray(new InternalRecordNdef[] {});
            }

            // The tag is stored before native code is told, so it is already available through
            // getLastScannedNdefTag when the callback runs.
            setLastScannedNdefTag(ndefTag);
            NativeOnNdefTagScanned(nativeObject, ndefTag.getMaxSize());
        }
    }

    /**
     * Экземпляр на сервис определения NFC.
     */
    public static final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(App.sActivity);
    /**
     * Слушатель для работы с NFC метками.
     */
    public static final NfcActivityListener activityListener = new NfcNdefTagManager.NfcNdefActivityListener();
    /**
     * Обработчик метки.
     */
    public static final NfcTagHandler tagHandler = new NfcNdefTagManager.NfcNdefTagHandler();
    /**
     * Указывает на идет ли сейчас процесс сканирования.
     */
    public static boolean scanning = false;
    /**
     * Рамка для вывода сообщения о активном сканировании.
     */
    public static PopupWindow popupWindow;
    /**
     * Последняя отсканированная NDEF метка.
     */
    public static NdefTag lastScannedNdefTag;
    /**
     * Указатель на нативный объект.
     */
    public static long nativeObject;

    public static native void NativeOnActiveScanningShutDown(long obj);

    public static native void NativeOnNdefTagScanned(long obj, int size);

    public static boolean activeScanningSupported() {
        return checkNFCAvailability();
    }

    public static boolean backgroundScanningSupported() {
        return checkNFCAvailability();
    }

    public static boolean writeOnTagSupported() {
        return checkNFCAvailability();
    }

    /**
     * Each of the three support queries reduces to this check: an adapter exists and NFC is
     * switched on.
     */
    private static boolean checkNFCAvailability() {
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    private static void disableForegroundDispatch() {
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(App.sActivity);
        }
    }

    private static void enableForegroundDispatch() {
        if (nfcAdapter != null) {
            App activity = App.sActivity;

            final Intent intent = new Intent(activity, App.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            int pendingIntentFlags = 0;
            // From Android 12 a PendingIntent must state its mutability; it is made mutable so the
            // system can add the tag extras to the intent it delivers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntentFlags = PendingIntent.FLAG_MUTABLE;
            }

            final PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, pendingIntentFlags);
            IntentFilter[] intentFiltersArray = new IntentFilter[] {
                    new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)
            };
            // A tag matches if its techs include every entry of any one inner array, so either
            // Ndef or NdefFormatable is enough here.
            String[][] techListsArray = new String[][] { new String[] { NdefTag.TECH_NDEF }, new String[] { NdefTag.TECH_NDEF_FORMATABLE } };
            nfcAdapter.enableForegroundDispatch(activity, pendingIntent, intentFiltersArray, techListsArray);
        }
    }

    public static NdefTag getLastScannedNdefTag() {
        return lastScannedNdefTag;
    }

    public static void setLastScannedNdefTag(NdefTag ndefTag) {
        lastScannedNdefTag = ndefTag;
    }

    public static long getNativeObject() {
        return nativeObject;
    }

    /**
     * Set this before scanning starts, since both native callbacks pass this pointer back.
     */
    public static void setNativeObject(long nativeObject) {
        NfcNdefTagManager.nativeObject = nativeObject;
    }


    /**
     * Setting scanning to false before the popup is dismissed makes the dismiss listener's nested
     * call return at once, so shutdown runs once per session.
     */
    public static synchronized void shutDownActiveScanning() {
        if (!scanning) {
            return;
        }
        scanning = false;

        App.sActivity.removeActivityListener(activityListener);
        App.sActivity.removeNfcTagHandler();
        disableForegroundDispatch();

        NativeOnActiveScanningShutDown(nativeObject);

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * A running session is shut down first, which also notifies native code and dismisses the old
     * popup.
     */
    public static void startActiveScanning(String message) {
        if (scanning) {
            shutDownActiveScanning();
        }
        scanning = true;

        App.sActivity.setNfcTagHandler(tagHandler);
        // Removing before adding keeps the listener from being registered twice.
        App.sActivity.removeActivityListener(activityListener);
        App.sActivity.addActivityListener(activityListener);

        enableForegroundDispatch();

        Point size = new Point();
        App.sActivity.getWindowManager().getDefaultDisplay().getSize(size);
        // The popup is a square whose side is the shorter screen side minus 30 pixels, for example
        // 1050 on a 1080 by 1920 display.
        int width = Math.min(size.x, size.y) - 30;

        LayoutInflater inflater = LayoutInflater.from(App.sActivity);

        View popupView = inflater.inflate(R.layout.nfc_popup, null);
        popupWindow = new PopupWindow(popupView, width, width, true);
        popupWindow.setAnimationStyle(R.style.NfcPopupAnimation);

        // Any dismissal of the popup, not only the cancel button, ends the session.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shutDownActiveScanning();
            }
        });

        TextView textNfc = popupView.findViewById(R.id.nfc_text);
        textNfc.setText(Utils.NativeLoadString("IDS_NFCTOOLS_ANDROID_READYTOSCAN"));

        TextView textNdef = popupView.findViewById(R.id.nfc_message);
        textNdef.setText(message);

        Button buttonCancel = popupView.findViewById(R.id.nfc_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shutDownActiveScanning();
            }
        });
        buttonCancel.setText(Utils.NativeLoadString("IDS_NFCTOOLS_ANDROID_CANCELSCAN"));

        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    public static void pauseDispatch() {
        disableForegroundDispatch();
    }

    public static void resumeDispatch() {
        enableForegroundDispatch();
    }
}
