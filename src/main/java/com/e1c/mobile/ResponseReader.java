/*
 * Collects the printer's status reply on a separate thread for PrinterDriverZPL.readStatus, which
 * waits on the shared lock until this thread notifies it.
 */
package com.e1c.mobile;

/**
 * Читает ответ принтера на запрос состояния.
 */
public final class ResponseReader extends Thread {
    public ResponseReader(PrinterDriverZPL pDriver) {
        super();
        driver = pDriver;
        responseLength = 80;
        maxPolls = 1000;
    }

    @Override
    public final void run() {
        final byte[] buf = new byte[responseLength];

        try {
            int polls = 0;

            // Waits up to 1000 polls of 10 ms, about ten seconds, for the first bytes.
            while (driver.inputStream.available() == 0 && polls < maxPolls) {
                ++polls;
                Thread.sleep(10);
            }

            if (driver.inputStream.available() != 0) {
                int bytesRead = 0;
                do {
                    final byte[] byteBuf = new byte[1];
                    if (driver.inputStream.read(byteBuf, 0, 1) < 0)
                        break;

                    buf[bytesRead++] = byteBuf[0];

                    // The reply is published only once exactly 80 bytes are read; an earlier end
                    // of stream leaves the driver's response null.
                    if (bytesRead == responseLength) {
                        driver.response = buf.clone();
                        break;
                    }

                } while (true);
            }

            synchronized (PrinterDriverZPL.lock) {
                PrinterDriverZPL.lock.notify();
            }
        } catch (Exception e) {
            e.printStackTrace();

            // The error path notifies too, so the waiting driver is released.
            synchronized (PrinterDriverZPL.lock) {
                PrinterDriverZPL.lock.notify();
            }
            return;
        }
    }

    public final int responseLength;
    public final int maxPolls;
    public final PrinterDriverZPL driver;
}
