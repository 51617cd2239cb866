/*
 * Shows a small frame where the user picks one of two game actions with radio buttons and then
 * starts the game. The constructor stores the initial action in the Game singleton, fills the
 * inherited button list, lays it out and shows the frame. Each selection writes GameAction.PRIMARY
 * or SECONDARY to the singleton. The start button, or the P or Enter key, hides the frame and
 * calls Game.startGame, and shows the frame again if that throws UnknownHostException. The exiting
 * flag blocks a second start while one is in progress.
 */
package app.ui.dialog;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.UnknownHostException;

import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.UnsupportedLookAndFeelException;

import app.core.ButtonText;
import app.core.Game;
import app.action.GameAction;
import app.terrain.scene.Billboard;
import app.schedule.Task;
import app.stream.RandomGenerator;
import app.ui2.BaseFrame;
import app.ui2.ToolButton;

public class ModeSelectDialog extends BaseFrame {
  private static final long serialVersionUID = 1l;
  
  private boolean exiting;
  
  public ModeSelectDialog(GameAction action)
    throws ClassNotFoundException,
           InstantiationException,
           IllegalAccessException,
           UnsupportedLookAndFeelException,
           IOException
  {
    super(Task.decode(""), 250, 100, JFrame.EXIT_ON_CLOSE);
    final Game instance = Game.getInstance();
    // Stored before any control exists, so the game has an action even if the user never touches a
    // radio button.
    instance.setAction(action);
    // Must come before layoutComponents, which only places what is already in the button list at
    // that moment.
    buildControls();
    layoutComponents();
    setVisible(true);
  }
  
  /**
   * Construct the decor for this dialog
   */
  private void buildControls() {
    JRadioButton rbMid = new JRadioButton(RandomGenerator.deobfuscateString(""));
    rbMid.setToolTipText(Task.decode(""));
    // The two radio buttons share no ButtonGroup, so each listener below clears the other button
    // by hand to keep one selected.
    rbMid.setSelected(true);
    
    JRadioButton rbSan = new JRadioButton(RandomGenerator.deobfuscateString(""));
    rbSan.setToolTipText(Task.decode(""));
    
    rbMid.addActionListener(
      new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
          rbSan.setSelected(false);
          Game.getInstance().setAction(GameAction.PRIMARY);
          rbMid.setSelected(true);
        }
      });
    
    rbMid.addKeyListener(
      new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent event) {
          if (event.getKeyCode() == KeyEvent.VK_O) { // O
            rbMid.setSelected(false);
            Game.getInstance().setAction(GameAction.PRIMARY);
            rbSan.setSelected(true);
          }
        }
      });
    
    rbSan.addActionListener(
      new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent event) {
            rbMid.setSelected(false);
            Game.getInstance().setAction(GameAction.SECONDARY);
            rbSan.setSelected(true);
          }
      });
    
    rbSan.addKeyListener(
      new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent event) {
          if (event.getKeyCode() == KeyEvent.VK_N) { // N
            rbMid.setSelected(false);
            Game.getInstance().setAction(GameAction.SECONDARY);
            rbSan.setSelected(true);
          }
        }
      });
    
    final ToolButton exitButton = new ToolButton(RandomGenerator.deobfuscateString(""), Task.decode(""), new Rectangle(100, 50), null);
    exitButton.addActionListener(
      new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
          // Guards against re-entry: a second click while a start is under way returns at once.
          if (exiting) {
            return;
          }
          try {
            exiting = true;
            setVisible(false);
            Game.startGame();
          } catch (UnknownHostException ex) {
            // On failure the button text is replaced, the flag is reset and the frame is shown
            // again, so the user can retry.
            exitButton.setText(Billboard.decode(""));
            exiting = false;
            setVisible(true);
            ex.printStackTrace();
          }
        }
      });
    
    // The x position is half the frame width and the y position is below the frame. For the
    // 250x100 frame and a 50-pixel-high button, this gives x = 125 and y = 100 + 50 + 10 = 160.
    exitButton.setLocation((int) (getSize().getWidth() / 2d), (int) (getSize().getHeight() + exitButton.getSize().getHeight() + 10.0));
    
    // Added to all three components, so the keys work whichever of them has focus. O selects the
    // primary action, N selects the secondary one, and P or Enter starts the game.
    KeyAdapter keyListener = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent keyEvent) {
          int key;
          if ((key = keyEvent.getKeyCode()) == KeyEvent.VK_O) {
            rbSan.setSelected(false);
            Game.getInstance().setAction(GameAction.PRIMARY);
            rbMid.setSelected(true);
            return;
          }
          else if (key == KeyEvent.VK_N) {
            rbMid.setSelected(false);
            Game.getInstance().setAction(GameAction.SECONDARY);
            rbSan.setSelected(true);
            return;
          } else if (!((key == KeyEvent.VK_P) || (key == KeyEvent.VK_ENTER))) {
            return;
          }
          if (exiting) {
            return;
          }
          try {
            exiting = true;
            setVisible(false);
            Game.startGame();
          } catch (UnknownHostException ex) {
            exitButton.setText(ButtonText.decode(""));
            exiting = false;
            setVisible(true);
            ex.printStackTrace();
          }
      }
    };
    
    rbMid.addKeyListener(keyListener);
    rbSan.addKeyListener(keyListener);
    exitButton.addKeyListener(keyListener);
    
    rbMid.setMnemonic(KeyEvent.VK_O);
    rbSan.setMnemonic(KeyEvent.VK_N);
    
    exitButton.setMnemonic(KeyEvent.VK_P);
    // This second call replaces the P mnemonic, so the button's mnemonic is Enter. P still starts
    // the game through the key listener.
    exitButton.setMnemonic(KeyEvent.VK_ENTER);
    
    // Added to the inherited list in this order, and layoutComponents later puts them on the panel
    // in the same order.
    getButtons().add(rbMid);
    getButtons().add(rbSan);
    getButtons().add(exitButton);
  }
}
