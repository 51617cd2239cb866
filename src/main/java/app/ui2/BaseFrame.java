/*
 * Gives subclasses a sized, centered frame with a title, a close behavior and a look-and-feel. It
 * also keeps lists of buttons and labels and an optional scroll pane and table. Subclasses fill
 * these before calling layoutComponents, which puts them all on one panel added to the frame.
 */
package app.ui2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import app.archive.Archive;
import app.resource.ZipUtils;

public abstract class BaseFrame extends JFrame {
  private JScrollPane scrollPane;
  private JTable table;
  private JPanel panel = new JPanel();
  private List<JLabel> labels = new ArrayList<JLabel>();
  private List<AbstractButton> buttons = new ArrayList<AbstractButton>();

  private static final long serialVersionUID = 1l;

  public BaseFrame(String title, int width, int height, int closeOperation) throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException, IOException {
    // A null title falls back to a built-in default text.
    setTitle(title != null ? title : ZipUtils.unscrambleText(""));
    setSize(width, height);
    // Centering uses the current size, so it has to follow setSize.
    setLocationRelativeTo(null);
    setDefaultCloseOperation(closeOperation);
    // This call is the source of the reflective and look-and-feel exceptions the constructor
    // declares.
    UIManager.setLookAndFeel(Archive.decode(""));
  }

  public JPanel getPanel() {
    return panel;
  }   

  public List<JLabel> getLabels() {
    return labels;
  }

  public List<AbstractButton> getButtons() {
    return buttons;
  }

  public JScrollPane getScrollPane() {
    return scrollPane;
  }

  public JTable getTable() {
    return table;
  }

  /**
   * The setters return this so calls can be chained before layoutComponents.
   */
  public BaseFrame setScrollPane(JScrollPane scrollPane) {
    this.scrollPane = scrollPane;
    return this;
  }

  public BaseFrame setTable(JTable table) {
    this.table = table;
    return this;
  }

  /**
   * Adds buttons, then labels, then the scroll pane and the table if they are set. Anything added
   * to the lists after this call is not shown until it is called again.
   */
  public BaseFrame layoutComponents() {
    for (AbstractButton button : buttons) {
      panel.add(button);
    }
    for (JLabel label : labels) {
      panel.add(label);
    } 
    if (scrollPane != null) {
      panel.add(scrollPane, ZipUtils.unscrambleText(""));
    }
    if (table != null) {
      panel.add(table, Archive.decode(""));
    }
    add(panel);
    return this;
  }
}
