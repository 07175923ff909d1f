/*
 * A single BroadcastReceiver reused for three broadcast sources chosen by kind. Kind 0 follows
 * Bluetooth discovery, reports found imaging-class devices to native code, and unregisters the
 * discovery receiver when discovery finishes. Kind 1 reports a successful SMS send. Any other kind
 * handles a finished download.
 */
package com.e1c.mobile;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public final class SystemEventReceiver extends BroadcastReceiver
{		
	public void onReceive(Context context, Intent intent)
	{
		switch (kind)
		{
		case 0: {
			final String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action))
			{
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Only devices whose major class is imaging, such as printers, are reported.
				if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING)
				{
					String name = device.getName();
					String address = device.getAddress();
					BluetoothConnection.onDeviceFound(BluetoothDiscovery.nativeHandle, name, address);
				}
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
			{
				App.sActivity.unregisterReceiver(BluetoothConnection.discoveryReceiver);
				// Clearing searchRunning marks the discovery as over once the receiver is
				// unregistered.
				BluetoothConnection.searchRunning = false;
			}					
			break;
		}
		case 1: {				
			// Only RESULT_OK is acted on, so failed sends are ignored.
			switch (getResultCode())
			{
			case Activity.RESULT_OK:
				final String action = intent.getAction();
				if ("SMS_SENT".equals(action))
				{ 									
					String[] phones = intent.getStringArrayExtra("SMS_NUMBERS");
					String text = intent.getStringExtra("SMS_TEXT");
					int messageId = intent.getIntExtra("SMS_INDEX", 0);
					TelephonyToolsImpl.onSmsSent(messageId, text, phones);				
				}
				break;
			}
			break;
		}
		default: {
			ArrayList downloads = App.downloadIds;
			synchronized (downloads)
			{
				// A missing extra gives 0.
				long downloadId = intent.getLongExtra("extra_download_id", 0L);				
				// A long cannot widen to int, so this boxes to Long and calls remove(Object),
				// removing the matching id rather than an index.
				downloads.remove(downloadId);
				// The download receiver is unregistered once the last tracked download completes.
				if (downloads.isEmpty())
					App.sActivity.unregisterReceiver(App.downloadReceiver);
				App.onDownloadFinished(downloadId);					
			}				
			break;
		}
		}
	}
	
	public final int kind;

	public SystemEventReceiver(int kind)
	{
		this.kind = kind;
	}
}
