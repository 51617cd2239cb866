/*
 * Loads each file of a category subdirectory under the cache directory into the game's archive for
 * that category, keyed by the number in the file name. loadCategory lists the directory and turns
 * each file name into an id with stripExtension. It then reads the bytes through readFile, which
 * builds the path with buildPath, and passes non-empty data to archives[category].load. A failure
 * on one file is printed and the loop goes on to the next.
 */
package app.config;

import app.core.Game;
import app.core.scene.Entity;
import app.stream.SocketConnection;
import app.log.Logger2;

import java.io.File;
import java.io.FileInputStream;

public class DataLoader {

	/**
	 * Category numbers; loadCategory uses its argument as the index into the game's archives.
	 */
	public static final int KIND_FIVE = 5;
	public static final int KIND_FOUR = 4;
	public static final int KIND_THREE = 3;
	public static final int MAPS = 2;
	public static final int FRAMES = 1;

	public static void loadCategory(int category) {
		System.out.println(SocketConnection.deobfuscateString("") + category + Entity.decode(""));

		File file = new File(Logger2.getCacheDirectory() + SocketConnection.deobfuscateString("") + category);

		File files[] = file.listFiles();

		// listFiles gives null when the path is not a readable directory, so the loop is skipped.
		final int length = files == null ? 0 : files.length;

		for (int i = 0; i < length; i++) {

			try {

				// An id comes from the name before its extension, e.g. "17.dat" gives 17; a name
				// without an extension yields "", whose parse throws and is caught below.
				int id = Integer.parseInt(stripExtension(files[i].toString()));

				byte[] data = null;

				// Unreadable or empty files are reported instead of loaded.
				if ((data = readFile(category, id)) != null && data.length > 0) {
					Game.getInstance().archives[category].load(data.length, data, id);
				} else {
					System.out.println(Entity.decode("") + id + (SocketConnection.deobfuscateString("")));
				}

			} catch (Exception e) {
				System.out.println(Entity.decode("") + category + SocketConnection.deobfuscateString(""));
			}
		}

		System.out.println(Entity.decode("") + category + SocketConnection.deobfuscateString(""));

	}

	/**
	 * pos > 0 rejects names starting with a dot and the upper bound needs at least one character
	 * after it: "12.dat" gives "12", "12." gives "".
	 */
	private static String stripExtension(String str) {
		File file = new File(str);
		int pos = file.getName().lastIndexOf(46);
		if (pos > 0 && pos <= file.getName().length() - 2) {
			return file.getName().substring(0, pos);
		}
		return "";
	}

	/**
	 * Reads the whole file into an array sized by File.length; any exception gives null.
	 */
	private static byte[] readFile(int category, int id) {
		try {
			if (buildPath(category, id).length() <= 0 || buildPath(category, id) == null) {
				return null;
			}

			File file = new File(buildPath(category, id));

			byte[] data = new byte[(int) file.length()];

			try (FileInputStream inputStream = new FileInputStream(file)) {
				inputStream.read(data);
			}

			return data;
		} catch (Exception e) {
		}
		return null;
	}

	private static String buildPath(int category, int id) {

		// An id of -1 drops the id part, leaving the category path alone.
		return Logger2.getCacheDirectory() + Entity.decode("") + category + SocketConnection.deobfuscateString("")
				+ ((id != -1) ? id + Entity.decode("") : "");
	}

	/**
	 * Decodes an XOR-obfuscated string.
	 */
	public static String xorDecode(String src) {
		// Walks from the last character to the first, XORing characters alternately with k and j.
		int key = ((5 << 4) ^ (2 << 1));
		int i = src.length();
		char[] dest = new char[i];
		int j = ((3 << 3) ^ 5);
		int k = ((4 << 4) ^ (5 << 1));
		while (--i >= 0) {
			dest[i] = (char) (src.charAt(i) ^ k);
			if (--i < 0)
				break;
			dest[i] = (char) (src.charAt(i) ^ j);
		}
		return new String(dest);
	}

}
