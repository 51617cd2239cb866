/*
 * Feeds ChatSender a pending message through reflection and checks what sendPending writes into
 * the game's outgoing buffer. Nothing is written while the message needs typed text and none is
 * typed, one ciphered packet is written once text is there, and nothing is written for a message
 * sent right after it.
 */
package app.hud;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import app.core.Game;
import app.stream.Buffer;
import app.stream.RandomGenerator;

class ChatSenderTest {

    /** Hands ChatSender the message it sends, which no code of the program feeds it yet. */
    private static void pend(final Message message) throws Exception {
        final Field pending = ChatSender.class.getDeclaredField("pending");
        pending.setAccessible(true);
        pending.set(null, message);
    }

    @Test
    void aMessageGoesIntoTheOutgoingBufferAtMostOnceInThreeSeconds() throws Exception {
        final Game game = new Game();
        final Buffer out = game.outBuffer;
        final int[] seed = { 1, 2, 3, 4 };
        out.cipher = new RandomGenerator(seed);

        // nothing pending, then a message that needs the typed text with none typed: refused
        ChatSender.sendPending();
        assertEquals(1, game.messages.size());
        pend(new Message("hi", true));
        ChatSender.chatBuffer = "";
        ChatSender.sendPending();
        assertEquals(0, out.position);

        ChatSender.chatBuffer = "there";
        ChatSender.sendPending();
        final byte[] expected = new byte[10];
        // The packet is opcode 103 plus the first value of a generator with the same seed, then
        // the length 8, then the message's text followed by the typed text and a newline.
        expected[0] = (byte) (103 + new RandomGenerator(seed).nextInt());
        expected[1] = 8;
        System.arraycopy("hithere\n".getBytes(), 0, expected, 2, 8);
        assertArrayEquals(expected, Arrays.copyOf(out.data, out.position));
        // The typed text is cleared once it has been sent.
        assertEquals("", ChatSender.chatBuffer);

        pend(new Message("again", false));
        ChatSender.sendPending();
        assertEquals(10, out.position);
        assertEquals(3, game.messages.size());
    }
}
