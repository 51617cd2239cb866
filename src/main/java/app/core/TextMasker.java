/*
 * Masks matched words in text with '*' while keeping every character position aligned with the
 * trimmed input. initialize reads four archive entries into static tables, and it must run before
 * mask, because every masking pass reads those tables. mask collapses and trims the text and
 * lowercases a working copy. It then runs four passes in order: flagged patterns judged by their
 * surroundings, word patterns with exempt neighbour pairs, fragment patterns next to '@' or
 * punctuation, and runs of four small numbers. Finally it restores listed substrings and the
 * original capitals; matching tolerates lookalike characters, repeated letters and filler
 * characters.
 */
package app.core;

import app.archive.Archive;
import app.codec.blocks.FrameHeader;
import app.stream.Buffer;
import app.twitter.TwitterConstants;

/**
 * All state is static and shared by every call, and mask only reads the tables that initialize
 * fills.
 */
public final class TextMasker {

	/**
	 * Hashes of known short words, which must be sorted ascending because isKnownWord
	 * binary-searches them.
	 */
	private static int[] hashTable;

	/**
	 * Strings that mask copies back over the working text wherever they occur in the lowercased
	 * input, undoing any masking there.
	 */
	private static final String[] replacements = new String[] {
			TwitterConstants.decode(""), FrameHeader.xorChars(""), TwitterConstants.decode(""),
			FrameHeader.xorChars(""), TwitterConstants.decode(""), FrameHeader.xorChars(""),
			TwitterConstants.decode(""), FrameHeader.xorChars(""), TwitterConstants.decode(""),
			FrameHeader.xorChars("")
	};

	/**
	 * Patterns for the word pass, parallel to pairTable by index.
	 */
	private static char[][] wordPatterns;

	/**
	 * For each word pattern, (before, after) charCode pairs sorted by first then second value; an
	 * entry is null when its pattern has no pairs.
	 */
	private static byte[][][] pairTable;

	/**
	 * Rule selector for each second pattern, parallel by index; maskPattern acts only on the
	 * values 1, 2 and 3.
	 */
	private static int[] patternFlags;

	private static char[][] secondPatterns;

	private static char[][] suffixPatterns;

	/**
	 * Classifies what follows position pos, scanning live text in input and a snapshot in text. It
	 * returns 2 at the end, 3 if the separator run after pos holds '.' or ',', 4 if that run in
	 * the snapshot holds at least three '*', otherwise 1 for a following separator and 0 for a
	 * letter or digit.
	 */
	private static int classifyAt(char[] text, int pos, char[] input) {
		if (pos + 1 == input.length) {
			return 2;
		}

		int k;

		for (k = pos + 1; k < input.length && isSeparator(input[k]); k++) {
			if (input[k] == '.' || input[k] == ',') {
				return 3;
			}
		}

		int count = 0;

		for (k = pos + 1; k < input.length && isSeparator(text[k]); k++) {
			if (text[k] == '*') {
				count++;
			}
		}

		if (count >= 3) {
			return 4;
		}

		return isSeparator(input[pos + 1]) ? 1 : 0;
	}

	/**
	 * Mirror of classifyAt for the left side of pos: 2 at the start, 3 for ',' or '.' in the
	 * preceding separator run, 4 for at least three '*' in that run of flags, then 1 or 0.
	 */
	private static int classifyBefore(char[] text, int pos, char[] flags) {
		if (pos == 0) {
			return 2;
		}

		int k;

		for (k = pos - 1; k >= 0 && isSeparator(text[k]); k--) {
			if (text[k] == ',' || text[k] == '.') {
				return 3;
			}
		}

		int count = 0;

		for (k = pos - 1; k >= 0 && isSeparator(flags[k]); k--) {
			if (flags[k] == '*') {
				count++;
			}
		}

		if (count >= 3) {
			return 4;
		}

		return isSeparator(text[pos - 1]) ? 1 : 0;
	}

	/**
	 * Same left-side scheme as classifyBefore, but code 3 means an '@' appears in the separator
	 * run before pos.
	 */
	private static int classifyBeforeAtSign(char[] text, char[] flags, int pos) {
		if (pos == 0) {
			return 2;
		}

		int k;

		for (k = pos - 1; k >= 0 && isSeparator(text[k]); k--) {
			if (text[k] == '@') {
				return 3;
			}
		}

		int count = 0;

		for (k = pos - 1; k >= 0 && isSeparator(flags[k]); k--) {
			if (flags[k] == '*') {
				count++;
			}
		}

		if (count >= 3) {
			return 4;
		}

		return isSeparator(text[pos - 1]) ? 1 : 0;
	}

	/**
	 * Right-side classifier whose code 3 means a '\' or '/' follows among separators, and whose
	 * code 4 needs at least five '*' rather than three.
	 */
	private static int classifySlash(char[] text, char[] flags, int pos) {
		if (pos + 1 == text.length) {
			return 2;
		}

		int k;

		for (k = pos + 1; k < text.length && isSeparator(text[k]); k++) {
			if (text[k] == '\\' || text[k] == '/') {
				return 3;
			}
		}

		int count = 0;

		for (k = pos + 1; k < text.length && isSeparator(flags[k]); k++) {
			if (flags[k] == '*') {
				count++;
			}
		}

		if (count >= 5) {
			return 4;
		}

		return isSeparator(text[pos + 1]) ? 1 : 0;
	}

	/**
	 * Maps a character to a small code for pair lookups: 'a'..'z' give 1..26, anything unlisted
	 * gives 27, the apostrophe 28, and '0'..'9' give 29..38.
	 */
	private static byte charCode(char c) {
		if (c >= 'a' && c <= 'z') {
			return (byte) (c - 97 + 1);
		} else if (c == '\'') {
			return 27 + 1;
		} else if (c >= '0' && c <= '9') {
			return (byte) (c - 48 + 27 + 1 + 1);
		} else {
			return 27;
		}
	}

	public static void initialize(Archive archive) {
		// The four entries hold the known-word hashes, the word patterns with pair tables, the
		// fragment patterns and the flagged patterns.
		Buffer hashes = new Buffer(archive.getFile(TwitterConstants.decode("")));
		Buffer words = new Buffer(archive.getFile(FrameHeader.xorChars("")));
		Buffer sufs = new Buffer(archive.getFile(TwitterConstants.decode("")));
		Buffer pats = new Buffer(archive.getFile(FrameHeader.xorChars("")));
		loadAll(hashes, words, sufs, pats);
	}

	private static void loadAll(Buffer hashes, Buffer words, Buffer sufs, Buffer pats) {
		// Each loader replaces one static table; mask reads all of them, so a partly loaded set
		// leaves some passes without data.
		loadWordPatterns(words);
		loadSuffixPatterns(sufs);
		loadHashTable(hashes);
		loadSecondPatterns(pats);
	}

	public static String mask(String text) {
		// Every array below has the trimmed length, so an index in one names the same character in
		// all of them.
		final char[] input = text.toCharArray();
		collapseSpaces(input);
		String trimmed = new String(input).trim();
		// pristine keeps the original case, and copyUpper uses it after masking to put capitals
		// back.
		final char[] pristine = trimmed.toCharArray();
		final char[] work = trimmed.toLowerCase().toCharArray();
		// Replacements are searched in this unmasked lowercase copy, so they are found even where
		// a pass has masked them in work.
		String str = trimmed.toLowerCase();
		applyMasks(work);
		applyPatterns(work);
		maskWords(work);
		maskIpAddresses(work);

		for (int i = 0; i < replacements.length; i++) {
			int pos = -1;

			// Each occurrence is copied over work at the same index, including occurrences that
			// overlap an earlier one.
			while ((pos = str.indexOf(replacements[i], pos + 1)) != -1) {
				System.arraycopy(replacements[i].toCharArray(), 0, work, pos, replacements[i].toCharArray().length);
			}
		}

		// Capitals return first, and normalizeCase then lowers those that follow a lowercase
		// letter within a word.
		copyUpper(pristine, work);
		normalizeCase(work);
		return new String(work).trim();
	}

	private static void applyMasks(char[] text) {
		// Both copies are snapshots of the text before this pass, so the '*' runs read by the
		// classifiers come from earlier masking and not from masks written during this pass.
		char[] sub = text.clone();
		maskMatches(null, sub, new char[] {});
		char[] orig = text.clone();
		maskMatches(null, orig, new char[] {});

		// Patterns run in table order against the live text, so a later pattern sees the masks of
		// an earlier one.
		for (int i = 0; i < secondPatterns.length; i++) {
			maskPattern(orig, secondPatterns[i], patternFlags[i], sub, text);
		}
	}

	private static void applyPatterns(char[] text) {
		// Every word pattern is applied twice, last pattern first.
		for (int pass = 0; pass < 2; pass++) {
			for (int i = wordPatterns.length - 1; i >= 0; i--) {
				maskMatches(pairTable[i], text, wordPatterns[i]);
			}
		}
	}

	/**
	 * Copies only capitals, and only where work still holds no '*', so masked spots stay masked.
	 */
	private static void copyUpper(char[] pristine, char[] work) {
		for (int i = 0; i < pristine.length; i++) {
			if (work[i] != '*' && isUpperCase(pristine[i])) {
				work[i] = pristine[i];
			}
		}
	}

	/**
	 * Turns unprintable characters into spaces and squeezes each run of spaces to one, shifting
	 * the rest left and padding the tail with spaces so the length is unchanged. For example, "a",
	 * two unprintable characters, then "b" becomes "a b ".
	 */
	private static void collapseSpaces(char[] buffer) {
		int write = 0;

		for (int read = 0; read < buffer.length; read++) {
			if (isPrintable(buffer[read])) {
				buffer[write] = buffer[read];
			} else {
				buffer[write] = ' ';
			}

			// A space is kept only when it does not follow another space; otherwise write stays
			// put and the next character overwrites it.
			if (write == 0 || buffer[write] != ' ' || buffer[write - 1] != ' ') {
				write++;
			}
		}

		while (write < buffer.length) {
			buffer[write++] = ' ';
		}
	}

	/**
	 * Base-38 hash of a word of up to six characters, read from the last character to the first,
	 * so the first character is the least significant digit. NUL characters are skipped without
	 * shifting, and any other unlisted character makes the result 0. For example, {'a','b',0}
	 * gives 2*38+1 = 77.
	 */
	private static int hashWord(char[] word) {
		if (word.length > 6) {
			return 0;
		}

		int hash = 0;

		for (int i = 0; i < word.length; i++) {
			char c = word[word.length - i - 1];

			if (c >= 'a' && c <= 'z') {
				hash = hash * ((26 + 10) + 2) + (c - 97 + 1);
			} else if (c == '\'') {
				hash = hash * ((26 + 10) + 2) + 27;
			} else if (c >= '0' && c <= '9') {
				hash = hash * ((26 + 10) + 2) + (c - 48 + 26 + 1 + 1);
			} else if (c != 0) {
				return 0;
			}
		}

		return hash;
	}

	/**
	 * Binary search over pairs sorted by first value and then by second; the table must be
	 * non-empty, which readPatterns guarantees by storing null instead of an empty table.
	 */
	private static boolean containsPair(byte val1, byte[][] table, byte val2) {
		int min = 0;

		// Both ends are tested first because the loop stops once min and max are adjacent and
		// never examines max itself.
		if (table[min][0] == val1 && table[min][1] == val2) {
			return true;
		}

		int max = table.length - 1;

		if (table[max][0] == val1 && table[max][1] == val2) {
			return true;
		}

		for (;;) {
			int mid = (min + max) / 2;

			if (table[mid][0] == val1 && table[mid][1] == val2) {
				return true;
			}

			if (val1 >= table[mid][0] && (val1 != table[mid][0] || val2 >= table[mid][1])) {
				min = mid;
			} else {
				max = mid;
			}

			if (min == max) {
				return false;
			}

			if (min + 1 == max) {
				return false;
			}
		}
	}

	/**
	 * A word made only of digits and NULs counts as known without a lookup; any other word is
	 * hashed and binary-searched in hashTable.
	 */
	private static boolean isKnownWord(char[] word) {
		boolean numeric = true;

		for (int i = 0; i < word.length; i++) {
			if (!isDigit(word[i]) && word[i] != 0) {
				numeric = false;
			}
		}

		if (numeric) {
			return true;
		} else {
			int hash = hashWord(word);
			int min = 0;
			int max = hashTable.length - 1;

			// The ends are checked up front for the same reason as in containsPair: the loop ends
			// when the range shrinks to two neighbouring slots.
			if (hash == hashTable[min] || hash == hashTable[max]) {
				return true;
			}

			for (;;) {
				int mid = (min + max) / 2;

				if (hash == hashTable[mid]) {
					return true;
				}

				if (hash < hashTable[mid]) {
					max = mid;
				} else {
					min = mid;
				}

				if (min == max) {
					return false;
				}

				if (min + 1 == max) {
					return false;
				}
			}
		}
	}

	// True for characters that may be skipped between pattern letters: anything but a common lowercase letter.
	private static boolean isUnmaskable(char c) {
		return !(c >= 'a' && c <= 'z' && c != 'v' && c != 'x' && c != 'j' && c != 'q'
				&& c != 'z');
	}

	/**
	 * Accepts ASCII 32 to 127, tab, newline, and the pound and euro signs; everything else becomes
	 * a space in collapseSpaces.
	 */
	private static boolean isPrintable(char c) {
		return (c >= 32 && c <= 127) || c == ' ' || c == '\n' || c == '\t' || c == '\u00A3' || c == '\u20AC';
	}

	private static boolean isLowerCase(char c) {
		return c >= 'a' && c <= 'z';
	}

	private static boolean isUpperCase(char c) {
		return c >= 'A' && c <= 'Z';
	}

	private static boolean isLetter(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	/**
	 * Any character that is not an ASCII letter or digit, including the apostrophe and non-ASCII
	 * letters.
	 */
	private static boolean isSeparator(char c) {
		return !isLetter(c) && !isDigit(c);
	}

	private static void loadWordPatterns(Buffer buf) {
		// Entry layout read in order: a count, then for each pattern its length, its characters as
		// ints, a pair count and that many pairs of ints.
		wordPatterns = new char[buf.readInt()][];
		pairTable = new byte[wordPatterns.length][][];
		readPatterns(buf, wordPatterns, pairTable);
	}

	private static void loadSecondPatterns(Buffer buf) {
		secondPatterns = new char[buf.readInt()][];
		patternFlags = new int[secondPatterns.length];

		// Each flagged pattern is stored as its flag, then its length, then its characters.
		for (int i = 0; i < patternFlags.length; i++) {
			patternFlags[i] = buf.readInt();
			secondPatterns[i] = new char[buf.readInt()];

			for (int k = 0; k < secondPatterns[i].length; k++) {
				secondPatterns[i][k] = (char) buf.readInt();
			}
		}
	}

	private static void loadSuffixPatterns(Buffer buf) {
		suffixPatterns = new char[buf.readInt()][];
		readSuffixPatterns(suffixPatterns, buf);
	}

	private static void loadHashTable(Buffer buf) {
		hashTable = new int[buf.readInt()];

		for (int i = 0; i < hashTable.length; i++) {
			hashTable[i] = buf.readInt();
		}
	}

	/**
	 * Returns -1 when no digit lies at or after start, including when start is negative.
	 */
	private static int indexOfDigit(char[] text, int start) {
		for (int i = start; i < text.length && i >= 0; i++) {
			if (text[i] >= '0' && text[i] <= '9') {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Returns text.length when only digits remain, so callers can use the result as an exclusive
	 * end.
	 */
	private static int indexOfNonDigit(char[] text, int start) {
		for (int i = start; i < text.length && i >= 0; i++) {
			if (text[i] < '0' || text[i] > '9') {
				return i;
			}
		}

		return text.length;
	}

	private static void maskWords(char[] text) {
		// Snapshots taken before the fragment pass supply the '*' runs that the classifiers test.
		char[] last = text.clone();
		maskMatches(null, last, new char[] {});
		char[] original = text.clone();
		maskMatches(null, original, new char[] {});

		// Fragment patterns run last first, each writing into the live text.
		for (int i = suffixPatterns.length - 1; i >= 0; i--) {
			maskFragments(text, suffixPatterns[i], original, last);
		}
	}

	private static void maskIpAddresses(char[] text) {
		int index = 0;
		int pos;
		int segIndex = 0;
		int start = 0;

		while ((pos = indexOfDigit(text, index)) != -1) {
			boolean match = false;

			// A common lowercase letter between the previous run and this one breaks the sequence;
			// separators and the letters that isUnmaskable accepts do not.
			for (int i = index; i >= 0 && i < pos && !match; i++) {
				if (!isSeparator(text[i]) && !isUnmaskable(text[i])) {
					match = true;
				}
			}

			if (match) {
				segIndex = 0;
			}

			if (segIndex == 0) {
				start = pos;
			}

			index = indexOfNonDigit(text, pos);
			int value = 0;

			for (int i = pos; i < index; i++) {
				value = value * 10 + text[i] - 48;
			}

			// A run that is too large or too long resets the count, and the next good run starts a
			// new sequence.
			if (value > 255 || index - pos > 8) {
				segIndex = 0;
			} else {
				segIndex++;
			}

			// After four runs the span from the first run's start to the fourth run's end is
			// masked, and counting begins again.
			if (segIndex == 4) {
				for (int i = start; i < index; i++) {
					text[i] = '*';
				}

				segIndex = 0;
			}
		}
	}

	/**
	 * Finds pattern in merged with charLeetDistance, allowing repeated letters and separators
	 * between letters, then masks a hit only if its surroundings fit flags. Flag 1 needs no letter
	 * or digit touching either side. Flag 2 also needs a code above 2 on one side. Flag 3 needs
	 * that code on the right side specifically.
	 */
	private static void maskPattern(char[] original, char[] pattern, int flags, char[] tain, char[] merged) {
		if (pattern.length > merged.length) {
			return;
		}

		int advance;

		for (int start = 0; start <= merged.length - pattern.length; start += advance) {
			advance = 1;
			int pIndex = 0;
			int i = start;

			while (i < merged.length) {
				char last = '\0';
				char merge = merged[i];

				if (i + 1 < merged.length) {
					last = merged[i + 1];
				}

				int delta;

				// A character that matches the previous pattern letter again, as in "ooo", is
				// consumed without advancing the pattern.
				if (pIndex < pattern.length && (delta = charLeetDistance(merge, pattern[pIndex], last)) > 0) {
					pIndex++;
					i += delta;
				} else if (pIndex == 0) {
					break;
				} else if ((delta = charLeetDistance(merge, pattern[pIndex - 1], last)) > 0) {
					i += delta;

					if (pIndex == 1) {
						// When the first letter repeats, the next start skips those repeats so the
						// same hit is not found again one character later.
						advance++;
					}
				} else if (pIndex < pattern.length && isSeparator(merge)) {
					i++;
				} else {
					break;
				}
			}

			if (pIndex >= pattern.length) {
				int flag = 0;
				int before = classifyBefore(merged, start, tain);
				// i has moved just past the matched text, so i - 1 is its last character.
				int after = classifySlash(merged, original, i - 1);

				if ((flags == 1 && before > 0 && after > 0)
						|| (flags == 2 && ((before > 2 && after > 0) || (before > 0 && after > 2)))
						|| (flags == 3 && before > 0 && after > 2)) {
					flag = 1;
				}

				if (flag == 1) {
					int begin = start;
					int end = i - 1;

					// A code of 3 or 4 also masks the neighbouring word, and a code of 4 first
					// widens the span over the nearest '*' run found in the snapshot, however far
					// away it lies.
					if (before > 2) {
						if (before == 4) {
							// Extend over the nearest run of already masked characters on the left.
							boolean wildcard = false;

							for (int k = begin - 1; k >= 0; k--) {
								if (wildcard) {
									if (tain[k] != '*') {
										break;
									}

									begin = k;
								} else if (tain[k] == '*') {
									begin = k;
									wildcard = true;
								}
							}
						}

						// Extend over the nearest word on the left.
						boolean letter = false;

						for (int k = begin - 1; k >= 0; k--) {
							if (letter) {
								if (isSeparator(merged[k])) {
									break;
								}

								begin = k;
							} else if (!isSeparator(merged[k])) {
								letter = true;
								begin = k;
							}
						}
					}

					if (after > 2) {
						if (after == 4) {
							// Extend over the nearest run of already masked characters on the right.
							boolean wildcard = false;

							for (int k = end + 1; k < merged.length; k++) {
								if (wildcard) {
									if (original[k] != '*') {
										break;
									}

									end = k;
								} else if (original[k] == '*') {
									end = k;
									wildcard = true;
								}
							}
						}

						// Extend over the nearest word on the right.
						boolean letter = false;

						for (int k = end + 1; k < merged.length; k++) {
							if (letter) {
								if (isSeparator(merged[k])) {
									break;
								}

								end = k;
							} else if (!isSeparator(merged[k])) {
								letter = true;
								end = k;
							}
						}
					}

					// Masks from begin to end inclusive, so a widened span covers the neighbouring
					// word as well.
					for (int k = begin; k <= end; k++) {
						merged[k] = '*';
					}
				}
			}
		}
	}

	/**
	 * Returns how many characters value consumes as the pattern letter candidate: 1 for the letter
	 * itself or a single lookalike, 2 for "()" read as 'o', and 0 for no match.
	 */
	private static int charLeetDistance(char value, char candidate, char next) {
		if (candidate == value) {
			return 1;
		} else if (candidate == 'o' && value == '0') {
			return 1;
		} else if (candidate == 'o' && value == '(' && next == ')') {
			return 1 + 1;
		} else if (candidate == 'c' && (value == '(' || value == '<' || value == '[')) {
			return 1;
		} else if (candidate == 'e' && value == '\u20AC') {
			return 1;
		} else if (candidate == 's' && value == '$') {
			return 1;
		} else if (candidate == 'l' && value == 'i') {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Finds pattern in the live text original and masks the exact hit, without widening it, when
	 * an '@' or at least three '*' precede it among separators, or when '.', ',' or at least three
	 * '*' follow it.
	 */
	private static void maskFragments(char[] original, char[] pattern, char[] merged, char[] tain) {
		if (pattern.length > original.length) {
			return;
		}

		int advance;

		for (int start = 0; start <= original.length - pattern.length; start += advance) {
			advance = 1;
			int oIndex = 0;
			int i = start;

			while (i < original.length) {
				char last = '\0';
				char merge = original[i];

				if (i + 1 < original.length) {
					last = original[i + 1];
				}

				int delta;

				if (oIndex < pattern.length && (delta = charLeetDistance(merge, pattern[oIndex], last)) > 0) {
					oIndex++;
					i += delta;
				} else if (oIndex == 0) {
					break;
				} else if ((delta = charLeetDistance(merge, pattern[oIndex - 1], last)) > 0) {
					i += delta;

					if (oIndex == 1) {
						advance++;
					}
				} else if (oIndex < pattern.length && isSeparator(merge)) {
					i++;
				} else {
					break;
				}
			}

			if (oIndex >= pattern.length) {
				int flag = 0;
				int before = classifyBeforeAtSign(original, tain, start);
				int after = classifyAt(merged, i - 1, original);

				if (before > 2 || after > 2) {
					flag = 1;
				}

				if (flag == 1) {
					for (int k = start; k < i; k++) {
						original[k] = '*';
					}
				}
			}
		}
	}

	/**
	 * Parameters are the next character, the current character and the pattern letter. The result
	 * is how many text characters match that letter: 1 for a single lookalike such as '4' for 'a',
	 * 2 for a two-character form such as "ph" for 'f' or "vv" for 'w', and 0 otherwise.
	 */
	private static int matchChar(char test, char value, char candidate) {
		if (candidate == value) {
			return 1;
		} else if (candidate == 'a') {
			if (value == '4' || value == '@' || value == '^') {
				return 1;
			}

			return value == '/' && test == '\\' ? 2 : 0;
		} else if (candidate == 'b') {
			if (value == '6' || value == '8') {
				return 1;
			}

			return (value == '1' && test == '3') || (value == 'i' && test == '3') ? 2 : 0;
		} else if (candidate == 'c') {
			return value == '(' || value == '<' || value == '{' || value == '[' ? 1 : 0;
		} else if (candidate == 'd') {
			return (value == '[' && test == ')') || (value == 'i' && test == ')') ? 2 : 0;
		} else if (candidate == 'e') {
			return value == '3' || value == '\u20AC' ? 1 : 0;
		} else if (candidate == 'f') {
			if (value == 'p' && test == 'h') {
				return 2;
			}

			return value == '\u00A3' ? 1 : 0;
		} else if (candidate == 'g') {
			return value == '9' || value == '6' || value == 'q' ? 1 : 0;
		} else if (candidate == 'h') {
			return value == '#' ? 1 : 0;
		} else if (candidate == 'i') {
			return value == 'y' || value == 'l' || value == 'j' || value == '1' || value == '!' || value == ':'
					|| value == ';' || value == '|' ? 1 : 0;
		} else if (candidate == 'l') {
			return value == '1' || value == '|' || value == 'i' ? 1 : 0;
		} else if (candidate == 'o') {
			if (value == '0' || value == '*') {
				return 1;
			}

			return (value == '(' && test == ')') || (value == '[' && test == ']') || (value == '{' && test == '}')
					|| (value == '<' && test == '>') ? 2 : 0;
		} else if (candidate == 's') {
			return value == '5' || value == 'z' || value == '$' || value == '2' ? 1 : 0;
		} else if (candidate == 't') {
			return value == '7' || value == '+' ? 1 : 0;
		} else if (candidate == 'u') {
			if (value == 'v') {
				return 1;
			}

			return (value == '\\' && test == '/') || (value == '\\' && test == '|') || (value == '|' && test == '/')
					? 2 : 0;
		} else if (candidate == 'v') {
			return (value == '\\' && test == '/') || (value == '\\' && test == '|') || (value == '|' && test == '/')
					? 2 : 0;
		} else if (candidate == 'w') {
			return value == 'v' && test == 'v' ? 2 : 0;
		} else if (candidate == 'x') {
			return (value == ')' && test == '(') || (value == '}' && test == '{') || (value == ']' && test == '[')
					|| (value == '>' && test == '<') ? 2 : 0;
		} else if (candidate == '0') {
			if (value == 'o' || value == 'O') {
				return 1;
			}

			return (value == '(' && test == ')') || (value == '{' && test == '}') || (value == '[' && test == ']')
					? 2 : 0;
		} else if (candidate == '1') {
			return value == 'l' ? 1 : 0;
		} else if (candidate == ',') {
			return value == '.' ? 1 : 0;
		} else if (candidate == '.') {
			return value == ',' ? 1 : 0;
		} else if (candidate == '!') {
			return value == 'i' ? 1 : 0;
		} else {
			return 0;
		}
	}

	/**
	 * Slides a match of text over buffer from each start, then masks accepted hits with '*'. A
	 * match may use lookalikes, repeats of the previous letter and filler characters. table lists
	 * neighbour pairs that exempt a hit that has no separators inside it.
	 */
	private static void maskMatches(byte[][] table, char[] buffer, char[] text) {
		if (text.length > buffer.length) {
			return;
		}

		int advance;

		for (int baseIndex = 0; baseIndex <= buffer.length - text.length; baseIndex += advance) {
			int phrase = baseIndex;
			int tIndex = 0;
			int dropped = 0;
			advance = 1;
			boolean boundary = false;
			boolean phraseDigit = false;
			boolean droppedDigit = false;

			// The walk stops once the match contains both a digit used as a letter and a dropped
			// digit, and such a hit is also rejected below.
			while (phrase < buffer.length && (!phraseDigit || !droppedDigit)) {
				char last = '\0';
				char merge = buffer[phrase];

				if (phrase + 1 < buffer.length) {
					last = buffer[phrase + 1];
				}

				int delta;

				if (tIndex < text.length && (delta = matchChar(last, merge, text[tIndex])) > 0) {
					if (delta == 1 && isDigit(merge)) {
						phraseDigit = true;
					}

					if (delta == 1 + 1 && (isDigit(merge) || isDigit(last))) {
						phraseDigit = true;
					}

					tIndex++;
					phrase += delta;
				} else if (tIndex == 0) {
					break;
				} else if ((delta = matchChar(last, merge, text[tIndex - 1])) > 0) {
					phrase += delta;

					if (tIndex == 1) {
						advance++;
					}
				} else if (tIndex < text.length && isUnmaskable(merge)) {
					if (isSeparator(merge) && merge != '\'') {
						boundary = true;
					}

					if (isDigit(merge)) {
						droppedDigit = true;
					}

					phrase++;
					dropped++;

					// phrase has already moved past this character, so the divisor is at least 1.
					// For example, 19 dropped out of 20 scanned gives 95, and the match is
					// abandoned.
					if (dropped * 100 / (phrase - baseIndex) > 90) {
						break;
					}
				} else {
					break;
				}
			}

			if (tIndex >= text.length && (!phraseDigit || !droppedDigit)) {
				boolean accept = true;

				// For a hit inside one word, the characters just outside it, read as spaces at the
				// buffer ends, are looked up as a pair in table.
				if (!boundary) {
					char before = ' ';

					if (baseIndex - 1 >= 0) {
						before = buffer[baseIndex - 1];
					}

					char after = ' ';

					if (phrase < buffer.length) {
						after = buffer[phrase];
					}

					byte beforeCode = charCode(before);
					byte afterCode = charCode(after);

					// Skip matches whose surrounding characters form an allowed pair.
					if (table != null && containsPair(beforeCode, table, afterCode)) {
						accept = false;
					}
				} else {
					boolean edgeLeft = baseIndex - 1 < 0
							|| (isSeparator(buffer[baseIndex - 1]) && buffer[baseIndex - 1] != '\'');
					boolean edgeRight = phrase >= buffer.length
							|| (isSeparator(buffer[phrase]) && buffer[phrase] != '\'');

					// A hit that spans words but lacks a word edge on one side is masked only if
					// some whole word of up to three characters, starting in the hit or just
					// before it, is unknown.
					if (!edgeLeft || !edgeRight) {
						// Only mask when some short word inside the match is not a known word.
						boolean unknownWord = false;

						for (int j = edgeLeft ? baseIndex : baseIndex - 2; !unknownWord && j < phrase; j++) {
							if (j >= 0 && (!isSeparator(buffer[j]) || buffer[j] == '\'')) {
								char[] seg = new char[3];
								int k;

								for (k = 0; k < seg.length && j + k < buffer.length
										&& (!isSeparator(buffer[j + k]) || buffer[j + k] == '\''); k++) {
									seg[k] = buffer[j + k];
								}

								boolean wholeWord = k != 0;

								// A short segment counts as a whole word only if it starts at a
								// word edge. Segments of three characters are checked from any
								// position.
								if (k < 3 && j - 1 >= 0 && (!isSeparator(buffer[j - 1]) || buffer[j - 1] == '\'')) {
									wholeWord = false;
								}

								if (wholeWord && !isKnownWord(seg)) {
									unknownWord = true;
								}
							}
						}

						if (!unknownWord) {
							accept = false;
						}
					}
				}

				if (accept) {
					int digits = 0;
					int letters = 0;
					int lastIndex = -1;

					for (int p = baseIndex; p < phrase; p++) {
						if (isDigit(buffer[p])) {
							digits++;
						} else if (isLetter(buffer[p])) {
							lastIndex = p;
							letters++;
						}
					}

					if (lastIndex > -1) {
						// Every character after the last letter is subtracted from the digit
						// count. For example, "ab12" gives 2 digits minus 2 trailing characters,
						// so 0, and the hit is masked.
						digits -= phrase - 1 - lastIndex;
					}

					if (digits <= letters) {
						for (int p = baseIndex; p < phrase; p++) {
							buffer[p] = '*';
						}
					} else {
						// A hit with more digits than letters is left unmasked, and the next start
						// is the following character.
						advance = 1;
					}
				}
			}
		}
	}

	/**
	 * Each word keeps its leading capitals up to its first lowercase letter, and capitals after
	 * that are lowered. For example, "HeLLo" becomes "Hello" while "HELLO" stays; any non-letter
	 * starts a new word.
	 */
	private static void normalizeCase(char[] buffer) {
		boolean start = true;

		for (int i = 0; i < buffer.length; i++) {
			char c = buffer[i];

			if (isLetter(c)) {
				if (start) {
					if (isLowerCase(c)) {
						start = false;
					}
				} else if (isUpperCase(c)) {
					buffer[i] = (char) (c + 97 - 65);
				}
			} else {
				start = true;
			}
		}
	}

	private static void readPatterns(Buffer buf, char[][] patterns, byte[][][] tables) {
		for (int i = 0; i < patterns.length; i++) {
			char[] pattern = new char[buf.readInt()];

			for (int k = 0; k < pattern.length; k++) {
				pattern[k] = (char) buf.readInt();
			}

			patterns[i] = pattern;
			byte[][] table = new byte[buf.readInt()][2];

			for (int k = 0; k < table.length; k++) {
				table[k][0] = (byte) buf.readInt();
				table[k][1] = (byte) buf.readInt();
			}

			// Empty pair tables stay null, which maskMatches treats as having no exemptions and
			// which keeps containsPair off empty arrays.
			if (table.length > 0) {
				tables[i] = table;
			}
		}
	}

	/**
	 * Each fragment pattern is stored as a length followed by that many characters as ints.
	 */
	private static void readSuffixPatterns(char[][] patterns, Buffer buf) {
		for (int i = 0; i < patterns.length; i++) {
			char[] pattern = new char[buf.readInt()];

			for (int k = 0; k < pattern.length; k++) {
				pattern[k] = (char) buf.readInt();
			}

			patterns[i] = pattern;
		}
	}
}
