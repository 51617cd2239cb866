/*
 * Sends one pending chat message as a packet with opcode 103, at most once every three seconds,
 * appending the typed chatBuffer text when the message needs input. onTick reacts only to button
 * 1: it applies a requested toggle, copies queued into pending, sends if sending and toggled are
 * both set, and copies enabled into active. All state is static, so every caller shares one
 * pending message and one send timer.
 */
package app.hud;

import app.core.Game;
import app.resource.AppException;
import app.resource.ColorUtils;

public final class ChatSender {
    public static boolean active;
    private static long lastSendTime;
    private static Message pending;
    private static int counter;
    public static boolean toggled;
    private static boolean enabled;
    private static boolean toggleRequested;
    private static boolean sending;
    private static Message[] slots;
    private static Message queued;
    public static String chatBuffer = "";

    public static void init(Game game) {
    }

    /**
     * Checks run in order (too soon, nothing pending, input needed but buffer empty); each failure
     * shows a notice and returns with no state changed, and lastSendTime advances only once all
     * three pass.
     */
    public static void sendPending() {
        // at most one message every three seconds
        if (System.currentTimeMillis() - lastSendTime < 3000L) {
            Game.getInstance().showMessage(AppException.decode(""));
            return;
        }
        if (pending == null) {
            Game.getInstance().showMessage(ColorUtils.unscrambleText(""));
            return;
        }
        if (pending.requiresInput() && chatBuffer.length() <= 0) {
            Game.getInstance().showMessage(AppException.decode(""));
            return;
        }

        lastSendTime = System.currentTimeMillis();

        String message = pending.getValue()
                + (pending.requiresInput() ? new StringBuilder(ColorUtils.unscrambleText("")).append(chatBuffer).toString() : "");

        Game.getInstance().outBuffer.putOpcode(103);
        // The length byte is the string length plus one, so a 5-character message writes 6.
        Game.getInstance().outBuffer.writeByte(message.length() + 1);
        Game.getInstance().outBuffer.writeString(message);

        // Clearing buffer, pending and sending after the write stops a later onTick from sending
        // the same message again.
        chatBuffer = "";
        pending = null;
        sending = false;
    }

    public static void onTick(int mouseX, int mouseY, int button) {
        if (button != 1) {
            return;
        }

        if (toggleRequested) {
            toggled = !toggled;
            if (!toggled) {
                // Switching toggled off also resets counter to zero.
                counter = 0;
            }
            toggleRequested = false;
        }

        if (queued != null) {
            pending = queued;
        }

        if (sending && toggled) {
            sendPending();
        }

        if (enabled) {
            active = true;
        } else {
            active = false;
        }
    }
}
