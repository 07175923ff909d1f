/*
 * Turns bitmaps into a colour raster print stream of escape-sequence commands written to the
 * output stream. startPrinting must run first: it stores the stream, resolves the paper size code,
 * and sends the job header and raster setup. sendImage then writes each bitmap as natively encoded
 * row planes, newPage ejects the page, and endPrinting closes the raster and the job and flushes.
 * Any write failure, and any call made without an output stream, raises BluetoothException with
 * code 4.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrinterDriverPCL3 implements PrinterDriver {
    public OutputStream outputStream;

    private static native byte[][] coloredTIFFEncoding(
            final int[] colors,
            final int imageHeight,
            final int imageWidth
    );

    @Override
    public final void startPrinting(int paperSizeCode, InputStream inputStream, OutputStream outputStream) throws BluetoothException {
        PaperSize thePaperSize = PaperSize.AUTO;
        PaperSize[] paperSizes = PaperSize.values();

        // The last size with a matching code wins; an unknown code keeps AUTO.
        for (int i = 0, count = paperSizes.length; i < count; i++) {
            PaperSize paperSize = paperSizes[i];
            if (paperSize.code != paperSizeCode) {
                continue;
            }
            thePaperSize = paperSize;
        }

        // The stream is stored before the null check, so after a null stream every later call also
        // fails with code 4.
        this.outputStream = outputStream;

        if (outputStream == null) {
            throw new BluetoothException("Output Stream is null", 4);
        }

        writeString(new String(new byte[]{0x1B, 0x25, 0x2d, 0x31, 0x32, 0x33, 0x34, 0x35, 0x58}));
        writeString(new String(new byte[]{0x1B, 0x45}));

        // Each paper size maps to the number written into the page-size command below, and AUTO
        // shares A4's 26; for example LETTER yields 2, and the command becomes ESC &l2A.
        int pageSize = 26;

        if (thePaperSize == PaperSize.A4 || thePaperSize == PaperSize.AUTO)
            pageSize = 26;
        else if (thePaperSize == PaperSize.CUSTOM)
            pageSize = 101;
        else if (thePaperSize == PaperSize.LETTER)
            pageSize = 2;
        else if (thePaperSize == PaperSize.LEGAL)
            pageSize = 3;
        else if (thePaperSize == PaperSize.EXECUTIVE)
            pageSize = 1;
        else if (thePaperSize == PaperSize.A5)
            pageSize = 25;
        else if (thePaperSize == PaperSize.B5)
            pageSize = 45;
        else if (thePaperSize == PaperSize.ENV_10)
            pageSize = 81;
        else if (thePaperSize == PaperSize.ENV_DL)
            pageSize = 90;
        else if (thePaperSize == PaperSize.ENV_C6)
            pageSize = 92;
        else if (thePaperSize == PaperSize.JAPANESE_POSTCARD)
            pageSize = 71;
        else if (thePaperSize == PaperSize.A6)
            pageSize = 73;
        else if (thePaperSize == PaperSize.DBL_JAPANESE_POSTCARD_ROTATED)
            pageSize = 72;

        writeString(String.format("\033&l%dA", pageSize));
        writeString(String.format("\033&l%dE", 0));
        writeString(String.format("\033&l%dL", 0));

        writeString(String.format("\033*t%dR", 300));
        writeString(String.format("\033*r%dU", 3));
        writeString(new String(new byte[]{0x1B, 0x2A, 0x72, 0x30, 0x46}));
        writeString(new String(new byte[]{0x1B, 0x2A, 0x72, 0x31, 0x41}));

        writeString(String.format("\033*b%dM", 2));
    }

    @Override
    public final void sendImage(Bitmap image) throws BluetoothException {
        if (outputStream == null) {
            throw new BluetoothException("Output Stream is null", 4);
        }

        int imageHeight = image.getHeight();
        int imageWidth = image.getWidth();

        // Pixels are read row by row with the image width as the stride, so pixel (x, y) sits at
        // index y * width + x.
        int []pixels = new int[imageHeight * imageWidth];

        image.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

        byte[][] data = coloredTIFFEncoding(pixels, imageHeight, imageWidth);

        // plane counts a row's three colour planes 1, 2, 3. The first two go out with V and the
        // third, which ends the row, with W, so six arrays give V, V, W, V, V, W.
        for (int i = 0, plane = 1; i < data.length; i++) {
            if (plane != 3) {
                // The command states how many bytes follow, so it must go out before the plane
                // data.
                writeString(String.format("\033*b%dV", data[i].length));
            } else {
                writeString(String.format("\033*b%dW", data[i].length));
            }
            plane++;
            if (plane > 3) {
                plane = 1;
            }
            try {
                // A failed write stops the image at that plane and raises code 4.
                outputStream.write(data[i]);
            } catch (final IOException e) {
                e.printStackTrace();
                throw new BluetoothException("Error during writing bytes", 4);
            }
        }
    }

    @Override
    public final void newPage() throws BluetoothException {
        if (outputStream == null) {
            throw new BluetoothException("Output Stream is null", 4);
        }

        // A form feed ends the current page.
        writeString("\f");
    }

    @Override
    public final void endPrinting() throws BluetoothException {
        if (outputStream == null) {
            throw new BluetoothException("Output Stream is null", 4);
        }

        writeString("\033*rC");
        writeString("\033%-12345X");
        writeString("\033E");

        // A flush failure is only logged, so endPrinting still completes normally.
        try {
            this.outputStream.flush();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    public final void writeString(final String dataToWrite) throws BluetoothException {
        try {
            // Each string goes out as bytes in the platform default charset.
            outputStream.write(dataToWrite.getBytes());
        } catch (final IOException e) {
            e.printStackTrace();
            throw new BluetoothException("Error during writing bytes", 4);
        }
    }
}
