/*
 * Runs PrintToolsImpl against a fake printer: a loopback ServerSocket whose accepting thread
 * records every byte received and, given a reply, answers each "~HS" status query with it. Tests
 * print small bitmaps over TCP or Robolectric's Bluetooth socket shadow, decode the PCL3 raster
 * data or compare ZPL jobs exactly, and check the codes for bad types, a missing connection and
 * status flags. disconnect() runs after every test because connection and driver are static fields
 * that would carry over.
 */
package com.e1c.mobile;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.os.Parcel;

import java.io.*;
import java.net.*;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

public class PrintingTest extends AppTestCase {
	/**
	 * OK is an 80-character status reply with no flag set. ZPL_JOB is the exact stream printLabels
	 * must produce: a status query, both images stored as GRF, a setup label, a label placing the
	 * second image two dots below the first, a label deleting them, and a final status query.
	 */
	static final String OK = "0".repeat(80), ZPL_JOB = "~HS~DGRIMAGE1.GRF,4,2,8040FFC0\n~DGRIMAGE2.GRF,4,2,8040FFC0\n"
			+ "^XA^MNN^LL4^LH0,0^JUS^XZ^XA^POI^FO0,0^XGRIMAGE1.GRF,1,1^FS^FO0,2^XGRIMAGE2.GRF,1,1^FS^XZ"
			+ "^XA^IDR:RIMAGE1.GRF^FS^IDR:RIMAGE2.GRF^FS^XZ~HS";
	final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));

	public PrintingTest() throws IOException {}

	@After
	public void disconnect() throws IOException {
		PrintToolsImpl.disconnectLastConnection();
		BluetoothDiscovery.connection = null;
		PrintToolsImpl.printerDriver = null;
		server.close();
	}

	/** What one connection sent; ~HS gets reply, a short one ends it. */
	FutureTask<String> printer(String reply) {
		FutureTask<String> job = new FutureTask<>(() -> {
			StringBuilder in = new StringBuilder();
			try (Socket socket = server.accept()) {
				for (int b; (b = socket.getInputStream().read()) >= 0; ) {
					// Each byte becomes one char from 0 to 255, so the PCL3 test can cast it back
					// to a signed byte. The reply follows every "~HS", so a ZPL job gets two.
					if (in.append((char) b).toString().endsWith("~HS") && reply != null) {
						socket.getOutputStream().write(reply.getBytes());
						// A reply under 80 characters makes the fake printer close right after it,
						// giving the driver a truncated status.
						if (reply.length() < 80) break;
					}
				}
			}
			return in.toString();
		});
		new Thread(job).start();
		return job;
	}

	boolean connect(int printerType) {
		return PrintToolsImpl.connectToPrinter("printer", "127.0.0.1", server.getLocalPort(), 1, 9, printerType);
	}

	/**
	 * A 10 by 2 label: row 0 black at pixels 0 and 9 and white between, row 1 all black. The ZPL
	 * encoder turns row 0 into bits 1000000001, bytes 80 40, and row 1 into FF C0, the 8040FFC0 in
	 * ZPL_JOB. The four return codes are joined, so "0000" means every step returned 0.
	 */
	static String printLabels() {
		int[] px = new int[20];
		Arrays.fill(px, 0xFF000000);
		Arrays.fill(px, 1, 9, -1);
		Bitmap label = Bitmap.createBitmap(px, 10, 2, Bitmap.Config.ARGB_8888);
		return "" + PrintToolsImpl.startPrinting() + PrintToolsImpl.sendImageToPrinter(label)
				+ PrintToolsImpl.sendImageToPrinter(label) + PrintToolsImpl.endPrinting();
	}

	static String status(int flag) {
		return "0".repeat(flag) + "1" + "0".repeat(79 - flag);
	}

	@Test
	public void printsPcl3OverTcp() throws Exception {
		FutureTask<String> job = printer(null);
		assertTrue(connect(0));
		// Row 0 (i below 40) is white, k 7; then k = i / 3 % 8 cycles the eight full-intensity
		// colours, three pixels each, bit 2 of k setting red, bit 1 green, bit 0 blue. For i = 43,
		// k = 14 % 8 = 6, giving 0xFFFFFF00.
		int[] px = new int[120], got = new int[120];
		for (int i = 0; i < 120; i++) {
			int k = i < 40 ? 7 : i / 3 % 8;
			px[i] = 0xFF000000 | (k >> 2) * 0xFF0000 | (k >> 1 & 1) * 0xFF00 | (k & 1) * 0xFF;
		}
		assertEquals(0, PrintToolsImpl.startPrinting());
		assertEquals(0, PrintToolsImpl.sendImageToPrinter(Bitmap.createBitmap(px, 40, 3, Bitmap.Config.ARGB_8888)));
		assertEquals(0, PrintToolsImpl.newPage());
		assertEquals(0, PrintToolsImpl.endPrinting());
		String out = job.get(5, SECONDS), planes = "";
		String head = "\033%-12345X\033E\033&l26A\033&l0E\033&l0L\033*t300R\033*r3U\033*r0F\033*r1A\033*b2M";
		assertTrue(out.startsWith(head));
		Arrays.fill(got, 0xFF000000);
		Matcher m = Pattern.compile("\033\\*b(\\d+)([VW])").matcher(out);
		int pos = head.length();
		for (int plane = 0; m.region(pos, out.length()).lookingAt(); plane++) {
			planes += m.group(2);
			pos = m.end() + Integer.parseInt(m.group(1));
			ByteArrayOutputStream bits = new ByteArrayOutputStream();
			for (int i = m.end(); i < pos; ) {
				// A negative control byte n repeats the next byte 1 - n times (the inner loop runs
				// |n| + 1 times on one char); a non-negative n copies the next n + 1 bytes.
				int n = (byte) out.charAt(i++);
				for (int k = 0; k <= Math.abs(n); k++) bits.write(out.charAt(n < 0 ? i : i + k));
				i += n < 0 ? 1 : n + 1;
			}
			// Plane p is row p / 3 and colour p % 3, red, green then blue; each set bit ORs that
			// channel's 0xFF into the opaque black start pixel.
			for (int x = 0; x < 40; x++)
				got[plane / 3 * 40 + x] |= (bits.toByteArray()[x / 8] >> 7 - x % 8 & 1) * (0xFF0000 >> plane % 3 * 8);
		}
		assertEquals("VVWVVWVVW", planes);
		assertArrayEquals(px, got);
		assertEquals("\f\033*rC\033%-12345X\033E", out.substring(pos));
	}

	@Test
	public void printsZplOverTcp() throws Exception {
		FutureTask<String> job = printer(OK);
		assertTrue(connect(1));
		assertEquals("0000", printLabels());
		assertEquals(ZPL_JOB, job.get(5, SECONDS));
	}

	@Test
	public void printsOverBluetooth() throws Exception {
		BluetoothConnection.adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothSocket socket = BluetoothConnection.adapter.getRemoteDevice("00:11:22:33:44:55")
				.createRfcommSocketToServiceRecord(BluetoothConnection.SERIAL_PORT);
		shadowOf(socket).getInputStreamFeeder().write((OK + OK).getBytes());
		assertTrue(PrintToolsImpl.connectToPrinter("printer", "00:11:22:33:44:55", 0, 0, 9, 1));
		assertEquals("0000", printLabels());
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		assertEquals(ZPL_JOB, new String(sink.readNBytes(sink.available())));
	}

	@Test
	public void printsAgainAfterDisconnect() throws Exception {
		FutureTask<String> first = printer(null);
		assertTrue(connect(1));
		// The fake printer got nothing before the disconnect closed the socket, so connecting
		// sends no bytes. Each later round must print the whole job, and job.get returning shows
		// the driver closed that connection itself.
		assertEquals(0, PrintToolsImpl.disconnectLastConnection());
		assertEquals("", first.get(5, SECONDS));
		for (int i = 0; i < 2; i++) {
			FutureTask<String> job = printer(OK);
			assertTrue(connect(1));
			assertEquals("0000", printLabels());
			assertEquals(ZPL_JOB, job.get(5, SECONDS));
		}
	}

	@Test
	public void parcelsPaperSizes() {
		for (PaperSize size : PaperSize.values()) {
			Parcel parcel = Parcel.obtain();
			parcel.writeParcelable(size, 0);
			parcel.setDataPosition(0);
			assertSame(size, parcel.readParcelable(PaperSize.class.getClassLoader(), PaperSize.class));
		}
		assertEquals("Env 10, A4", PaperSize.ENV_10 + ", " + PaperSize.A4);
	}

	@Test
	public void refusesUnknownTypesAndMissingConnection() throws Exception {
		FutureTask<String> job = printer(null);
		assertTrue(connect(0));
		StreamConnection connection = BluetoothDiscovery.connection;
		assertFalse(connect(2));
		assertFalse(PrintToolsImpl.connectToPrinter("printer", "127.0.0.1", server.getLocalPort(), 2, 9, 0));
		assertSame(connection, BluetoothDiscovery.connection);
		assertEquals(0, PrintToolsImpl.disconnectLastConnection());
		assertEquals(4, PrintToolsImpl.startPrinting());
		BluetoothDiscovery.connection = null;
		assertEquals(4, PrintToolsImpl.startPrinting());
		job.get(5, SECONDS); // no accept left running, so the closed server stops listening
		server.close();
		assertFalse(connect(0));
	}

	@Test
	public void reportsPrinterStatus() throws Exception {
		for (String reply : new String[] {status(5), status(45), OK.substring(40)}) {
			printer(reply);
			assertTrue(connect(1));
			assertEquals(reply.length() < 80 ? 4 : 5, PrintToolsImpl.startPrinting());
		}
	}
}
