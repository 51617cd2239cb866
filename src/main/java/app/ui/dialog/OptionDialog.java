/*
 * Shows a blocking option dialog parented to the game and keeps the index of the chosen button; it
 * also holds a static string decoder.
 */
package app.ui.dialog;

import app.core.Game;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class OptionDialog {
  private final int result;
  
  public int getResult() {
    return result;
  }
  
  // Walks the string from the end, XOR-ing characters alternately with two keys.
  public static String decode (String str) {
    final int a = 5, b = 3, keyA = b << b ^ a - 1, keyB = (a << b + 1 ^ a << 1);
    final int c = str.length();
    char[] stringBuilder = new char[c];
    // The last index gets keyA, then the keys alternate downward. For length 3, indices 2 and 0
    // use keyA and index 1 uses keyB. An empty string returns an empty string.
    for (int i = c - 1, j = 0; i >= j; ) {
      stringBuilder[i] = (char) (str.charAt(i--) ^ keyA);
      // Stops after a keyA step once the front is passed, so odd lengths never read index -1.
      if (i < j) {
        break;
      }
      stringBuilder[i] = (char) (str.charAt(i--) ^ keyB);
    }
    return new String(stringBuilder);
  }
  
  public OptionDialog(Game game, String title, String message,
                      String[] options, int optionType, int messageType, Icon icon) {
    // Stores the clicked option's index, or JOptionPane.CLOSED_OPTION if the dialog is closed.
    // options[0] is the default, so options must be non-null and non-empty.
    result = 
      JOptionPane.showOptionDialog(game,
                                   message,
                                   title,
                                   optionType,
                                   messageType,
                                   icon,
                                   options,
                                   options[0]);
  }
}
