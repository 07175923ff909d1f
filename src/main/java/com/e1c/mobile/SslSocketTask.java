/*
 * Runs socket work in the background according to kind. Kind 0 opens a TLS connection for a
 * SimpleSSLSocket, checks the host name and publishes its streams. Any other kind treats target as
 * a ReconnectState: it sleeps for the current back-off delay, lengthens that delay, and reconnects
 * if the state is still active. Errors in kind 0 are printed, and input and output are left
 * unassigned.
 */
package com.e1c.mobile;

import android.os.AsyncTask;

import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

public final class SslSocketTask extends AsyncTask
{
    public final Object target;
    public final int kind;
    
    public SslSocketTask(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }
    
    @Override
    public final Object doInBackground(Object... params)
    {
        switch (kind)
        {
        case 0:
            // Opens the SSL connection of the socket
            SimpleSSLSocket socket = (SimpleSSLSocket)target;
            try
            {
                final SSLContext sc = SSLContext
                        .getInstance("TLS");
                // Null managers and a null random source select the platform defaults.
                sc.init(null, null, null);
                // TLS is layered over a plain Socket to the same host and port; autoClose true
                // closes that socket together with the SSL socket.
                socket.sslSocket = (SSLSocket)sc
                        .getSocketFactory()
                        .createSocket(new Socket(socket.host, socket.port), socket.host, socket.port,
                                true);
                socket.sslSocket.startHandshake();
                // Completing the handshake does not check the host name, so the default HTTPS
                // verifier is applied to the session. On a mismatch the socket is closed and the
                // exception falls into the catch below.
                if (!HttpsURLConnection.getDefaultHostnameVerifier()
                        .verify(socket.host, socket.sslSocket.getSession()))
                {
                    socket.sslSocket.close();
                    socket.sslSocket = null;
                    throw new SSLPeerUnverifiedException(socket.host);
                }
                socket.output = socket.sslSocket.getOutputStream();
                socket.input = socket.sslSocket.getInputStream();
            }
            catch (final Exception e)
            {
                e.printStackTrace();
            }
            return null;
        default:
            // Waits with a growing delay, then reconnects if still active
            try
            {
                Thread.sleep(((ReconnectState)target).wait);
                final ReconnectState reconnectState =
                        (ReconnectState)target;
                // The delay grows by 1000 ms per run until it reaches 4000. For example, starting
                // from 1000, successive runs sleep 1000, 2000, 3000, 4000, 4000 ms.
                if (reconnectState.wait < 4000L)
                    reconnectState.wait += 1000L;
            }
            catch (InterruptedException _ex)
            {
            }
            // active is tested and reconnect is called while holding the state's monitor, so the
            // two steps happen together for any code that locks the same object.
            synchronized (target)
            {
                if (((ReconnectState)target).active)
                    ((ReconnectState)target).reconnect();
            }
            return null;
        }
    }
}
