/*
 * A JButton whose text, tooltip, bounds and action listener are all set in one constructor call.
 */
package app.ui2;

import java.awt.Rectangle;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class ToolButton extends JButton { 
  private static final long serialVersionUID = 1l;
  
  public ToolButton(String text, String toolTip, Rectangle bounds, ActionListener actionListener) {
    super(text);
    // Swing ignores a null listener, which callers such as ModeSelectDialog pass.
    addActionListener(actionListener);
    setBounds(bounds);
    setToolTipText(toolTip);
  }
}
