/*
 * Loads a count-prefixed archive file of opcode-encoded node records into the static nodes array.
 * It also collects, in indices, the position of each record that carries opcode 3, and count tells
 * how many of those entries are valid.
 */
package app.scene;

import app.archive.Archive;
import app.stream.Buffer;
import app.stream.RandomGenerator;

public class ModelNode {
	public static ModelNode[] nodes;
	public static int count;
	public static int total;
	public static int[] indices;
	public int groupIndex;
	public String label;
	public int parent;
	public int depth;
	public boolean visible = false;
	public int child;
	public int kind;

	public static void load(Archive archive) {
		Buffer buffer = new Buffer(archive.getFile(RandomGenerator.deobfuscateString("")));
		// Reset before parsing because opcode 3 appends at indices[count++]; without the reset, a
		// reload would append after the previous load's entries.
		count = 0;
		total = buffer.readInt();
		if (nodes == null)
			nodes = new ModelNode[total];
		if (indices == null)
			indices = new int[total];
		for (int i = 0; i < total; i++) {
			// A reused node keeps the fields from an earlier load unless its new record sets them
			// again.
			if (nodes[i] == null)
				nodes[i] = new ModelNode();
			nodes[i].load(buffer, i);
		}
		if (buffer.position != buffer.data.length) {
			System.out.println(new StringBuilder(Archive.decode("")).append(buffer.position)
					.append(RandomGenerator.deobfuscateString("")).append(buffer.data.length).toString());
		}
	}

	/**
	 * XORs the characters from the last one backwards, alternating between two keys.
	 */
	public static String decode(String text) {
		int length = text.length();
		char[] chars = new char[length];
		// secondKey is 64 ^ 5 = 69 and firstKey is 8 ^ 7 = 15, and the last character uses
		// firstKey. For length 3, indexes 2 and 0 use 15 and index 1 uses 69. Because XOR undoes
		// itself, applying decode twice returns the input.
		int secondKey = 4 << 4 ^ 5;
		int firstKey = 1 << 3 ^ (2 ^ 5);
		int index = length - 1;
		while (index >= 0) {
			chars[index] = (char) (text.charAt(index) ^ firstKey);
			index--;
			if (index < 0)
				break;
			chars[index] = (char) (text.charAt(index) ^ secondKey);
			index--;
		}
		return new String(chars);
	}

	// Reads attribute opcodes until a zero terminator.
	private void load(Buffer buf, int index) {
		int iter;
		while ((iter = buf.readUnsignedByte()) != 0) {
			if (iter == 1) {
				parent = buf.readUnsignedByte();
			} else if (iter == 2) {
				child = buf.readUnsignedByte();
			} else if (iter == 3) {
				ModelNode.indices[ModelNode.count++] = index;
			} else if (iter == 5) {
				depth = buf.readInt();
			} else if (iter == 7) {
				kind = buf.readShort();
			} else if (iter == 8 || iter == 11) {
				visible = true;
			} else if (iter == 10) {
				label = buf.readString();
			} else if (iter == 12) {
				groupIndex = buf.readShort();
			} else {
				System.out.println(new StringBuilder(Archive.decode("")).append(iter).toString());
			}
		}
	}
}
