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

    public void fillFrom(int i, Buffer b) {
        key = b.readInt();
        int len = b.readInt();
        data = b.copyBytes(i + 8, len);
    }
}
