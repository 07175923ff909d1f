/*
 * Tests SimpleSSLSocket and the reconnect path of ReconnectState and SslSocketTask against local
 * TLS echo servers. makeCertificates runs the JDK's keytool twice to put self-signed EC key pairs
 * for "localhost" and "otherhost" into one PKCS12 file and makes that file the trust store, so the
 * client trusts both and only the host name check tells them apart. serve() loads the file, keeps
 * one key and echoes what each client sends.
 */
package com.e1c.mobile;

import static org.junit.Assert.*;

import android.os.AsyncTask;
import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.util.concurrent.FutureTask;
import javax.net.ssl.*;
import org.junit.*;

public class SslSocketTest extends AppTestCase {
	static File store;
	static final char[] PASS = "secret".toCharArray();

	@BeforeClass
	public static void makeCertificates() throws Exception {
		store = File.createTempFile("tls", ".p12");
		// Only the unique name is wanted; the empty file is removed so keytool creates the
		// keystore rather than reading an empty one.
		store.delete();
		store.deleteOnExit();
		for (String host : new String[] {"localhost", "otherhost"})
			assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC",
					"-alias", host, "-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-keystore", store.getPath(),
					"-storepass", "secret").inheritIO().start().waitFor());
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
	}

	@AfterClass
	public static void forgetCertificates() {
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
	}

	/** An echo server on 127.0.0.1 whose certificate is the one for host. */
	static SSLServerSocket serve(String host, int port) throws Exception {
		KeyStore keys = KeyStore.getInstance(store, PASS);
		// The entry is deleted from the loaded copy only, so the file keeps both keys for later
		// calls.
		keys.deleteEntry(host.equals("localhost") ? "otherhost" : "localhost");
		KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509");
		factory.init(keys, PASS);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try {
				for (;;) {
					Socket s = server.accept();
					new Thread(() -> {
						try (s) {
							s.getInputStream().transferTo(s.getOutputStream());
						} catch (IOException e) {
						}
					}).start();
				}
			} catch (IOException e) {
			}
		}).start();
		return server;
	}

	@Test
	public void talksToTrustedServer() throws Exception {
		try (SSLServerSocket server = serve("localhost", 0)) {
			SimpleSSLSocket s = new SimpleSSLSocket("localhost", server.getLocalPort());
			assertTrue(s.connect());
			assertEquals(5, s.write("hello".getBytes()));
			assertArrayEquals("hello".getBytes(), s.read(9));
			s.close();
			// close completes on another thread, so the test polls up to about a second for
			// sslSocket to be cleared.
			for (int i = 0; s.sslSocket != null && i < 100; i++)
				Thread.sleep(10);
			assertNull(s.input);
			assertNull(s.sslSocket);
		}
	}

	@Test
	public void leavesOtherHostsCertificateUnconnected() throws Exception {
		try (SSLServerSocket server = serve("otherhost", 0)) {
			SimpleSSLSocket s = new SimpleSSLSocket("localhost", server.getLocalPort());
			assertFalse(s.connect());
			assertNull(s.sslSocket);
		}
	}

	@Test
	public void closesItsSocketWhenTheHandshakeFails() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// A plain TCP peer reads the ClientHello, answers with text that is not TLS, then
			// drains to end of stream. transferTo returns only once the client closes, so
			// peer.get() completing shows the failed handshake closed the socket; a 5 s read
			// timeout throws instead.
			FutureTask<Long> peer = new FutureTask<>(() -> {
				try (Socket p = server.accept()) {
					p.setSoTimeout(5000);
					p.getInputStream().read(new byte[4096]);
					p.getOutputStream().write("no TLS here\r\n".getBytes());
					return p.getInputStream().transferTo(OutputStream.nullOutputStream());
				}
			});
			new Thread(peer).start();
			assertFalse(new SimpleSSLSocket("localhost", server.getLocalPort()).connect());
			peer.get();
		}
	}

	@Test
	public void reconnectsOnceServerIsUpAndNotWhenInactive() throws Exception {
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = free.getLocalPort();
		free.close();
		ReconnectState state = new ReconnectState(new SimpleSSLSocket("localhost", port));
		state.wait = 100;
		SSLServerSocket server;
		// reconnect returns before any connection exists, and the server starts only afterwards,
		// inside the same lock on state, so the first attempt fails and a retry must succeed.
		synchronized (state) {
			state.reconnect();
			assertNull(state.socket.input);
			server = serve("localhost", port);
		}
		try (server) {
			for (int i = 0; state.socket.input == null && i < 1000; i++)
				Thread.sleep(10);
			assertNotNull(state.socket.input);
			// wait has grown from 100 to 1100 by the time the connection succeeds.
			assertEquals(1100, state.wait);
			ReconnectState stopped = new ReconnectState(new SimpleSSLSocket("localhost", port));
			// An inactive state with zero wait, run to completion, must not connect although a
			// server now listens on the port.
			stopped.active = false;
			stopped.wait = 0;
			new SslSocketTask(1, stopped).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
			assertNull(stopped.socket.input);
			state.socket.close();
		}
	}
}
