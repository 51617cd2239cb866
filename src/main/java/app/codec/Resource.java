/*
 * Base holding shared definition fields. forType sends FRAME, OBJECT and NPC kinds to their own
 * lookups. unscramble XORs characters back from the end with two alternating keys.
 */
package app.codec;

import app.core.Game.Kind;

public class Resource {

	public static Resource forType(final Kind kind, int identifier) {
		if (kind == Kind.FRAME)
			return FrameSource.lookup(identifier);

		if (kind == Kind.OBJECT)
			return ObjectDef.findDefinition(identifier);

		if (kind == Kind.NPC)
			return NpcDefinition.getDefinition(identifier);

		// Any other kind, including null, gives null.
		return null;
	}

	public String label;

	public int[] counts, values;

	public byte[] data;

	public int level;

	public static String unscramble(final String text) {
		int size = text.length();

		char[] out = new char[size];
		int key1 = 4 << 4 ^ (2 << 2 ^ 3), key2 = 5 << 4 ^ (3 ^ 5) << 1, key3 = (2 ^ 5) << 3 ^ 4;

		// characters are decoded from the end, alternating between two keys
		for (int j = size - 1; j >= 0; j--) {
			out[j] = (char) (((int) text.charAt(j--)) ^ key3);
			if (j < 0)
				break;
			out[j] = (char) (((int) text.charAt(j)) ^ key2);
		}

		return new String(out);
	}

}
