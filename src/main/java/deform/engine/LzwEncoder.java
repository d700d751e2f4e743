package deform.engine;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes animated GIF files: the header and frames, whose pixels this LZW code writer compresses.
 * Codes go out LSB-first in length-prefixed data sub-blocks.
 */
public class LzwEncoder {

	public int imgWidth, imgHeight;
	public byte pixels[];
	public int initCodeSize;
	public int remaining;
	public int pixelIndex;
	public int maxBits = 12; // max bits per LZW code
	/**
	 * Once nBits reaches maxBits, the width stops growing until a clear resets it.
	 */
	public int maxMaxCode = 4096; // code limit once maxBits is reached

	public int freeEntry = 0; // first unused entry

	// when set, the next written code resets the code width
	public boolean clearFlag = false;

	public int initBits; // initial number of bits/code
	public int nBits; // number of bits/code
	public int maxCode; // maximum code, given nBits

	// masks[n] keeps the lowest n bits
	public int[] masks = { 0x0000, 0x0001, 0x0003, 0x0007, 0x000F,
			0x001F, 0x003F, 0x007F, 0x00FF, 0x01FF, 0x03FF, 0x07FF, 0x0FFF,
			0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF };
	public int clearCode;
	public int EOFCode;

	public LzwEncoder(int width, int height, byte[] pixels, int colorDepth) {
		imgWidth = width;
		imgHeight = height;
		this.pixels = pixels;
		// The initial code size is at least 2, even for 1-bit colour.
		initCodeSize = Math.max(2, colorDepth);
	}

	/**
	 * Writes the GIF header, the logical screen with a 256-colour table (6 levels of red and blue, 7
	 * of green, 4 unused black entries) and the endless loop extension.
	 */
	public static void writeGifHeader(OutputStream out, int width, int height) throws IOException {
		out.write("GIF89a".getBytes());
		writeShort(out, width);
		writeShort(out, height);
		out.write(0xF7); // global colour table of 256 entries, 8 bits per primary
		out.write(new byte[] { 0, 0 });
		for (int i = 0; i < 256; i++) {
			out.write(i < 252 ? i / 42 * 51 : 0);
			out.write(i < 252 ? i / 6 % 7 * 255 / 6 : 0);
			out.write(i < 252 ? i % 6 * 51 : 0);
		}
		out.write(new byte[] { 0x21, (byte) 0xFF, 11 });
		out.write("NETSCAPE2.0".getBytes());
		out.write(new byte[] { 3, 1, 0, 0, 0 }); // loop count 0: forever
	}

	// Writes a frame shown for delay hundredths of a second, each pixel as its nearest table colour.
	public static void writeGifFrame(OutputStream out, Bitmap frame, int delay) throws IOException {
		int w = frame.getWidth(), h = frame.getHeight();
		int[] argb = new int[w * h];
		frame.getPixels(argb, 0, w, 0, 0, w, h);
		byte[] indexed = new byte[w * h];
		for (int i = 0; i < argb.length; i++) {
			int r = (argb[i] >> 16 & 255) * 5 + 127, g = (argb[i] >> 8 & 255) * 6 + 127, b = (argb[i] & 255) * 5 + 127;
			indexed[i] = (byte) ((r / 255 * 7 + g / 255) * 6 + b / 255);
		}
		out.write(new byte[] { 0x21, (byte) 0xF9, 4, 0 }); // graphic control
		writeShort(out, delay);
		out.write(new byte[] { 0, 0, 0x2C, 0, 0, 0, 0 }); // image at 0, 0
		writeShort(out, w);
		writeShort(out, h);
		out.write(0); // no local colour table, not interlaced
		new LzwEncoder(w, h, indexed, 8).encode(out);
	}

	public static void writeShort(OutputStream out, int value) throws IOException {
		out.write(value);
		out.write(value >> 8);
	}

	// Writes the pixels as GIF image data: the initial code size, the code packets and a terminator.
	public void encode(OutputStream outs) throws IOException {
		outs.write(initCodeSize);
		remaining = imgWidth * imgHeight;
		pixelIndex = 0;
		compress(initCodeSize + 1, outs);
		outs.write(0);
	}

	/**
	 * LZW with codes from bits wide up to maxBits: the longest known string is extended pixel by
	 * pixel, its (prefix code, pixel) pairs found in an open-addressed hash; once all 4096 codes are
	 * taken the table starts over after a clear code.
	 */
	public void compress(int bits, OutputStream outs) throws IOException {
		initBits = bits;
		nBits = initBits;
		maxCode = MAXCODE(nBits);
		clearCode = 1 << (initBits - 1);
		EOFCode = clearCode + 1;
		freeEntry = clearCode + 2;
		clearFlag = false;
		accumCount = 0;
		int ent = nextPixel();
		clearHash(hSize);
		writeCode(clearCode, outs);
		int c;
		while ((c = nextPixel()) != -1) {
			int fcode = (c << maxBits) + ent;
			int i = fcode % hSize;
			// A taken slot sends the probe back by a second hash, which visits every slot.
			int disp = i == 0 ? 1 : hSize - i;
			while (hashTable[i] >= 0 && hashTable[i] != fcode) {
				i -= disp;
				if (i < 0)
					i += hSize;
			}
			if (hashTable[i] == fcode) {
				ent = codeTable[i];
				continue;
			}
			writeCode(ent, outs);
			ent = c;
			if (freeEntry < maxMaxCode) {
				codeTable[i] = freeEntry++;
				hashTable[i] = fcode;
			} else {
				clearHash(hSize);
				freeEntry = clearCode + 2;
				clearFlag = true;
				writeCode(clearCode, outs);
			}
		}
		writeCode(ent, outs);
		writeCode(EOFCode, outs);
	}

	public final int nextPixel() {
		// -1 signals that all pixels have been consumed.
		if (remaining == 0)
			return -1;
		remaining--;
		byte pix = pixels[pixelIndex++];
		return pix & 0xff;
	}

	public final int MAXCODE(int bits) {
		return (1 << bits) - 1;
	}

	public void clearHash(int hSize) {
		for (int i = 0; i < hSize; ++i)
			hashTable[i] = -1;

	}

	public int curAccum = 0;
	public int curBits = 0;

	public byte accumBuf[] = new byte[256];

	// Add a character to the end of the current packet, and if it is 254
	// characters, flush the packet to the stream.
	public void addByte(byte accumByte, OutputStream outs) throws IOException {
		accumBuf[accumCount++] = accumByte;
		// Each packet is a count byte followed by at most 254 data bytes.
		if (accumCount >= 254 && accumCount > 0) {
			outs.write(accumCount);
			outs.write(accumBuf, 0, accumCount);
			accumCount = 0;
		}
	}

	public int hashTable[] = new int[5003];
	public int codeTable[] = new int[5003];
	public int hSize = 5003;

	// Appends a code of nBits bits to the packet stream; EOFCode flushes what is left.
	public void writeCode(int code, OutputStream outs) throws IOException {

		// Keeps only the bits still pending before the new code is ORed in above them.
		curAccum &= masks[curBits];
		if (curBits > 0)
			curAccum |= (code << curBits);
		else
			curAccum = code;
		// For example, 3 pending bits plus a 9-bit code make 12 bits. One byte is emitted and 4
		// bits remain.
		curBits += nBits;
		while (curBits >= 8) {
			addByte((byte) (curAccum & 0xff), outs);
			curAccum >>= 8;
			curBits -= 8;
		}
		/*
		 * Next code
		 */
		if (freeEntry > maxCode || clearFlag) {
			if (clearFlag) {
				maxCode = MAXCODE(nBits = initBits);
				clearFlag = false;
			} else {
				++nBits;
				if (nBits == maxBits)
					maxCode = maxMaxCode;
				else
					maxCode = MAXCODE(nBits);
			}
		}

		if (code == EOFCode) {
			// At EOF, write the rest of the buffer.
			while (curBits > 0) {
				addByte((byte) (curAccum & 0xff), outs);
				curAccum >>= 8;
				curBits -= 8;
			}
			// flush packet
			if (accumCount > 0) {
				outs.write(accumCount);
				outs.write(accumBuf, 0, accumCount);
				accumCount = 0;
			}
		}

	}

	public int accumCount;

}
