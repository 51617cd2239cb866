/*
 * Holds one configuration entry as public fields with a few accessors, plus a static routine that
 * XOR-decodes a string. The constructor runs reset, so a new instance starts with an empty label
 * and value, disabled, at position -1.
 */
package app.config;

public class Setting {
    public String value;
    public boolean enabled;
    public int priority;
    public String label;
    public int flags;
    public boolean visible;
    public int position;
    
    public String getLabel() {
        return label;
    }
    
    public void setEnabled(boolean state) {
        this.enabled = state;
    }
    
    public void setLabelAndValue(String newLabel, String newValue) {
        this.label = newLabel;
        this.value = newValue;
    }
    
    public Setting() {
        this.reset();
    }
    
    public String getValue() {
        return this.value;
    }
    
    /**
     * Clears only label, value, enabled and position; priority, flags and visible keep their
     * current values, which are zero or false on a fresh instance.
     */
    public void reset() {
        this.label = "";
        this.value = "";
        this.enabled = false;
        this.position = -1;
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
    
    // Walks the string from the end, XOR-ing characters alternately with two keys.
    public static String decode(String encoded) {
        final int keyA = 1 << 1 ^ 2 ^ 5;
        final int keyB = 1 ^ 2 << 2 ^ 4 << 4;
        final int length = encoded.length();
        final char[] result = new char[length];
        
        for (int xorResult = length - 1; xorResult >= 0; --xorResult) {
            result[xorResult] = (char)(keyA ^ encoded.charAt(xorResult));

            // This second decrement in each pass pairs the characters, so the last character
            // always takes keyA; with length 3, indexes 2 and 0 use keyA and index 1 uses keyB.
            if (--xorResult < 0) {
                break;
            }

            result[xorResult] = (char)(keyB ^ encoded.charAt(xorResult));
        }
        
        return new String(result);
    }
}
