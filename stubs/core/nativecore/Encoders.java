// Stand-in for the native core's image encoders of the printer drivers: Robolectric shadows that
// encode the pixels for real.
package nativecore;

import com.e1c.mobile.PrinterDriverPCL3;
import com.e1c.mobile.PrinterDriverZPL;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class Encoders {
	@Implements(PrinterDriverPCL3.class)
	public static class ShadowPrinterDriverPCL3 {
		/**
		 * Per row the red, green and blue planes, one bit a pixel (set where the channel is at
		 * least 128), each compressed with PackBits (PCL compression mode 2).
		 */
		@Implementation
		protected static byte[][] coloredTIFFEncoding(int[] colors, int height, int width) {
			byte[][] planes = new byte[height * 3][];
			for (int y = 0; y < height; y++) {
				for (int plane = 0; plane < 3; plane++) {
					int shift = 16 - plane * 8;
					byte[] row = new byte[(width + 7) / 8];
					for (int x = 0; x < width; x++)
						if (((colors[y * width + x] >> shift) & 0xff) >= 128)
							row[x / 8] |= 0x80 >> (x % 8);
					planes[y * 3 + plane] = packBits(row);
				}
			}
			return planes;
		}

		/** Runs of 2 to 128 equal bytes as (1 - n, byte), other bytes as (n - 1, n bytes). */
		static byte[] packBits(byte[] data) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int i = 0;
			while (i < data.length) {
				int run = 1;
				while (i + run < data.length && run < 128 && data[i + run] == data[i])
					run++;
				if (run > 1) {
					out.write(1 - run);
					out.write(data[i]);
					i += run;
					continue;
				}
				int start = i;
				while (i < data.length && i - start < 128 && (i + 1 >= data.length || data[i + 1] != data[i]))
					i++;
				out.write(i - start - 1);
				out.write(data, start, i - start);
			}
			return out.toByteArray();
		}
	}

	@Implements(PrinterDriverZPL.class)
	public static class ShadowPrinterDriverZPL {
		/**
		 * The GRF bitmap: rows of whole bytes, one bit a pixel, set for a dark pixel (below half
		 * brightness).
		 */
		@Implementation
		protected static byte[] encodeBitmapToGRF(int[] colors, int height, int width) {
			int rowBytes = (width + 7) / 8;
			byte[] grf = new byte[height * rowBytes];
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++) {
					int c = colors[y * width + x];
					if (((c >> 16 & 0xff) + (c >> 8 & 0xff) + (c & 0xff)) / 3 < 128)
						grf[y * rowBytes + x / 8] |= 0x80 >> (x % 8);
				}
			return grf;
		}
	}
}
