/*
 * Keeps one printer driver and one shared connection, BluetoothDiscovery.connection, as static
 * state for a print job. connectToPrinter picks the driver and opens a Bluetooth or network link.
 * startPrinting hands the link's streams to the driver, sendImageToPrinter and newPage feed it,
 * and endPrinting finishes the job and closes the link. Each job call returns 0 on success or the
 * error code carried by a BluetoothException.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.io.OutputStream;

class PrintToolsImpl {
    public static PrinterDriver printerDriver;

    public static int paperSizeCode;

    public static boolean connectToPrinter(String deviceName, String deviceAddress, int tcpPort, int connectionType, int paperSize, int printerType) {
        boolean result = false;

        // Stored even when the printer type is rejected below.
        paperSizeCode = paperSize;
        // Type 0 selects the PCL3 driver and 1 the ZPL driver; any other type returns false with
        // no connection attempt.
        switch (printerType)
        {
            case 0:
                printerDriver = new PrinterDriverPCL3();
                break;
            case 1:
                printerDriver = new PrinterDriverZPL();
                break;
            default:
                return result;
        }

        StreamConnection connection = null;
        try
        {
            // Type 0 is Bluetooth to the address and 1 is TCP to the address as host and tcpPort;
            // any other type leaves connection null, so the method returns false.
            if (connectionType == 0)
            {
                connection = new BluetoothConnection(deviceAddress);
            }
            else
            {
                if (connectionType == 1)
                {
                    NetworkConnections.NetworkConnection networkConnection = new NetworkConnections.NetworkConnection();
                    networkConnection.socket = null;
                    networkConnection.host = deviceAddress;
                    networkConnection.port = tcpPort;
                    connection = networkConnection;
                }
            }

            if(connection != null)
            {
                StreamConnection streamConnection = BluetoothDiscovery.connection;

                if(streamConnection != null)
                {
                    // An equal existing connection counts as already connected and is kept, but
                    // the driver chosen above still replaces the old one.
                    if(streamConnection.equals(connection))
                    {
                        return true;
                    }
                    // A failing close of the old link is only logged, so the new link is still
                    // tried.
                    try {
                        BluetoothDiscovery.connection.close();
                    } catch (BluetoothException e) {
                        e.printStackTrace();
                    }
                }

                if(connection.connect())
                {
                    // Only a successful connect replaces the shared connection.
                    BluetoothDiscovery.connection = connection;
                    result = true;
                }
            }
        } catch(Exception ex)
        {
            // Any other failure, such as one thrown by connect, is logged and yields false.
            ex.printStackTrace();
        }

        return result;
    }

    public static int disconnectLastConnection() {
        try {
            if (BluetoothDiscovery.connection != null) {
                BluetoothDiscovery.connection.close();
            }

            return 0;
        } catch (BluetoothException e) {
            return e.errorCode;
        }
    }

    /**
     * The driver finishes the job before the connection is closed, so its final commands and flush
     * go out first. The connection is closed when the driver fails too.
     */
    public static int endPrinting()
    {
        try
        {
            printerDriver.endPrinting();

            if (BluetoothDiscovery.connection != null)
            {
                BluetoothDiscovery.connection.close();
            }

            return 0;
        } catch (BluetoothException ex)
        {
            disconnectLastConnection();
            return ex.errorCode;
        }
    }

    public static int newPage()
    {
        try
        {
            printerDriver.newPage();
            return 0;
        } catch (BluetoothException ex)
        {
            return ex.errorCode;
        }
    }

    public static int sendImageToPrinter(Bitmap image)
    {
        try
        {
            printerDriver.sendImage(image);
            return 0;
        } catch (BluetoothException ex)
        {
            return ex.errorCode;
        }
    }

    /**
     * Both streams come from the shared connection and are null when there is none; each driver
     * then rejects a null output stream with code 4.
     */
    public static int startPrinting()
    {
        try
        {
            OutputStream outputStream = null;
            StreamConnection streamConnection = BluetoothDiscovery.connection;

            if(streamConnection != null)
                outputStream = streamConnection.openOutputStream();

            InputStream inputStream = null;
            streamConnection = BluetoothDiscovery.connection;

            if(streamConnection != null)
                inputStream = streamConnection.openInputStream();

            printerDriver.startPrinting(paperSizeCode, inputStream, outputStream);

            return 0;
        } catch (BluetoothException ex)
        {
            return ex.errorCode;
        }
    }

    /**
     * The listener pointer is passed through unchanged to the discovery code.
     */
    public static int startSearchingPrinters(long pDiscoveryListener)
    {
        try
        {
            BluetoothDiscovery.startDiscovery(pDiscoveryListener);
            return 0;
        } catch (BluetoothException ex)
        {
            return ex.errorCode;
        }
    }
}
