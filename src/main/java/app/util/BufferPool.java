package app.util;

import java.util.ArrayDeque;

/**
 * The buffers that are free to be used again.
 */
public class BufferPool {

    private final ArrayDeque<BaseState> free = new ArrayDeque<BaseState>();

    /**
     * @return a free buffer, or null when there is none
     */
    public BaseState take() {
        return free.poll();
    }
}
