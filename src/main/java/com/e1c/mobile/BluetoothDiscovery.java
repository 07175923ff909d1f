/*
 * Starts a Bluetooth device search on behalf of native code and checks app-op permissions by
 * reflection. startDiscovery records the native handle, turns the adapter on through the UI thread
 * if needed, then registers the shared discovery receiver and starts the scan. It reads and sets
 * state shared with BluetoothConnection (adapter, receiver, searchRunning), and errors reach the
 * caller as BluetoothException codes: 1 for a missing, disabled or refused adapter and 2 for a
 * search already running.
 */
package com.e1c.mobile;

import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Process;

import java.lang.reflect.Method;

import compat.PermissionCompat;

public abstract class BluetoothDiscovery {
    /**
     * Reports whether the app-op is allowed for this app's uid and package, calling checkOpNoThrow
     * by reflection; any failure on the way counts as allowed.
     */
    public static boolean isOpAllowed(App activity, int op) {
        try {
            AppOpsManager manager = (AppOpsManager) activity.getSystemService("appops");
            Method m = AppOpsManager.class.getMethod("checkOpNoThrow", new Class[] {
                    int.class, int.class, String.class
            });
            return ((Integer) m.invoke(manager, op, Process.myUid(), activity.getPackageName())).intValue() == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return true;
        }
    }

    public static StreamConnection connection;
    public static long nativeHandle;

    /**
     * A zero handle is still stored but starts nothing.
     */
    public static void startDiscovery(long handle) throws BluetoothException {
        nativeHandle = handle;
        if (nativeHandle != 0) {
            // Taken before the try so the catch block can unregister the same receiver.
            BroadcastReceiver receiver = BluetoothConnection.discoveryReceiver;
            BluetoothAdapter btAdapter = BluetoothConnection.adapter;
            if (btAdapter == null)
                throw new BluetoothException("BluetoothAdapter is null", 1);
            if (BluetoothConnection.searchRunning) {
                throw new BluetoothException("Search already running", 2);
            } else {
                try {
                    if (!btAdapter.isEnabled()) {
                        WaitLock lock = App.bluetoothEnableLock;
                        // The flag is set under the lock's monitor before the UI task is posted,
                        // so it is already up whatever the UI thread does next.
                        synchronized (lock) {
                            lock.waiting = true;
                        }
                        App.sActivity.runOnUiThread(new UiTask(3));
                        lock.waitUntilReleased();
                    }
                    // If the adapter is still off after the wait, the call fails with code 1.
                    if (!btAdapter.isEnabled()) {
                        throw new BluetoothException("BluetoothAdapter is null", 1);
                    }
                    // Marked before discovery starts so a second call gets code 2.
                    BluetoothConnection.searchRunning = true;
                    if (btAdapter.isDiscovering()) btAdapter.cancelDiscovery();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
                    intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                    // From API 33 the receiver is registered through PermissionCompat.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        PermissionCompat.registerReceiver(App.sActivity, receiver, intentFilter);
                    } else {
                        App.sActivity.registerReceiver(receiver, intentFilter);
                    }
                    btAdapter.startDiscovery();
                } catch (SecurityException e) {
                    e.printStackTrace();
                    // A refused call ends this search, so a later one can start.
                    BluetoothConnection.searchRunning = false;
                    try {
                        App.sActivity.unregisterReceiver(receiver);
                    } catch (IllegalArgumentException notRegistered) {
                    }
                    throw new BluetoothException("Need BLUETOOTH permission", 1);
                }
            }
        }
    }
}
