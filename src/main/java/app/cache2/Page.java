/*
 * Holds one cached entry, an int key and its byte payload, set by the constructor or refilled in
 * place by fillFrom.
 */
package app.cache2;

import app.stream.Buffer;

public class Page {
    public byte[] getData() {
        return data;
    }

    private int key;
    private byte[] data;

    public int getKey() {
        return key;
    }

    public Page() {
    }

    public Page(int key, byte[] data) {
        this.key = key;
        this.data = data;
    }

    /**
     * Reads the key and length at the buffer's current position, then copies len bytes from offset
     * + 8, just past that two-int header.
     */
    public void fillFrom(int offset, Buffer buffer) {
        key = buffer.readInt();
        int len = buffer.readInt();
        data = buffer.copyBytes(offset + 8, len);
    }
}
