/*
 * Encodes bytes into the buffer and position fields of Base64Coder, three input bytes to four
 * output characters, with optional padding and line breaks. The flags must be set before process
 * runs.
 */
package com.calderio.tax.base64;

/**
 * Standard-alphabet Base64 engine driven by Base64.encode, which sizes buffer exactly.
 */
final class Encoder extends Base64Coder {
	private static final byte[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

	public boolean padded = true;
	public boolean breakLines = false;
	public boolean useCrlf = false;

	/**
	 * Writes the Base64 of input[0..len) into buffer from 0; with breakLines a separator follows
	 * every 76 chars and the last line.
	 */
	public void process(byte[] input, int len) {
		position = 0;
		int lineBytes = 0;
		for (int i = 0; i < len; i += 3) {
			// The last group may hold only 1 or 2 bytes. For example, a single byte gives 2
			// characters, plus "==" when padded.
			int n = Math.min(3, len - i);
			int bits = (input[i] & 0xff) << 16;
			if (n > 1) bits |= (input[i + 1] & 0xff) << 8;
			if (n > 2) bits |= input[i + 2] & 0xff;
			buffer[position++] = ALPHABET[(bits >> 18) & 0x3f];
			buffer[position++] = ALPHABET[(bits >> 12) & 0x3f];
			if (n > 1) buffer[position++] = ALPHABET[(bits >> 6) & 0x3f];
			else if (padded) buffer[position++] = '=';
			if (n > 2) buffer[position++] = ALPHABET[bits & 0x3f];
			else if (padded) buffer[position++] = '=';
			lineBytes += n;
			// 57 input bytes make exactly 76 characters, so a line ends there. The final partial
			// line also gets a separator.
			if (breakLines && (lineBytes == 57 || i + n >= len)) {
				if (useCrlf) buffer[position++] = '\r';
				buffer[position++] = '\n';
				lineBytes = 0;
			}
		}
	}
}
