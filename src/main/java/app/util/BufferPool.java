package app.util;

import java.util.ArrayDeque;

/**
 * A queue of nodes: the buffers that are free to be used again, the tiles
 * that the scene still has to visit.
 */
public class BufferPool {

    private final ArrayDeque<BaseState> nodes = new ArrayDeque<BaseState>();

    /**
     * Adds the node at the end of the queue.
     */
    public void push(final BaseState node) {
        // ArrayDeque refuses null, so push(null) throws NullPointerException.
        nodes.add(node);
    }

    /**
     * @return the node at the head of the queue, or null when it is empty
     */
    public BaseState take() {
        // First in, first out: nodes come back in the order they were pushed.
        return nodes.poll();
    }
}
