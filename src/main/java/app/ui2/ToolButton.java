package app.ui2;

import java.awt.Rectangle;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class ToolButton extends JButton { 
  private static final long serialVersionUID = 1l;
  
  public ToolButton(String string, String toolTip, Rectangle rectangle, ActionListener actionListener) {
    super(string);
    addActionListener(actionListener);
    setBounds(rectangle);
    setToolTipText(toolTip);
  }
}
