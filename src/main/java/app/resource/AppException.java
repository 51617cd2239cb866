/*
 * Checked exception with no state of its own beyond a serial version, paired with a static helper
 * that rebuilds a string by XOR-ing its characters with two keys in turn.
 */
package app.resource;

public final class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	@Override
	public void printStackTrace() {
		super.printStackTrace();
	}

	/** Decodes a string that was obfuscated with an alternating two-key XOR. */
	public static String decode(String input) {
		int key1 = (0x2 << 3) ^ 0x3;
		int key2 = (0x03 ^ 0x5) << 4 ^ (0x3 << 2 ^ 0x1);
		// The loop walks from the last character backwards, with key1 on the last index, key2 on
		// the one before, and so on, so a character's key depends on its distance from the end
		// rather than from the start.
		char[] result = new char[input.length()];
		int pos = input.length() - 1;
		while(pos >= 0) {
			result[pos] = (char)(input.charAt(pos) ^ key1);
			pos--;
			if(pos < 0) break;
			result[pos] = (char)(input.charAt(pos) ^ key2);
			pos--;
		}
		return new String(result);
	}
}
