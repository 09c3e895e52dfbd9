/*
 * Encodes a byte array as a US-ASCII Base64 string. encode first works out the exact output length
 * from the encoder's padding and line-break settings, sizes the encoder's buffer to it, then lets
 * the encoder fill that buffer.
 */
package com.calderio.tax.base64;

import java.io.UnsupportedEncodingException;

public class Base64 {
	private Base64() {
	}

	public static String encode(byte[] byteArray) {
		try {
			int len = byteArray.length;
			final Encoder encoder = new Encoder();
			// Each full 3-byte group gives 4 characters. For example, 5 bytes give 4 characters,
			// plus 4 more when padded (8) or 3 more when not (7).
			int outLen = len / 3 * 4;
			if(encoder.padded) {
				if(len % 3 > 0) {
					outLen += 4;
				}
			} else {
				switch(len % 3) {
				case 1:
					outLen += 2;
					break;

				case 2:
					outLen += 3;
				}
			}

			if(encoder.breakLines && len > 0) {
				// One separator is added for each started 57-byte input line, so 58 bytes give two
				// lines and two separators.
				int lineCount = (len - 1) / 57 + 1;
				int separatorLen = encoder.useCrlf?2:1;
				outLen += lineCount * separatorLen;
			}

			encoder.buffer = new byte[outLen];
			encoder.process(byteArray, len);

			assert encoder.position == outLen;

			return new String(encoder.buffer, "US-ASCII");
		} catch(UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}
}
