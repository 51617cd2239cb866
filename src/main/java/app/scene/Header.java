/*
 * Reads one archive file holding a count followed by that many records, each an int and then two
 * unsigned bytes, into the static headers array, reusing existing slots on a reload.
 */
package app.scene;

import app.config.Motion;
import app.config.Setting;
import app.archive.Archive;
import app.stream.Buffer;

public final class Header {
	public int varp;
	public int highBit;
	public int lowBit;
	public static Header[] headers;
	public static void load(Archive archive) {
		byte[] data = archive.getFile(Motion.decryptString(""));
		Buffer buffer = new Buffer(data);
		int count = buffer.readInt();
		if (headers == null) 
			headers = new Header[count];
		int i = 0;
		while (i < count) {
			if (headers[i] == null)
				headers[i] = new Header();
			headers[i++].load(buffer);
		}
		// Bytes left over after the last record only cause a printed message; the load still
		// completes.
		if (buffer.position != buffer.data.length) {
			System.out.println(Setting.decode(""));
		}
	}
	private void load(Buffer buffer) {
		varp = buffer.readInt();
		lowBit = buffer.readUnsignedByte();
		highBit = buffer.readUnsignedByte();
	}
}
