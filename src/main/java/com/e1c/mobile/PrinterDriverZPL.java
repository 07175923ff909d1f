/*
 * Prints bitmaps on a ZPL label printer by storing each image in printer memory and then printing
 * all stored images as one label. startPrinting stores the streams, starts an empty image list and
 * checks printer status. sendImage downloads an image and records its name and height, and newPage
 * prints every recorded image stacked top to bottom, then deletes them. endPrinting prints what
 * remains, checks status again and flushes. readStatus waits on the shared lock for a
 * ResponseReader thread.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.ListIterator;

public class PrinterDriverZPL implements PrinterDriver {
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    public OutputStream outputStream;
    public InputStream inputStream;
    public ArrayList pages;
    public byte[] response;

    /**
     * The lock is static, so every driver instance and ResponseReader share it.
     */
    public static final Object lock = new Object();

    private static native byte[] encodeBitmapToGRF(
            final int[] colors,
            final int imageHeight,
            final int imageWidth
    );

    @Override
    public final void startPrinting(int paperSizeCode, InputStream inputStream, OutputStream outputStream) throws BluetoothException {
        this.outputStream = outputStream;
        this.inputStream = inputStream;

        if (outputStream == null) {
            throw new BluetoothException("Output Stream is null", 4);
        }

        this.pages = new ArrayList();

        readStatus();
    }

    @Override
    public final void sendImage(Bitmap image) throws BluetoothException {
        if (outputStream == null) {
            throw new BluetoothException("Output Stream is null", 4);
        }

        int imageHeight = image.getHeight();
        int imageWidth = image.getWidth();

        int []pixels = new int[imageHeight * imageWidth];

        image.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);


        byte[] result = encodeBitmapToGRF(pixels, imageHeight, imageWidth);

        int totalBytes = result.length;
        // Integer division gives the bytes per row; for example, 20000 bytes for a 200-row image
        // give 100.
        int bytesInRow = totalBytes / imageHeight;

        char[] hexChars = new char[result.length * 2];
        for (int j = 0; j < result.length; j++) {
            // Each byte becomes two uppercase hex digits, high nibble first, so 0xA7 becomes A7.
            int v = result[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }

        String resultStr = new String(hexChars);

        // Names are numbered from 1 by the count of waiting images, and the list is emptied after
        // each page, so names are reused across pages.
        String imgname = "IMAGE" + String.valueOf(this.pages.size() + 1) + ".GRF";

        this.pages.add(new Pair(imgname, imageHeight));

        // The image is downloaded with its total and per-row byte counts followed by the hex data,
        // under the name that newPage recalls.
        writeString(String.format("~DG%s%s,%d,%d,%s\n", "R", imgname, totalBytes, bytesInRow, resultStr));
    }

    @Override
    public final void newPage() throws BluetoothException {
        int pagesLength = 0;
        ListIterator iterator = this.pages.listIterator(0);

        int defaultPosition = 0;

        // The label length is the sum of all stored heights; images of 200 and 300 rows give
        // ^LL500 and are placed at ^FO0,0 and ^FO0,200.
        while (iterator.hasNext()) {
            Pair page = (Pair) iterator.next();
            pagesLength += (Integer) page.second;
        }

        writeString("^XA");
        writeString("^MNN");

        writeString(String.format("^LL%d", pagesLength));
        writeString(String.format("^LH%d,%d", defaultPosition, defaultPosition));

        writeString("^JUS");

        writeString("^XZ");

        writeString("^XA");

        writeString("^POI");

        ListIterator pagesIterator = this.pages.listIterator(0);

        int offset = 0;

        while (pagesIterator.hasNext()) {
            Pair page = (Pair) pagesIterator.next();

            writeString(String.format("^FO%d,%d", defaultPosition, offset));

            String resourcePath = "R";

            String scaleX = "1";
            String scaleY = "1";

            writeString(String.format("^XG%s%s,%s,%s", resourcePath, page.first, scaleX, scaleY));
            writeString("^FS");
            offset += (Integer) page.second;
        }

        writeString("^XZ");
        // Once printed, the stored images are deleted and the list is emptied.
        flushStoredImages();
    }

    @Override
    public final void endPrinting() throws BluetoothException {
        if (outputStream == null) {
            throw new BluetoothException("Output Stream is null", 4);
        }

        // Any images still waiting are printed before the final status check.
        newPage();
        flushStoredImages();
        readStatus();

        try {
            this.outputStream.flush();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    public final void writeString(final String dataToWrite) throws BluetoothException {
        try {
            outputStream.write(dataToWrite.getBytes());
        } catch (final IOException e) {
            e.printStackTrace();
            throw new BluetoothException("Error during writing bytes", 4);
        }
    }

    public final void readStatus() throws BluetoothException {
        String command = "~HS";

        writeString(command);

        // Cleared first, so a reply that never completes leaves it null, which the
        // NullPointerException handler below turns into code 4.
        response = null;

        ResponseReader responseReader = new ResponseReader(this);

        // Поток запускается под блокировкой, чтобы его уведомление не пришло раньше ожидания
        synchronized (lock) {
            responseReader.start();
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        String resultStr;

        try {
            resultStr = new String(response, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new BluetoothException("Error during reading bytes", 4);
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new BluetoothException("Error during reading bytes", 4);
        }

        int NO_PAPER = 1;
        int OUT_OF_MEMORY = 1;

        // A digit 1 at index 5 or at index 45 of the reply ends the job with code 5.
        if (Character.getNumericValue(resultStr.charAt(5)) == NO_PAPER || Character.getNumericValue(resultStr.charAt(45)) == OUT_OF_MEMORY) {
            throw new BluetoothException("Out of paper", 5);
        }
    }

    public final void flushStoredImages() throws BluetoothException {
        // Nothing is sent when no images are waiting.
        if (this.pages.size() == 0) {
            return;
        }

        writeString("^XA");

        ListIterator pagesIterator = this.pages.listIterator(0);

        while (pagesIterator.hasNext()) {
            Pair page = (Pair) pagesIterator.next();

            String pagePath = "R" + page.first;

            // One delete command is sent per stored name, all within one format block.
            writeString("^IDR:" + pagePath);
            writeString("^FS");
        }

        writeString("^XZ");
        this.pages.clear();

    }
}
