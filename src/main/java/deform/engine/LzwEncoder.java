package deform.engine;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The GIF LZW code writer. Codes go out LSB-first in length-prefixed data sub-blocks.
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

	public LzwEncoder(int width, int height, byte[] pixels, int color_depth) {
		imgWidth = width;
		imgHeight = height;
		this.pixels = pixels;
		// The initial code size is at least 2, even for 1-bit colour.
		initCodeSize = Math.max(2, color_depth);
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
