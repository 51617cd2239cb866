/*
 * Shows a modal dialog whose buttons are the caller's options and returns the chosen option as a
 * string.
 */
package app.ui.dialog;

import java.awt.HeadlessException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import app.scene.ModelNode;

public class InputPrompt extends JOptionPane {
	public String showInput(Object message, Object[] options) throws HeadlessException {
		// Custom dialog box
		
	    JOptionPane pane = new JOptionPane(message,
	       JOptionPane.QUESTION_MESSAGE,
	       JOptionPane.OK_CANCEL_OPTION,
	       null,
	       options,
	       null);
	    pane.setWantsInput(false);
	    // This replaces the question type passed to the constructor, so the pane shows the error
	    // icon, since no icon of its own is given.
	    pane.setMessageType(JOptionPane.ERROR_MESSAGE);
	    JDialog dialog = pane.createDialog(null, ModelNode.decode(""));
	    dialog.setVisible(true);
	    dialog.dispose();
	    dialog.setVisible(false);
	    Object value = pane.getValue();
	    
	    // UNINITIALIZED_VALUE means no option was recorded and comes back as null. Any other value
	    // is cast to String.
	    return (value == UNINITIALIZED_VALUE ? null : (String) value);
	}
}
