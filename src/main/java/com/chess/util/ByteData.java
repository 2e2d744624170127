/*
 * A ByteArrayOutputStream whose write(byte[]) throws no IOException, with its length and an input
 * stream over the bytes written so far.
 */
package com.chess.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** 可增长的字节缓冲区，用作HTTP请求和响应的内容 */
public final class ByteData extends ByteArrayOutputStream {
	@Override
	public void write(byte[] b) {
		write(b, 0, b.length);
	}

	public int length() {
		return count;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(buf, 0, count);
	}
}
