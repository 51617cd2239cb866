/*
 * Holds string constants for a display name, a lowercase key and several empty values, plus a
 * static XOR helper.
 */
package app.twitter;

public class TwitterConstants {
	public static final String DISPLAY_NAME = "ExampleServer";
    public static final String EMPTY_VALUE_3 = "";
    public static final String EMPTY_VALUE_2 = "";
	public static final String EMPTY_VALUE_1 = "";

	public static final String EMPTY_VALUE_4 = "";
	public static final String PREF_KEY = "exampleserver";

    /** Decodes a string that was obfuscated with an alternating two-key XOR. */
    public static String decode(String input) {
        int toggle = ((0x5 << 3) ^ (0x2 ^ 0x5));
        char[] result = new char[input.length()];
        // As in the other decode helpers, characters are handled from the end, with the last one
        // XOR-ed with toggle and the one before with off1, alternating down to index 0.
        int pos = input.length() - 1;
        int off1 = (0x1 << 3) ^ 0x2;
        while(pos >= 0) {
            result[pos] = (char)(input.charAt(pos) ^ toggle);
            pos--;
            if(pos < 0) break;
            result[pos] = (char)(input.charAt(pos) ^ off1);
            pos--;
        }
        return new String(result);
    }
}
