/*
 * Builds a top-level window that hands its painting to an AppContext: paintComponents and update
 * both pass their Graphics to the renderer given at construction. The constructor sizes the window
 * so that its content area, not its outer frame, matches the requested width and height. It
 * centres the window on the screen and sets up a two-buffer BufferStrategy that callers fetch
 * through getStrategy. getGraphics and the getContent* methods subtract the frame insets, so
 * drawing coordinates start at the top-left corner of the content area.
 */
package app.core;

import app.resource.IoUtils;
import app.scene.text.AltTextCipher;
import app.form.FormController;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferStrategy;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;

import javax.swing.JFrame;

class CanvasFrame extends JFrame
{
    private static final long serialVersionUID = -8569885459153292850L;
    /**
     * Stays null if creating the buffer strategy throws, because the constructor only prints that
     * exception.
     */
    private BufferStrategy bufferStrategy;
    public Toolkit toolkit = Toolkit.getDefaultToolkit();
    /**
     * Read once in the constructor and used only to centre the window, so it is not refreshed if
     * the display changes later.
     */
    public Dimension screenSize;
    public int screenWidth;
    public int screenHeight;
    private final AppContext renderer;

    @Override
    public void paintComponents(Graphics graphics)
    {
        this.renderer.paintComponents(graphics);
    }

    public BufferStrategy getStrategy()
    {
        return this.bufferStrategy;
    }

    public CanvasFrame(final AppContext renderer, final int width, final int height)
    {
        this(renderer, width, height, false, false);
    }

    public CanvasFrame(final AppContext renderer, final int width, final int height, final boolean undecorated, final boolean resizable)
    {
        this.screenSize = this.toolkit.getScreenSize();
        this.screenWidth = (int)this.screenSize.getWidth();
        this.screenHeight = (int)this.screenSize.getHeight();
        this.renderer = renderer;
        this.setTitle("");
        this.setUndecorated(undecorated);
        this.setResizable(resizable);
        // The frame is shown before it is sized because getInsets reports the border sizes, and
        // createBufferStrategy works, only once the frame is displayable.
        this.setVisible(true);
        final Insets insets = this.getInsets();
        // Adds the borders to the requested content size, e.g. 765x503 with insets of 8 left, 8
        // right, 31 top and 8 bottom gives a 781x542 frame.
        this.setSize(width + insets.left + insets.right, height + insets.top + insets.bottom);
        // Centres using the content size rather than the outer size, e.g. (1920 - 765) / 2 = 577
        // on a 1920-wide screen.
        this.setLocation((this.screenWidth - width) / 2, (this.screenHeight - height) / 2);
        // Empty traversal key sets stop Tab and Shift+Tab from moving focus, so those keys reach
        // the window's key listeners.
        this.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        this.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        this.requestFocus();
        this.toFront();
        this.setDefaultCloseOperation(EXIT_ON_CLOSE);
        try {
            this.createBufferStrategy(2);
            this.bufferStrategy = this.getBufferStrategy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Graphics getGraphics()
    {
        // Each call returns a new Graphics shifted by the insets, so that (0,0) maps to the
        // content corner instead of the title bar.
        final Graphics graphics = super.getGraphics();
        final Insets insets = this.getInsets();
        graphics.translate(insets.left, insets.top);
        return graphics;
    }

    @Override
    public void update(final Graphics graphics)
    {
        this.renderer.update(graphics);
    }

    /**
     * Looks up a class by name at runtime and calls one of its methods with the window and true.
     * It then passes a dynamic proxy of a second type to another method of the first class. Any
     * failure, including a class that cannot be found, is caught and printed, so the window stays
     * usable when these classes are absent.
     */
    public static void enableFullScreenMode(final Window window) {
        try {
            final Class<?> clazz = Class.forName(AltTextCipher.decode(""));
            clazz.getMethod(MessageStrings.decode(""), Window.class, Boolean.TYPE).invoke(clazz, window, true);
            final Class<?> clazz2 = Class.forName(AltTextCipher.decode(""));
            // The proxy handler repaints the window and prints its width and height when the
            // invoked method's name matches, and returns null for every call.
            clazz.getMethod(MessageStrings.decode(""), Window.class, clazz2).invoke(clazz, window, Proxy.newProxyInstance(clazz2.getClassLoader(), new Class[]{ clazz2 }, new InvocationHandler() {
                @Override
                public Object invoke(final Object o, final Method method, final Object[] array) throws Throwable {
                    if (method.getName() == "") {
                        window.repaint();
                        System.out.println(new StringBuilder(IoUtils.unscrambleText("")).append(window.getWidth()).append(FormController.unscramble("")).append(window.getHeight()).toString());
                    }
                    return null;
                }
            }));
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Outer width minus the left and right borders, e.g. 781 - (8 + 8) = 765.
     */
    public int getContentWidth() {
        final Insets insets = this.getInsets();
        return this.getWidth() - (insets.left + insets.right);
    }

    public int getContentHeight() {
        final Insets insets = this.getInsets();
        return this.getHeight() - (insets.top + insets.bottom);
    }
}
