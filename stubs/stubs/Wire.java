package stubs;

import app.data.model.DataStream;
import app.data.model.NetworkReader;
import app.data.model.ProgressListener;
import app.data.model.ProtocolMessage;
import app.data.model.RoundTripPing;
import gui.HexCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The server side of the wire, for the stand-ins of the spreader and the FTS host: reads a request
 * from the a-p hex query the client sends, and writes an answer as the little-endian bytes the
 * client reads, both through the project's own message classes.
 */
final class Wire implements DataStream, NetworkReader, ProgressListener {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteBuffer in;

	private Wire(byte[] bytes) {
		in = bytes == null ? null : ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** The request in a hex query. */
	static ProtocolMessage read(String hex) throws Exception {
		Wire w = new Wire(HexCodec.hexToBytes(hex));
		return new RoundTripPing().receiveMessage(w, true, w, null);
	}

	/** The bytes of an answer, in the latest version of each type (writer magic 0). */
	static byte[] bytes(ProtocolMessage m) throws Exception {
		Wire w = new Wire(null);
		m.sendMessage(w, (short)0, (byte)0, null);
		return w.out.toByteArray();
	}

	public void write(byte value) {
		out.write(value);
	}

	public void write(short value) {
		put(value, 2);
	}

	public void write(int value) {
		put(value, 4);
	}

	public void write(float value) {
		put(Float.floatToIntBits(value), 4);
	}

	public void write(double value) {
		put(Double.doubleToLongBits(value), 8);
	}

	public void write(String value) {
		byte[] b = value.getBytes();
		put(b.length, 4);
		out.write(b, 0, b.length);
	}

	private void put(long value, int bytes) {
		for (int i = 0; i < bytes; i++)
			out.write((int)(value >> 8 * i));
	}

	public String readString2() {
		return "";
	}

	public byte readByte() {
		return in.get();
	}

	public short readShort() {
		return in.getShort();
	}

	public int readInt() {
		return in.getInt();
	}

	public float readFloat() {
		return in.getFloat();
	}

	public double readDouble() {
		return in.getDouble();
	}

	public String readString() {
		byte[] b = new byte[in.getInt()];
		in.get(b);
		return new String(b);
	}

	public void loadedFromNetwork(int currentItem, int totalItems) {
	}
}
