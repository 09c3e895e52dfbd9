/*
 * Reads back, in write order, the fields of a byte record made by ChunkWriter: the modified-UTF-8
 * key first, then 4-byte big-endian ints.
 */
package com.calderio.tax.data;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a record written by ChunkWriter.
 */
public final class ChunkReader {
	private final DataInputStream in;

	public ChunkReader(String name, byte[] data) {
		in = new DataInputStream(new ByteArrayInputStream(data));
	}

	/** Reads the key that ChunkWriter.writeString wrote first. */
	public String readHeader() throws IOException {
		// Throws EOFException when the data ends before the field does.
		return in.readUTF();
	}

	public int readInt() throws IOException {
		return in.readInt();
	}

	public void close() throws IOException {
		in.close();
	}
}
