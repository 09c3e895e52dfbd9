/*
 * Accumulates a record in memory. Callers write fields in the order the reader expects and take
 * the bytes with toBytes.
 */
package com.calderio.tax.data;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes a byte record: strings (modified UTF-8 with a 2-byte length), 4-byte ints and raw bytes.
 * ChunkReader reads it back.
 */
public final class ChunkWriter {
	public final ByteArrayOutputStream stream = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(stream);

	public void writeString(String s) throws IOException {
		// writeUTF throws UTFDataFormatException when the encoded string exceeds 65535 bytes.
		out.writeUTF(s);
	}

	public void writeInt(int i) throws IOException {
		out.writeInt(i);
	}

	public void writeBytes(byte[] b) throws IOException {
		// Raw bytes carry no length prefix, so the reader must already know how many to take.
		out.write(b);
	}

	/** The bytes written so far. */
	public byte[] toBytes() {
		return stream.toByteArray();
	}

	public void release() throws IOException {
		out.close();
	}
}
