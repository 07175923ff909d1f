/*
 * Runs one blocking I/O step of a SimpleSSLSocket on its own thread. Reads and writes exchange
 * data through the socket's shared buffer while holding its monitor, then call notify. A thread
 * waiting on that buffer learns the outcome from buffer.length: the count of bytes read, the
 * unchanged length after a successful write, or -1 on failure or end of stream. Closing shuts
 * output, then input, then the SSL socket, ignoring errors and nulling each field.
 */
package com.e1c.mobile;

import java.io.IOException;

// Kind 0 closes the socket, kind 1 reads into the buffer, any other kind writes it
public final class SocketIoThread extends Thread
{
    public final int kind;

    public final SimpleSSLSocket socket;

    public SocketIoThread(final SimpleSSLSocket simpleSSLSocket, final int kind)
    {
        this.kind = kind;
        this.socket = simpleSSLSocket;
    }

    private void readResponse()
    {
        synchronized (this.socket.buffer)
        {
            final IoBuffers.ReadBuffer buffer = this.socket.buffer;
            // On entry, length holds how many bytes the caller wants, and it is then overwritten
            // with the result.
            final int requested = buffer.length;
            // Preset to -1 so that any path not reaching the assignment below still reports
            // failure.
            buffer.length = -1;
            try
            {
                // read may return fewer bytes than requested; for example, asking for 1024 when
                // 300 have arrived sets length to 300, and end of stream yields -1.
                this.socket.buffer.length = this.socket.input.read(this.socket.buffer.data, 0, requested);
            }
            catch (final IOException ex)
            {
                this.socket.buffer.length = -1;
            }
            // notify wakes a single waiter, which must be waiting on this same buffer object.
            this.socket.buffer.notify();
        }
    }

    public final void run()
    {
        switch (this.kind)
        {
            case 0:
                if (this.socket.output != null)
                {
                    try
                    {
                        this.socket.output.close();
                    }
                    catch (IOException _ex)
                    {
                    }
                    this.socket.output = null;
                }
                if (this.socket.input != null)
                {
                    try
                    {
                        this.socket.input.close();
                    }
                    catch (IOException _ex)
                    {
                    }
                    this.socket.input = null;
                }
                if (this.socket.sslSocket != null)
                {
                    try
                    {
                        this.socket.sslSocket.close();
                    }
                    catch (IOException _ex)
                    {
                    }
                    this.socket.sslSocket = null;
                }
                return;
            case 1:
            	this.readResponse();
                return;
            default:
                synchronized (this.socket.buffer)
                {
                    try
                    {
                        // On success, length is left at the number of bytes written, so the waiter
                        // sees a non-negative value.
                        this.socket.output.write(this.socket.buffer.data, 0, this.socket.buffer.length);
                    }
                    catch (final IOException ex)
                    {
                        this.socket.buffer.length = -1;
                    }
                    this.socket.buffer.notify();
                }
        }
    }
}
