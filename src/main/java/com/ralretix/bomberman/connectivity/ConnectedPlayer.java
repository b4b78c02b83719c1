/*
 * Represents a remote player reached over a stream socket, either Bluetooth or TCP, behind a
 * common wrapper interface. Creating one immediately builds a Connection, which starts the threads
 * that read from the socket, so the socket field is assigned first. Outgoing traffic uses fixed
 * five-byte frames of type, player number and three parameters, or a five-byte header followed by
 * a body of any length.
 */
package com.ralretix.bomberman.connectivity;

import android.bluetooth.BluetoothSocket;

import com.ralretix.bomberman.PlayerData;
import com.ralretix.bomberman.game.GameManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ConnectedPlayer extends PlayerData {
	public SocketWrapper socket;
	public Connection connection;
	
	public ConnectedPlayer(SocketWrapper pSocket) {
		socket = pSocket;
		connection = new Connection(this);
	}
	
	public ConnectedPlayer(BluetoothSocket pSocket) {
		this(new BluetoothSocketWrapper(pSocket));
	}
	
	public ConnectedPlayer(Socket pSocket) {
		this(new InternetSocketWrapper(pSocket));
	}
	
	/**
	 * Type 0 is read by the peer's Connection as a lost connection. The local socket is closed
	 * only after that frame is written.
	 */
	public void disconnect() {
		sendMsg((byte) 0);
		connection.cancel();
	}
	
	/**
	 * Sends the message to the other player.
	 * @param msg the message type
	 * @return true when succeeded, false when this method failed.
	 */
	public boolean sendMsg(byte msg){
		// The remaining four bytes stay zero, so every frame keeps the fixed five-byte size the
		// reader expects.
		final byte[] buffer = new byte[5];
		buffer[0] = msg;
		try{
			OutputStream os = socket.getOutputStream();
			os.write(buffer);
			os.flush();
			return true;
		}catch(IOException e){
			return false;
		}
	}
	
	public boolean sendMsg(byte msg, int playernum, int param1, int param2, int param3) {
		final byte[] buffer = new byte[5];
		buffer[0] = msg;
		// Each value is cut to its low eight bits. For example, 300 becomes 44, and 200 is read
		// back as -56 by a signed byte reader.
		buffer[1] = (byte) playernum;
		buffer[2] = (byte) param1;
		buffer[3] = (byte) param2;
		buffer[4] = (byte) param3;
		try{
			OutputStream os = socket.getOutputStream();
			os.write(buffer);
			os.flush();
			return true;
		}catch(IOException e){
			return false;
		}
	}
	
	/**
	 * Writes the header of a long message and returns the stream for the rest of it.
	 * @param msg the message type
	 * @return the output stream of the socket
	 */
	public OutputStream sendLongMsg(byte msg, int target) throws IOException{
		final byte[] buffer = new byte[5];
		buffer[0] = GameManager.WHAT_LONG_MESSAGE;
		buffer[1] = msg;
		// The header is [WHAT_LONG_MESSAGE, msg, target, 0, 0], so the reader's first byte routes
		// it to the long-message path.
		buffer[2] = (byte) target;
		// The stream is not flushed here. The caller writes the body to the returned stream and
		// must flush it.
		OutputStream os = socket.getOutputStream(); 
		os.write(buffer);
		return os;
	}
	
	public static class BluetoothSocketWrapper implements SocketWrapper {
        private BluetoothSocket mSocket;
        public BluetoothSocketWrapper(BluetoothSocket pSocket) {
        	mSocket = pSocket;
        }
		@Override
		public OutputStream getOutputStream() throws IOException {
			return mSocket.getOutputStream();
		}
		@Override
		public InputStream getInputStream() throws IOException {
			return mSocket.getInputStream();
		}
		@Override
		public void close() throws IOException {
			mSocket.close();
		}
		@Override
		public String getName() {
			return mSocket.getRemoteDevice().getName();
		}
    }
	
	public static class InternetSocketWrapper implements SocketWrapper {
        private Socket mSocket;
        public InternetSocketWrapper(Socket pSocket) {
        	mSocket = pSocket;
        }
		@Override
		public OutputStream getOutputStream() throws IOException {
			return mSocket.getOutputStream();
		}
		@Override
		public InputStream getInputStream() throws IOException {
			return mSocket.getInputStream();
		}
		@Override
		public void close() throws IOException {
			mSocket.close();
		}
		@Override
		public String getName() {
			return "TEST";
		}
    }
	
	public interface SocketWrapper {
		public OutputStream getOutputStream() throws IOException;
		public InputStream getInputStream() throws IOException;
		public void close() throws IOException;
		public String getName();
	}
}
