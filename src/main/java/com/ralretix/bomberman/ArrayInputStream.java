/*
 * Serves the bytes of an array as an InputStream through one cursor that read and skip move
 * forward and reset moves back to the position saved by mark. Bulk reads and skips stop at the
 * array end, and available reports the bytes left.
 */
package com.ralretix.bomberman;

import java.io.IOException;
import java.io.InputStream;

public class ArrayInputStream extends InputStream {

	private byte[] mArray;
	private int mPos;
	private int mMark;
	private int mReadLimit;
	
	public ArrayInputStream(byte[] array) {
		mArray = array;
	}
	
	@Override 
	public int read() throws IOException { 
		if(mPos >= mArray.length) {
			return -1;
		}
		int b = mArray[mPos] & 0xFF;
		mPos++;
		return b;
	}
	
	@Override 
	public int read(byte[] b) throws IOException { 
		return read(b, 0, b.length);
	}
	
	@Override 
	public int read(byte[] buffer, int offset, int length) throws IOException { 
		// Shortens the request to the bytes left: with 10 bytes, position 8 and length 4, two
		// bytes are copied and 2 is returned. With nothing left it returns -1.
		if(mPos + length > mArray.length) { 
			length = mArray.length - mPos;
			if(length == 0) {
				return -1;
			}
		}
		System.arraycopy(mArray, mPos, buffer, offset, length);
		mPos += length;
		
		return length;
	}
	
	@Override 
	public boolean markSupported() {
		return true;
	}
	
	@Override 
	public void mark (int readlimit) {
		mMark = mPos;
		mReadLimit = readlimit;
	}
	
	@Override 
	public synchronized void reset() throws IOException {
		if(mPos - mMark > mReadLimit) {
			throw new IOException("READ LIMIT EXCEEDED");
		}
		mPos = mMark;
	}
	
	@Override 
	public long skip(long byteCount) throws IOException {
		if(mPos + byteCount > mArray.length) {
			byteCount = mArray.length - mPos;
		}
		
		mPos += byteCount;
		return byteCount;
	}
	
	@Override
	public int available() throws IOException {
		return mArray.length - mPos;
	}

	@Override
	public void close() throws IOException {
		super.close();
		mArray = null;
		mPos = -1;
	}
}
