package app.stream;

import app.core.AppContext;
import app.core.StringDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Wraps a socket with blocking reads and queued writes. writeBytes copies outgoing bytes into a
 * 5000-byte ring buffer under the object's lock and notifies run, which drains it to the socket;
 * writePos and readPos are shared between the two. The first write sets running and passes this
 * connection to the context with code 3. close marks it closed, closes the streams and wakes run
 * so it exits.
 */
public final class SocketConnection implements Runnable {
    private final AppContext context;
    private final Socket socket;
    private InputStream input;
    private OutputStream output;
    private byte[] buffer;
    private boolean running = false;
    private boolean closed = false;
    private boolean errored = false;
    private int readPos;
    private int writePos;

    public SocketConnection(AppContext context, Socket socket) throws IOException {
        this.context = context;
        this.socket = socket;
        // Reads wait at most 30 seconds before a SocketTimeoutException; TCP_NODELAY sends small
        // writes at once.
        socket.setSoTimeout(30000);
        socket.setTcpNoDelay(true);
        this.input = socket.getInputStream();
        this.output = socket.getOutputStream();
    }

    public static String deobfuscateString(String encoded) {
        int check = 2 << 3;
        int len = encoded.length();
        char[] result = new char[len];
        int mask1 = 4 << 3 ^ 2;
        int index = len - 1;
        int mask2 = (3 ^ 5) << 4 ^ 4 << 1;
        while (index >= 0) {
            result[index] = (char)(encoded.charAt(index--) ^ mask2);
            if (index < 0) break;
            result[index] = (char)(encoded.charAt(index) ^ mask1);
            --index;
        }
        return new String(result);
    }

    public int available() throws IOException {
        if (this.closed) {
            return 0;
        }
        return this.input.available();
    }

    /**
     * Swallows any IOException from available, so only the last line is lost.
     */
    public void printDebugState() {
        System.out.println(StringDecoder.deobfuscateString("") + this.closed);
        System.out.println(StringDecoder.deobfuscateString("") + this.readPos);
        System.out.println(StringDecoder.deobfuscateString("") + this.writePos);
        System.out.println(StringDecoder.deobfuscateString("") + this.running);
        System.out.println(StringDecoder.deobfuscateString("") + this.errored);
        try {
            System.out.println(StringDecoder.deobfuscateString("") + this.available());
        }
        catch (IOException iOException) {
            // empty catch block
        }
    }

    /**
     * closed is set first so reads and writes become no-ops; if one close throws, the rest in the
     * try are skipped and a message is printed.
     */
    public void close() {
        this.closed = true;
        try {
            if (this.input != null) {
                this.input.close();
            }
            if (this.output != null) {
                this.output.close();
            }
            if (this.socket != null) {
                this.socket.close();
            }
        }
        catch (IOException iOException) {
            System.out.println(StringDecoder.deobfuscateString(""));
        }
        this.running = false;
        // Wakes a waiting run, which sees running false and returns instead of writing.
        synchronized (this) {
            this.notify();
        }
        this.buffer = null;
    }

    @Override
    public void run() {
        while (this.running) {
            int len;
            int pos;
            synchronized (this) {
                if (this.writePos == this.readPos) {
                    try {
                        this.wait();
                    }
                    catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                }
                if (!this.running) {
                    return;
                }
                pos = this.readPos;
                // Wrapped data is sent in two passes: readPos 4800 and writePos 100 give 200 bytes
                // now, up to index 5000, and 100 on the next pass.
                len = this.writePos >= this.readPos ? this.writePos - this.readPos : 5000 - this.readPos;
            }
            if (len > 0 && !this.closed) {
                try {
                    // Written outside the lock so writeBytes can keep queuing. A failure only sets
                    // errored, the bytes still count as sent, and the next writeBytes reports it.
                    this.output.write(this.buffer, pos, len);
                }
                catch (IOException e) {
                    this.errored = true;
                }
                this.readPos = (this.readPos + len) % 5000;
                try {
                    // Flushes only once the buffer is drained.
                    if (this.writePos == this.readPos) {
                        this.output.flush();
                    }
                }
                catch (IOException e) {
                    this.errored = true;
                    e.printStackTrace();
                }
            }
        }
    }

    public void readFully(byte[] buffer, int len) throws IOException {
        if (this.closed) {
            return;
        }
        int pos = 0;
        while (len > 0) {
            int n;
            // A read of zero bytes or end of stream aborts with IOException; bytes already read
            // remain in buffer from index 0.
            if ((n = this.input.read(buffer, pos, len)) <= 0) {
                throw new IOException(StringDecoder.deobfuscateString(""));
            }
            pos += n;
            len -= n;
        }
    }

    public int read() throws IOException {
        if (this.closed) {
            return 0;
        }
        return this.input.read();
    }

    public void writeBytes(int len, byte[] buffer) throws IOException {
        if (this.closed) {
            return;
        }
        // A background write failure is reported once here, then cleared.
        if (this.errored) {
            this.errored = false;
            throw new IOException(StringDecoder.deobfuscateString(""));
        }
        if (this.buffer == null) {
            this.buffer = new byte[5000];
        }
        synchronized (this) {
            for (int i = 0; i < len; ++i) {
                this.buffer[this.writePos] = buffer[i];
                this.writePos = (this.writePos + 1) % 5000;
                // Throws once 4900 bytes are pending; for example, with readPos 200 it trips when
                // writePos wraps to 100. Bytes copied before that stay queued.
                if (this.writePos == (this.readPos + 4900) % 5000) {
                    throw new IOException(StringDecoder.deobfuscateString(""));
                }
            }
            if (!this.running) {
                this.running = true;
                this.context.handleEvent(this, 3);
            }
            this.notify();
        }
    }
}
