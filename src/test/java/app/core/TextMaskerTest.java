package app.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.archive.Archive;
import app.archive.Archives;

/**
 * The censor's four tables all come from the archive's entry of the empty
 * name, since their names are hidden; the test's entry reads as each of
 * them: one word "bad", one suffix "bad", one known-word hash and one long
 * pattern that matches nothing. {@code mask} never returns, as its hidden
 * replacement list is made of empty strings, so the tests run its steps
 * before that list.
 */
class TextMaskerTest {

    @BeforeAll
    static void load() {
        final ByteArrayOutputStream table = new ByteArrayOutputStream();
        // Every value is written as 4 bytes: 1, then 3, then the letters of "bad", then 0.
        for (final int value : new int[] { 1, 3, 'b', 'a', 'd', 0 }) {
            Archives.put(table, value, 4);
        }
        // 384 bytes of zeros follow, which each of the four tables reads as it will.
        for (int i = 0; i < 96; i++) {
            Archives.put(table, 0, 4);
        }
        TextMasker.initialize(new Archive(Archives.build(false, true, "", table.toByteArray())));
    }

    private static String step(final String name, final String text) throws Exception {
        final Method method = TextMasker.class.getDeclaredMethod(name, char[].class);
        method.setAccessible(true);
        final char[] chars = text.toCharArray();
        // The cast to Object passes the array as the one argument instead of spreading it as
        // varargs.
        method.invoke(null, (Object) chars);
        return new String(chars);
    }

    @Test
    void masksAWordOfItsTables() throws Exception {
        assertEquals("this is ***, really", step("applyPatterns", "this is bad, really"));
        // A word one letter off is left alone.
        assertEquals("so bed", step("applyPatterns", "so bed"));
    }

    @Test
    void masksLeetSpellingsAndSpacedLetters() throws Exception {
        // The spaces between the letters are masked too, five stars for "b a d".
        assertEquals("it is ***** ok", step("applyPatterns", "it is b a d ok"));
        assertEquals("so ***", step("applyPatterns", "so b4d"));
    }

    @Test
    void masksAddressesOfFourNumbers() throws Exception {
        assertEquals("at **********", step("maskIpAddresses", "at 10.0.0.255"));
        assertEquals("at 10.0.0.256", step("maskIpAddresses", "at 10.0.0.256"));
    }
}
