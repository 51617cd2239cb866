package app.core;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import app.graphics.Rasterizer2;

/**
 * The window shell of the game: it owns the frame's pixels, shows them on the
 * window, starts the threads and turns mouse and key events into the fields
 * that the parts read.
 */
public abstract class AppContext extends Container implements MouseListener, MouseMotionListener, KeyListener {
    private static final long serialVersionUID = 1L;
    private static final Font LOADING_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 13);
    /**
     * Set by the constructor, so the last shell built is the one getInstance returns. Null before
     * any is built.
     */
    private static AppContext current;

    /**
     * The frame's pixels are made at these sizes in the constructor. Changing them later does not
     * remake the pixels.
     */
    public int width = 765;
    public int height = 503;
    public boolean classicMode = true;
    public boolean loading;
    public boolean redrawPending;
    public boolean headless = GraphicsEnvironment.isHeadless();
    public int mouseX = -1;
    public int mouseY = -1;
    /** The button of this tick's click (0 none, 1 left, 2 middle, 3 right), and where it was. */
    public int clickType;
    public int clickX;
    public int clickY;
    private int pressedType;
    private int pressedX;
    private int pressedY;
    /** The button this tick: 0 pressed, 1 up, 2 held, 3 released. */
    public int mouseState = 1;
    /** Where the mouse is while the button is held, and where it was let go. */
    public int dragX;
    public int dragY;
    public int releaseX;
    public int releaseY;
    private boolean held;
    private boolean released;
    public String loadingText = "";
    public int loadingPercent;

    /**
     * A ring of 128 with one slot kept free: it holds at most 127 keys, and the & 127 wraps need
     * the size to stay a power of two.
     */
    private final int[] keyQueue = new int[128];
    private int keyRead;
    private int keyWrite;
    private CanvasFrame frame;
    private BufferedImage image;
    protected int[] pixels;
    protected float[] depth;

    protected AppContext() {
        current = this;
        setSize(width, height);
        bindFrameBuffer();
    }

    public static AppContext getInstance() {
        return current;
    }

    /**
     * Binds the frame's pixels to Rasterizer2, which all drawing writes into.
     */
    private void bindFrameBuffer() {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // pixels is the image's own raster array, so whatever is drawn into it is what the image
        // shows.
        pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        depth = new float[width * height];
        Rasterizer2.bindBuffers(width, height, pixels, depth);
    }

    /**
     * Opens the game window with this as its content.
     */
    protected void openWindow() {
        frame = new CanvasFrame(this, width, height);
        frame.addMouseListener(this);
        frame.addMouseMotionListener(this);
        frame.addKeyListener(this);
    }

    /**
     * @return the window, or this shell while no window is open
     */
    public Component getCanvas() {
        return frame == null ? this : frame;
    }

    public Component getActiveWindow() {
        return frame;
    }

    /**
     * @return the window's graphics, or the frame's pixels' while no window is open
     */
    @Override
    public Graphics getGraphics() {
        return frame == null ? image.createGraphics() : frame.getGraphics();
    }

    public BufferStrategy getBufferStrategy() {
        return frame == null ? null : frame.getStrategy();
    }

    /**
     * Starts the task on a thread of its own.
     */
    public void handleEvent(final Runnable task, final int priority) {
        final Thread thread = new Thread(task);
        // Daemon, so these threads do not keep the program running once the rest has ended.
        thread.setDaemon(true);
        thread.setPriority(priority);
        thread.start();
    }

    /**
     * Shows a loading step with its progress at once.
     */
    public void log(final String text, final int percent) {
        loadingText = text;
        loadingPercent = percent;
        if (pixels == null) {
            return;
        }
        Rasterizer2.clear(0);
        // The 304-wide box is centred: with width 765, x is 230. At 100% the bar is 300 wide and
        // ends 2 pixels inside the box.
        final int x = width / 2 - 152;
        final int y = height / 2 - 18;
        Rasterizer2.drawRectOutline(x, y, 304, 34, 0x8c1111);
        Rasterizer2.fillRect(x + 2, y + 2, percent * 3, 30, 0x8c1111);
        showFrame();
    }

    /**
     * Shows the frame's pixels on the window, with the loading text while loading.
     */
    public void showFrame() {
        final BufferStrategy strategy = getBufferStrategy();
        // With no window open, nothing is shown.
        if (strategy == null) {
            return;
        }
        final Graphics g = strategy.getDrawGraphics();
        final Insets insets = frame.getInsets();
        // Moved past the window's border, matching contentX and contentY, which take the insets
        // off the mouse.
        g.translate(insets.left, insets.top);
        g.drawImage(image, 0, 0, null);
        // The text shows only while it is set and the progress is below 100.
        if (!loadingText.isEmpty() && loadingPercent < 100) {
            g.setColor(Color.WHITE);
            g.setFont(LOADING_FONT);
            g.drawString(loadingText + " - " + loadingPercent + "%", width / 2 - 140, height / 2 + 4);
        }
        g.dispose();
        strategy.show();
    }

    @Override
    public void paintComponents(final Graphics graphics) {
        redrawPending = true;
        if (image != null) {
            graphics.drawImage(image, 0, 0, null);
        }
    }

    @Override
    public void update(final Graphics graphics) {
        paintComponents(graphics);
    }

    /**
     * @return whether the mouse is inside the box
     */
    public boolean hitTest(final int x1, final int x2, final int y1, final int y2) {
        return mouseX >= x1 && mouseX <= x2 && mouseY >= y1 && mouseY <= y2;
    }

    /**
     * @return whether this tick's click is inside the box
     */
    public boolean clickedIn(final int x1, final int x2, final int y1, final int y2) {
        // clickType 0 means there was no click, so every box fails.
        return clickType != 0 && clickX >= x1 && clickX <= x2 && clickY >= y1 && clickY <= y2;
    }

    /**
     * Takes the last mouse press as this tick's click, and the button's state.
     */
    public void takeClick() {
        clickType = pressedType;
        clickX = pressedX;
        clickY = pressedY;
        // A press wins over a release in the same tick. released stays set, so the release is
        // reported as state 3 on the next tick.
        if (pressedType != 0) {
            mouseState = 0;
        } else if (released) {
            mouseState = 3;
            released = false;
        } else {
            mouseState = held ? 2 : 1;
        }
        // Cleared so that each press is a click for one tick only.
        pressedType = 0;
    }

    /**
     * @return the next key typed, or -1 when none is left
     */
    public int pollKey() {
        if (keyRead == keyWrite) {
            return -1;
        }
        final int key = keyQueue[keyRead];
        keyRead = (keyRead + 1) & 127;
        return key;
    }

    private int contentX(final MouseEvent e) {
        return e.getX() - (frame == null ? 0 : frame.getInsets().left);
    }

    private int contentY(final MouseEvent e) {
        return e.getY() - (frame == null ? 0 : frame.getInsets().top);
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        // A press also starts the drag at that point.
        mouseX = pressedX = dragX = contentX(e);
        mouseY = pressedY = dragY = contentY(e);
        pressedType = e.getButton();
        held = true;
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
        releaseX = contentX(e);
        releaseY = contentY(e);
        held = false;
        released = true;
    }

    @Override
    public void mouseMoved(final MouseEvent e) {
        mouseX = contentX(e);
        mouseY = contentY(e);
    }

    @Override
    public void mouseDragged(final MouseEvent e) {
        mouseMoved(e);
        dragX = mouseX;
        dragY = mouseY;
    }

    @Override
    public void mouseExited(final MouseEvent e) {
        // -1 puts the mouse outside every box that starts at 0 or more.
        mouseX = mouseY = -1;
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
    }

    @Override
    public void keyTyped(final KeyEvent e) {
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        // Keys with no character, such as the arrows, are queued as their key code in the same
        // queue as characters.
        int key = e.getKeyChar();
        if (key == KeyEvent.CHAR_UNDEFINED) {
            key = e.getKeyCode();
        }
        final int next = (keyWrite + 1) & 127;
        // When the queue is full, the key is dropped.
        if (next != keyRead) {
            keyQueue[keyWrite] = key;
            keyWrite = next;
        }
    }

    @Override
    public void keyReleased(final KeyEvent e) {
    }
}
