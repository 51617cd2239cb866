/*
 * Text helpers for a bitmap-font UI: width-driven line splitting and word wrapping over
 * TextMeasurer, BitmapFont2 or BitmapFont, a base-37 name codec, a 56-bit case-insensitive hash,
 * and casing, duration and address formatting. Every method is static and keeps no state except
 * the ALPHABET table. The base-37 pair shares its digit values: encodeBase37 reads digits through
 * ALPHABET and decodeBase37 assigns the same numbers to letters and digits. Many separators,
 * patterns and fallback strings come from ButtonText.decode or ImageUtils.decode, so the exact
 * output text depends on those calls.
 */
package app.resource;

import app.core.ButtonText;
import app.log.Logger2;
import app.graphics.BitmapFont;
import app.graphics.BitmapFont2;
import app.graphics.ImageUtils;
import app.graphics.TextMeasurer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Text sizing, wrapping, formatting, and string-utility helpers.
 */
public final class TextUtil {

   /**
    * Digit table for base-37 names: index 0 is '_', 1..26 are 'a'..'z', and 27..36 are '0'..'9'.
    */
   private static final char[] ALPHABET = {
         '_', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
   };

   /**
    * Splits text into at most two parts, cutting at the first point where the accumulated width
    * plus 10 exceeds the budget. The budget is maxWidth minus the prefix width, minus 14 more when
    * extraSpace is set. array[1] is null when nothing follows the cut.
    */
   public static String[] splitAtWidth(TextMeasurer textMeasurer, final String prefix, final String text, int maxWidth, final boolean extraSpace) {
      maxWidth -= textMeasurer.measureWidth(prefix) + (extraSpace ? 14 : 0);
      if (textMeasurer.measureWidth(prefix + text) + (extraSpace ? 14 : 0) <= maxWidth) {
         return new String[] { text };
      }
      String current = "";
      final String[] array = {null, null};
      boolean split = false;
      final char[] charArray = text.toCharArray();
      int lastSpace = -1;
      for (int i = 0; i < charArray.length; ++i) {
         final char c = charArray[i];
         current = current + c;
         if (c == ' ') {
            lastSpace = i;
         }
         // Only the first overflow splits; once split is true, the rest of the text goes into the
         // second part whatever its width.
         if (!split && textMeasurer.measureWidth(current) + 10 > maxWidth) {
            // With no space seen yet, or when a space sits just before this character, the cut
            // falls after the current character. Otherwise it falls at the last space: for "ab
            // cd", an overflow at 'd' (i=4, lastSpace=2) gives "ab" and " cd". Before the cut,
            // current equals text[0..i], so lastSpace indexes it directly.
            if (lastSpace == -1 || charArray[i - 1] == ' ') {
               array[0] = current;
               current = "";
            }
            else {
               array[0] = current.substring(0, lastSpace);
               current = current.substring(lastSpace);
            }
            split = true;
         }
      }
      // array[1] stays null when the cut took the whole text.
      if (current.length() > 0) {
         array[1] = current;
      }
      return array;
   }

   /**
    * A null string hashes to 0, and upper-casing first makes the hash case-insensitive.
    * Subtracting 32 from each char makes a space add 0 at its position.
    */
   public static long hashUpperCase(final String s) {
      if (s == null) {
         return 0L;
      }
      final String upperCase = s.toUpperCase();
      long hash = 0L;
      for (int i = 0; i < upperCase.length(); ++i) {
         final long next = hash * 61L + upperCase.charAt(i) - 32L;
         // fold the top bits back in and keep the hash at 56 bits
         hash = next + (next >> 56) & 0xFFFFFFFFFFFFFFL;
      }
      return hash;
   }

   /**
    * name must be non-null. It is rejected if it contains any of the decoded substrings, and must
    * then match the decoded pattern as a whole, because String.matches anchors both ends.
    */
   public static boolean isValidName(String name) {
      if (name.contains(ButtonText.decode("")) || name.contains(ImageUtils.decode("")) || name.contains(ButtonText.decode(""))
            || name.contains(ImageUtils.decode("")) || name.contains(ButtonText.decode("")) || name.contains(ImageUtils.decode(""))
            || name.contains(ButtonText.decode("")) || name.contains(ImageUtils.decode(""))
            || name.contains(ButtonText.decode("")) || name.contains(ImageUtils.decode(""))
            || name.contains(ButtonText.decode(""))) {
         return false;
      }
      if (!name.matches(ImageUtils.decode(""))) {
         return false;
      }
      return true;
   }

   /**
    * Greedy word wrap: sb holds the current line and sb2 the current word with its trailing space,
    * so the returned lines keep their spaces. A null text gives an empty array; a non-positive
    * width or a text that already fits comes back as a single line.
    */
   public static String[] wrapWords(final BitmapFont2 bitmapFont2, final String text, final int maxWidth) {
      if (text == null) {
         return new String[0];
      }
      if (maxWidth <= 0) {
         return new String[] { text };
      }
      if (bitmapFont2.measureWidth(text) <= maxWidth) {
         return new String[] { text };
      }
      final char[] charArray = text.toCharArray();
      final Vector vector = new Vector();
      final StringBuffer sb = new StringBuffer();
      final StringBuffer sb2 = new StringBuffer();
      for (int i = 0; i < charArray.length; ++i) {
         sb2.append(charArray[i]);
         // A word is complete at its space. If appending it would overflow, the line built so far
         // is flushed first, so a word wider than maxWidth still lands on a line of its own and is
         // never broken.
         if (charArray[i] == ' ') {
            if (bitmapFont2.measureWidth(sb.toString() + sb2.toString()) > maxWidth) {
               vector.add(sb.toString());
               sb.delete(0, sb.length());
            }
            sb.append(sb2);
            sb2.delete(0, sb2.length());
         }
      }
      // Handles the last word, which has no trailing space. For "aa bb cc" where only "aa bb "
      // fits, the loop leaves sb="aa bb " and sb2="cc"; the joined width overflows, so this
      // flushes "aa bb " and the result is ["aa bb ", "cc"].
      if (bitmapFont2.measureWidth(sb2.toString()) > 0) {
         if (bitmapFont2.measureWidth(sb.toString() + sb2.toString()) > maxWidth) {
            vector.add(sb.toString());
            sb.delete(0, sb.length());
         }
         sb.append(sb2);
      }
      // Adds the final line only if it measures wider than zero, so no empty trailing line is
      // produced.
      if (bitmapFont2.measureWidth(sb.toString()) > 0) {
         vector.add(sb.toString());
      }
      final String[] array = new String[vector.size()];
      int index = 0;
      for (Enumeration<String> elements = vector.elements(); elements.hasMoreElements(); array[index++] = elements.nextElement()) {
      }
      return array;
   }

   /**
    * Same two-part split as the TextMeasurer overload, measured with a BitmapFont2; the same
    * budget, the +10 margin and the one-cut rule apply.
    */
   public static String[] splitAtWidth(final BitmapFont2 bitmapFont2, final String prefix, final String text, int maxWidth, final boolean extraSpace) {
      maxWidth -= bitmapFont2.measureWidth(prefix) + (extraSpace ? 14 : 0);
      if (bitmapFont2.measureWidth(prefix + text) + (extraSpace ? 14 : 0) <= maxWidth) {
         return new String[] { text };
      }
      String current = "";
      final String[] array = {null, null};
      boolean split = false;
      final char[] charArray = text.toCharArray();
      int lastSpace = -1;
      for (int i = 0; i < charArray.length; ++i) {
         final char c = charArray[i];
         current = current + c;
         if (c == ' ') {
            lastSpace = i;
         }
         if (!split && bitmapFont2.measureWidth(current) + 10 > maxWidth) {
            if (lastSpace == -1 || charArray[i - 1] == ' ') {
               array[0] = current;
               current = "";
            }
            else {
               array[0] = current.substring(0, lastSpace);
               current = current.substring(lastSpace);
            }
            split = true;
         }
      }
      if (current.length() > 0) {
         array[1] = current;
      }
      return array;
   }

   /**
    * True only when the whole of s matches the decoded pattern; s must be non-null.
    */
   public static boolean matchesPattern(final String s) {
      return s.matches(ButtonText.decode(""));
   }

   /**
    * Strings of length 0 or 1 come back untouched, neither upper-cased nor trimmed. Trimming
    * happens after the case change, so " aB" becomes " ab" and then "ab", with its first letter
    * left lower-case.
    */
   public static String capitalize(String text) {
      if (text.length() <= 1) {
         return text;
      }
      return (text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase()).trim();
   }

   /**
    * Reverse of decodeBase37 for values in range. Digits are taken least significant first and
    * written from the right end of a 12-char buffer: 38 = 1·37 + 1 gives 'a' at index 11, then 'a'
    * at index 10, so the result is "aa". Values that are multiples of 37, and values outside the
    * range, return decoded fallback strings.
    */
   public static String encodeBase37(long value) {
      try {
         if (value > 0L && value < 6582952005840035281L) {
            if (value % 37L == 0L) {
               return ButtonText.decode("");
            }
            int length = 0;
            final char[] array = new char[12];
            while (value != 0L) {
               final long previous = value;
               value /= 37L;
               array[11 - length++] = TextUtil.ALPHABET[(int)(previous - value * 37L)];
            }
            return new String(array, 12 - length, length);
         }
         else {
            return ImageUtils.decode("");
         }
      }
      catch (RuntimeException ex) {
         // The value and the exception text are logged, and a new RuntimeException is thrown that
         // carries none of that detail.
         Logger2.log(ImageUtils.decode("") + value + ButtonText.decode("") + -99 + ImageUtils.decode("") + ex.toString());
         throw new RuntimeException();
      }
   }

   /**
    * Reads at most the first 12 characters. Letters count 1..26 in either case and digits 27..36;
    * any other character adds 0, the digit value of '_' in ALPHABET. For example, "aa" gives
    * (1)·37 + 1 = 38.
    */
   public static long decodeBase37(final String name) {
      long encoded = 0L;
      for (int i = 0; i < name.length() && i < 12; ++i) {
         final char c = name.charAt(i);
         encoded *= 37L;
         if (c >= 'A' && c <= 'Z') {
            encoded += 1 + c - 65;
         }
         else if (c >= 'a' && c <= 'z') {
            encoded += 1 + c - 97;
         }
         else if (c >= '0' && c <= '9') {
            encoded += 27 + c - 48;
         }
      }
      // strip trailing underscores
      while (encoded % 37L == 0L && encoded != 0L) {
         encoded /= 37L;
      }
      return encoded;
   }

   /**
    * Fills at most maxRows rows. Rows never reached stay null, and tokens left once the rows run
    * out are dropped. If the text contains the decoded separator it is split into words, which are
    * rejoined with a decoded joiner; otherwise it is split into single characters.
    */
   public static String[] splitByChars(BitmapFont2 bitmapFont2, String text, int maxWidth, int maxRows) {
      if (bitmapFont2.measureWidth(text) <= maxWidth) {
         return new String[] { text };
      } else {
         String[] chars = new String[maxRows];
         int row = 0;
         int charsLength;
         String[] tokens;
         int tokenIndex;
         String token;

         if (text.contains(ButtonText.decode(""))) {
            tokens = text.split((ImageUtils.decode("")));
            charsLength = tokens.length;

            for (tokenIndex = 0; tokenIndex < charsLength; ++tokenIndex) {
               token = tokens[tokenIndex];
               // A token that doesn't fit moves to the next row. The row advances at most once per
               // token, so a token wider than maxWidth still goes into a row by itself.
               if (bitmapFont2.measureWidth(token) + bitmapFont2.measureWidth(chars[row]) > maxWidth) {
                  ++row;
               }

               // Once every row is used, the rest of the text is discarded and the partly filled
               // array is returned.
               if (row >= chars.length) {
                  break;
               }

               if (chars[row] == null) {
                  chars[row] = token;
               } else {
                  chars[row] = chars[row] + ButtonText.decode("") + token;
               }
            }

            return chars;
         } else {
            // An empty regex splits the text into one token per character.
            tokens = text.split("");
            charsLength = tokens.length;

            for (tokenIndex = 0; tokenIndex < charsLength; ++tokenIndex) {
               token = tokens[tokenIndex];
               if (bitmapFont2.measureWidth(token) + bitmapFont2.measureWidth(chars[row]) > maxWidth) {
                  ++row;
               }

               if (row >= chars.length) {
                  break;
               }

               if (chars[row] == null) {
                  chars[row] = token;
               } else {
                  chars[row] = chars[row] + token;
               }
            }

            return chars;
         }
      }
   }

   /**
    * Sizes the row array from total width: width 250 and maxWidth 100 give ceil(2.5) = 3 rows.
    * Breaks at word boundaries and the added joiners can need more rows than that, and tokens past
    * the last row are dropped. Otherwise it fills rows exactly as splitByChars does.
    */
   public static String[] splitEvenly(BitmapFont2 bitmapFont2, String text, int maxWidth) {
      int width = bitmapFont2.measureWidth(text);
      if (width <= maxWidth) {
         return new String[] { text };
      } else {
         String[] chars = new String[(int) Math.ceil((double) width / (double) maxWidth)];
         int row = 0;
         int charsLength;
         String[] tokens;
         int tokenIndex;
         String token;

         if (text.contains(ImageUtils.decode(""))) {
            tokens = text.split(ButtonText.decode(""));
            charsLength = tokens.length;

            for (tokenIndex = 0; tokenIndex < charsLength; ++tokenIndex) {
               token = tokens[tokenIndex];
               if (bitmapFont2.measureWidth(token) + bitmapFont2.measureWidth(chars[row]) > maxWidth) {
                  ++row;
               }

               if (row >= chars.length) {
                  break;
               }

               if (chars[row] == null) {
                  chars[row] = token;
               } else {
                  chars[row] = chars[row] + ImageUtils.decode("") + token;
               }
            }

            return chars;
         } else {
            tokens = text.split("");
            charsLength = tokens.length;

            for (tokenIndex = 0; tokenIndex < charsLength; ++tokenIndex) {
               token = tokens[tokenIndex];
               if (bitmapFont2.measureWidth(token) + bitmapFont2.measureWidth(chars[row]) > maxWidth) {
                  ++row;
               }

               if (row >= chars.length) {
                  break;
               }

               if (chars[row] == null) {
                  chars[row] = token;
               } else {
                  chars[row] = chars[row] + token;
               }
            }

            return chars;
         }
      }
   }

   /**
    * True only when the whole of s matches the decoded pattern; s must be non-null.
    */
   public static boolean matchesFormat(final String s) {
      return s.matches(ButtonText.decode(""));
   }

   /**
    * Upper-cases the first character and each character that follows a non-letter, non-digit one.
    * Each step rebuilds text through a decoded format string, and the loop bound reads the current
    * text on every pass.
    */
   public static String capitalizeSentences(String text) {
      for (int i = 0; i < text.length(); ++i) {
         if (i == 0) {
            text = String.format(ButtonText.decode(""), Character.valueOf(Character.toUpperCase(text.charAt(0))), text.substring(1));
         }
         // upper-case the character following any non-alphanumeric character
         if (!Character.isLetterOrDigit(text.charAt(i)) && i + 1 < text.length()) {
            text = String.format(ImageUtils.decode(""), text.subSequence(0, i + 1), Character.valueOf(Character.toUpperCase(text.charAt(i + 1))), text.substring(i + 2));
         }
      }
      return text;
   }

   /**
    * Writes the four bytes most significant first. Masking with 0xFF keeps each part in 0..255
    * even for negative ints, so 0x7F000001 yields the parts 127, 0, 0 and 1, joined by decoded
    * separators.
    */
   public static String formatIpAddress(final int address) {
      return new StringBuilder().append(address >> 24 & 0xFF).append(ImageUtils.decode("")).append(address >> 16 & 0xFF).append(ButtonText.decode("")).append(address >> 8 & 0xFF).append(ImageUtils.decode("")).append(address & 0xFF).toString();
   }

   /**
    * Turns each underscore into a space and upper-cases an ASCII lower-case letter right after it
    * or at the start; adding 65−97 (−32) does the conversion. "foo_bar" becomes "Foo Bar" before
    * capitalizeSentences runs. An empty string skips the array work, where charArray[0] would
    * throw.
    */
   public static String toTitleCase(String text) {
      if (text.length() > 0) {
         final char[] charArray = text.toCharArray();
         for (int i = 0; i < charArray.length; ++i) {
            if (charArray[i] == '_') {
               charArray[i] = ' ';
               if (i + 1 < charArray.length && charArray[i + 1] >= 'a' && charArray[i + 1] <= 'z') {
                  charArray[i + 1] = (char)(charArray[i + 1] + 65 - 97);
               }
            }
         }
         if (charArray[0] >= 'a' && charArray[0] <= 'z') {
            charArray[0] = (char)(charArray[0] + 65 - 97);
         }
         text = new String(charArray);
      }
      return capitalizeSentences(text);
   }

   /**
    * 3725 seconds gives totalMinutes 62, seconds 5, hours 1 and minutes 2. With withoutHours the
    * hours are simply left out and not folded into the minutes, so that example shows only 2
    * minutes and 5 seconds.
    */
   public static String formatDuration(int seconds, final boolean withoutHours) {
      final int totalMinutes = seconds / 60;
      seconds -= totalMinutes * 60;
      final int hours = totalMinutes / 60;
      final int minutes = totalMinutes - hours * 60;
      if (withoutHours) {
         return ((minutes < 10) ? ("" + minutes) : minutes) + ButtonText.decode("") + ((seconds < 10) ? ("" + seconds) : seconds);
      }
      return hours + ButtonText.decode("") + ((minutes < 10) ? ("" + minutes) : minutes) + ImageUtils.decode("") + ((seconds < 10) ? ("" + seconds) : seconds);
   }

   /**
    * Rows are sized as ceil(width / maxWidth). Words come from a decoded separator and are
    * rejoined with a decoded joiner; a word that doesn't fit moves to the next row, and words past
    * the last row are dropped.
    */
   public static String[] splitByWidth(final TextMeasurer textMeasurer, String text, final int maxWidth) {
      final int width = textMeasurer.measureWidth(text);
      if (width <= maxWidth) {
         return new String[] { text };
      }
      final String[] array = new String[(int)Math.ceil(width / (double)maxWidth)];
      int row = 0;
      final String[] split;
      final int length = (split = text.split(ImageUtils.decode(""))).length;
      for (int i = 0; i < length; ++i) {
         final String word = split[i];
         if (textMeasurer.measureWidth(word) + textMeasurer.measureWidth(array[row]) > maxWidth) {
            ++row;
         }
         if (row >= array.length) {
            break;
         }
         if (array[row] == null) {
            array[row] = word;
         }
         else {
            array[row] = array[row] + ButtonText.decode("") + word;
         }
      }
      return array;
   }

   /**
    * Two nulls count as a match; one null, or a suffix longer than text, does not. regionMatches
    * compares the tail, so ("File.TXT", ".txt", true) is true.
    */
   public static boolean endsWith(String text, String suffix, final boolean ignoreCase) {
      if (text != null && suffix != null) {
         if (suffix.length() > text.length()) {
            return false;
         }
         if (text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length())) {
            return true;
         }
      }
      else if (text == null && suffix == null) {
         return true;
      }
      return false;
   }

   /**
    * A null s gives ""; a non-null s must be non-empty. Only the upper-case vowels A, E, I, O and
    * U (codes 65–85) select the second decoded string; lower-case vowels and every other character
    * get the first.
    */
   public static String articleFor(final String s) {
      if (s == null) {
         return "";
      }
      String str = ImageUtils.decode("");
      switch (s.charAt(0)) {
         default: {
            return str;
         }
         case 65:
         case 69:
         case 73:
         case 79:
         case 85: {
            return ButtonText.decode("");
         }
      }
   }

   /**
    * Allows ceil(width / maxWidth) rows plus one per delimiter part. The delimiter goes to split
    * as a regular expression, but contains and replace use it literally. Any exception is printed
    * and an empty array returned.
    */
   public static String[] splitOnDelimiter(final BitmapFont2 bitmapFont2, final String text, final int maxWidth, final String delimiter) {
      final int width = bitmapFont2.measureWidth(text);
      if (width <= maxWidth) {
         return new String[] { text };
      }
      try {
         final String[] parts = text.split(delimiter);
         final String[] lines = new String[(int)Math.ceil((double)width / maxWidth) + ((parts != null) ? parts.length : 0)];
         int row = 0;
         if (text.contains(ImageUtils.decode(""))) {
            int used = 0;
            final String[] words;
            final int size = (words = text.split(ButtonText.decode(""))).length;
            for (int i = 0; i < size; ++i) {
               String word = words[i];
               int wordWidth;
               // a word carrying the delimiter forces a line break
               if ((wordWidth = bitmapFont2.measureWidth(word)) < maxWidth && word.contains(delimiter)) {
                  // Taking the width as exactly maxWidth makes the check below overflow whenever
                  // the current row already measures wider than zero, so the word, with its
                  // delimiter removed, starts a new row.
                  wordWidth = maxWidth;
                  word = word.replace(delimiter, "");
               }
               if (wordWidth + bitmapFont2.measureWidth(lines[row]) > maxWidth) {
                  ++row;
               }
               if (row >= lines.length) {
                  break;
               }
               if (lines[row] == null) {
                  // used counts the rows that received a first word, and only that many leading
                  // rows are copied into the result.
                  ++used;
                  lines[row] = word;
               }
               else {
                  lines[row] = lines[row] + ImageUtils.decode("") + word;
               }
            }
            final String[] result = new String[used];
            System.arraycopy(lines, 0, result, 0, used);
            return result;
         }
         // Used when the text lacks the word separator: fills rows one character at a time and
         // returns the whole array, including null slots at the end.
         final String[] chars;
         final int length = (chars = text.split("")).length;
         for (int i = 0; i < length; ++i) {
            final String token = chars[i];
            if (bitmapFont2.measureWidth(token) + bitmapFont2.measureWidth(lines[row]) > maxWidth) {
               ++row;
            }
            if (row >= lines.length) {
               break;
            }
            if (lines[row] == null) {
               lines[row] = token;
            }
            else {
               lines[row] = lines[row] + token;
            }
         }
         return lines;
      }
      catch (Exception ex) {
         ex.printStackTrace();
         return new String[0];
      }
   }

   /**
    * The same greedy word wrap as the BitmapFont2 overload, measured with getStringWidth, with the
    * same null, non-positive-width and already-fits cases.
    */
   public static String[] wrapWords(BitmapFont bitmapFont, String text, int maxWidth) {
      if (text == null) {
         return new String[0];
      } else if (maxWidth <= 0) {
         return new String[]{text};
      } else if (bitmapFont.getStringWidth(text) <= maxWidth) {
         return new String[]{text};
      } else {
         char[] charArray = text.toCharArray();
         Vector vector = new Vector();
         StringBuffer stringbuffer = new StringBuffer();
         StringBuffer stringbuffer1 = new StringBuffer();
         for (int j = 0; j < charArray.length; j++) {
            stringbuffer1.append(charArray[j]);
            if (charArray[j] == ' ') {
               if (bitmapFont.getStringWidth(stringbuffer.toString() + stringbuffer1.toString()) > maxWidth) {
                  vector.addElement(stringbuffer.toString());
                  stringbuffer.delete(0, stringbuffer.length());
               }
               stringbuffer.append(stringbuffer1);
               stringbuffer1.delete(0, stringbuffer1.length());
            }
         }

         if (bitmapFont.getStringWidth(stringbuffer1.toString()) > 0) {
            if (bitmapFont.getStringWidth(stringbuffer.toString() + stringbuffer1.toString()) > maxWidth) {
               vector.addElement(stringbuffer.toString());
               stringbuffer.delete(0, stringbuffer.length());
            }
            stringbuffer.append(stringbuffer1);
         }
         if (bitmapFont.getStringWidth(stringbuffer.toString()) > 0) {
            vector.addElement(stringbuffer.toString());
         }
         String[] final_ = new String[vector.size()];
         int j = 0;
         Enumeration enum_;
         for (enum_ = vector.elements(); enum_.hasMoreElements(); final_[j++] = (String) enum_.nextElement()) ;
         return final_;
      }
   }

   /**
    * Appends one decoded string per input character, so an empty input gives "" and the output
    * never reveals the characters themselves.
    */
   public static String maskChars(String string) {
      StringBuffer stringbuffer = new StringBuffer();
      for (int i = 0; i < string.length(); i++) {
         stringbuffer.append(ButtonText.decode(""));
      }

      return stringbuffer.toString();
   }
}
