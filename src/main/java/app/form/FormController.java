/*
 * Runs a five-field account sign-up form: a first value, a name, a repeat of that name, a password
 * and an optional email. handleInput reads the game's click and pointer state and maps it to a
 * back button, a submit button or one of the field rows. It then calls handleKeys, which drains
 * queued keys into the selected field. Each edit reruns that field's check and stores the result
 * in validity by field index, while failed checks leave messages in the matching Errors array.
 * Submission passes the first value and the name to the game only when all five checks pass.
 */
package app.form;

import app.core.Game;
import app.resource.TextDecoder;
import app.resource.TextUtil;
import app.text.PropertyKeys;

public class FormController {
	public Game game;
	public String firstInput;
	public String nameInput;
	public String confirmInput;
	public String emailInput;
	public String passwordInput;
	public String[] nameErrors;
	public String[] firstErrors;
	public String[] passwordErrors;
	public String[] emailErrors;
	public String[] confirmErrors;
	/**
	 * One flag per field in field order: 0 first value, 1 name, 2 name confirmation, 3 password, 4
	 * email. Only the constructor and key handling write it; isFormValid does not read or update
	 * it.
	 */
	public boolean[] validity;
	/**
	 * Selected field, 0 to 4; Tab or Enter moves it forward and wraps from 4 back to 0.
	 */
	public int fieldIndex;
	public String[] helpLines0;
	public String[] helpLines1;
	public String[] helpLines2;
	public String[] helpLines3;
	public String[] helpLines4;
	public boolean submitted = false;
	public boolean editing = false;

	public FormController(Game game) {
		// These checks run before reset, while every input is still null; the getters report null
		// as empty, so every flag starts false except email, which is optional and so passes when
		// empty.
		this.validity = new boolean[] { isFirstValid(), isNameValid(), isConfirmValid(),
				isPasswordValid(), isEmailValid() };
		this.game = game;
		this.reset();
	}

	/**
	 * Recomputes all five checks from the current text instead of reading validity, so a call can
	 * also rewrite the error arrays.
	 */
	public boolean isFormValid() {
		if (isFirstValid() && isNameValid() && isConfirmValid() && isPasswordValid()
				&& isEmailValid()) {
			return true;
		}
		return false;
	}

	public boolean isFirstValid() {
		// The pattern is tested on the capitalized text from getFirstInput. An empty value fails
		// without setting an error, and error arrays here and below are written only on failure,
		// so an earlier message stays until it is overwritten.
		if (getFirstInput().length() > 0 ) {
			if (!TextUtil.matchesPattern(getFirstInput())) {
				firstErrors = new String[] { PropertyKeys.decode("") };
			}
			return TextUtil.matchesPattern(getFirstInput());
		}
		return false;
	}

	public boolean isNameValid() {
		if (getNameInput() == null) {
			return false;
		}
		
		// This runs before the length check, so a name equal to the first value with case ignored,
		// such as "bob" against "Bob", reports only this message even when it is also too short.
		if (getNameInput().equalsIgnoreCase(getFirstInput())) {
			nameErrors = new String[] { TextDecoder.decode("") };
			return false;
		}
		if (getNameInput().length() < 5) {
			nameErrors = new String[] { PropertyKeys.decode(""), TextDecoder.decode("") };
			return false;
		}
		return TextUtil.isValidName(getNameInput());
	}

	public boolean isConfirmValid() {
		if (getNameInput() == null) {
			return false;
		}
		// Both fields must be non-empty and equal with case ignored, so "Alice" and "alice" pass.
		if (getNameInput().length() > 0 && confirmInput.length() > 0) {
			if (getNameInput().equalsIgnoreCase(confirmInput) ) {
				return true;
			}
			confirmErrors = new String[] { TextDecoder.decode(""),
					PropertyKeys.decode("") }; 
			return false;
		}
		return false;
	}

	public boolean isPasswordValid() {

		if (getPasswordInput() == null) {
			return false;
		}
		// An empty password fails without setting an error message.
		if (getPasswordInput().length() == 0) {
			return false;
		}
		if (!TextUtil.matchesFormat(getPasswordInput())) {
			passwordErrors = new String[] { TextDecoder.decode("") };
		}
		return TextUtil.matchesFormat(getPasswordInput());
	}
	

	public boolean isEmailValid() {
		if (getEmailInput() == null) {
			return false;
		}
		// the optional field may stay empty
		if (getEmailInput().length() == 0) {
			return true;
		}
		// Both sides come from capitalizing getters, and the comparison also ignores case.
		if (getFirstInput().equalsIgnoreCase(getEmailInput())) {
			emailErrors = new String[] { PropertyKeys.decode("") };
			return false;
		}
		if (getEmailInput().length() > 0 ) {
			if (!TextUtil.matchesPattern(getEmailInput())) {
				emailErrors = new String[] { TextDecoder.decode("") };
			}
			return TextUtil.matchesPattern(getEmailInput());
		}
		return false;
	}

	public int getFieldIndex() {
		return this.fieldIndex;
	}

	public void setFieldIndex(int fieldIndex) {
		this.fieldIndex = fieldIndex;
	}

	public Game getGame() {
		return this.game;
	}

	public String getFirstInput() {
		// The stored text stays as typed; the capitalized form is built on each read, so checks
		// and submission see that form while backspace edits the raw field.
		if (firstInput == null) {
			return "";
		}
		return TextUtil.capitalize(firstInput);
	}

	public String getNameInput() {
		if (nameInput == null) {
			return "";
		}
		return nameInput;
	}

	public String getEmailInput() {
		if (emailInput == null) {
			return "";
		}
		return TextUtil.capitalize(emailInput);
	}

	public String getPasswordInput() {
		if (passwordInput == null) {
			return "";
		}
		return passwordInput;
	}

	public void initAllHelp() {
		for (int i = 0; i < 5; i++) {
			initHelp(i);
		}

	}

	public void reset() {
		this.initAllHelp();
		this.submitted = false;
		this.editing = false;
		this.setFieldIndex(0);
		firstInput = "";
		nameInput = "";
		confirmInput = "";
		passwordInput = "";
		emailInput = "";
	}

	public void handleInput() {
		// The panel is centred, so x is its left edge and y sits 179 pixels above the screen's
		// vertical centre. Every hit box below is an offset from these two values.
		int x = getGame().getWidth() / 2
				- getGame().panels[0].width / 2;

		int y = getGame().getHeight() / 2 - 179;
		// Back button: a click sets gameState to 0.
		if (getGame().clickType == 1 && getGame().clickedIn(x + 23,
				x + 89, y, y + 42)) {
			getGame().gameState = 0;
		}

		if (getGame().hitTest(x + 23,
				x + 89, y, y + 42)) {
			getGame().hoverButton = 4;

		} else {
			getGame().hoverButton = -1;
		}

		// Submit button, spanning x+91 to x+221 at the same height as the back button.
		if (getGame().clickType == 1 && getGame().clickedIn(x + 91, x + 221, y, y + 42)) {
			if (isFormValid()) {
				this.editing = true;

				getGame().requestStatus = 0;
				
				getGame().submitAccount(getFirstInput(), getNameInput(),
						null, false, false);
				// If the game reports busy after submitting, the method stops here, so neither
				// field clicks nor typed keys are handled this frame.
				if (getGame().busy) return;
			}
		}

		// Rows are 55 apart starting at y+65, so their tops are y+65, y+120, y+175, y+230 and
		// y+285. Each l0 += 55 runs inside the argument list before the bottom edge is computed
		// from the new value. When clickType is not 1, && skips every increment, so the row
		// positions stay consistent.
		int l0 = y + 65;
		if (getGame().clickType == 1 && getGame().clickedIn(x + 30,
				x + getGame().inputBox.width, y + 65, y + 65
						+ getGame().inputBox.height)) {
			setFieldIndex(0);
		}
		if (getGame().clickType == 1
				&& getGame().clickedIn(x + 30,
						x + getGame().inputBox.width,
						l0 += 55, l0 + getGame().inputBox.height)) {
			setFieldIndex(1);
		}
		if (getGame().clickType == 1
				&& getGame().clickedIn(x + 30,
						x + getGame().inputBox.width,
						l0 += 55, l0 + getGame().inputBox.height)) {
			setFieldIndex(2);
		}

		if (getGame().clickType == 1
				&& getGame().clickedIn(x + 30,
						x + getGame().inputBox.width,
						l0 += 55, l0 + getGame().inputBox.height)) {
			setFieldIndex(3);
		}
		if (getGame().clickType == 1
				&& getGame().clickedIn(x + 30,
						x + getGame().inputBox.width,
						l0 += 55, l0 + getGame().inputBox.height)) {
			setFieldIndex(4);
		}

		handleKeys();
	}

	private void handleKeys() {
		while (true) {
			int key = getGame().pollKey();
			// -1 means the key queue is empty.
			if (key == -1) {
				break;
			}

			// only characters from the allowed set are typed into a field
			boolean valid = false;
			// A key counts as typable only if its code matches one of the characters in the
			// allowed-set string.
			for (int i = 0; i < "".length(); i++) {
				if (key == "".charAt(i)) {
					valid = true;
					break;
				}
			}

			// tab or enter moves on to the next field
			if (getFieldIndex() < 4) {
				// Keys 9, 10 and 13 are Tab, line feed and carriage return. The field being left
				// is validated, the index advances, and the same key then reaches the new field's
				// branch below.
				if (key == 9 || key == 10 || key == 13) {
					switch (getFieldIndex()) {
					case 0:
						this.validity[0] = isFirstValid();
						break;
					case 1:
						this.validity[1] = isNameValid();
						break;
					case 2:
						this.validity[2] = isConfirmValid();
						break;
					case 3:
						this.validity[3] = isPasswordValid();
						break;
					}

					if (getFieldIndex() == 1) {
						this.validity[1] = isNameValid();
					} else if (getFieldIndex() == 2) {
						this.validity[2] = isConfirmValid();
					}
					
					fieldIndex++;
				}
			} else {
				// From the email field, Tab or Enter wraps back to the first field without running
				// a check.
				if (key == 9 || key == 10 || key == 13) {
					setFieldIndex(0);
				}
			}

			if (getFieldIndex() == 0) {
				if (key == 8) {
					// backspace
					if (getFirstInput().length() > 0) {
						firstInput = firstInput.substring(0,
								firstInput.length() - 1);
						validity[0] = isFirstValid();
					}
				}

				if (valid) {
					firstInput += (char) key;
					validity[0] = isFirstValid();
				}
				// The cap applies after the append, so characters past 12 are dropped.
				if (this.getFirstInput().length() > 12) {
					firstInput = firstInput.substring(0, 12);
				}
			}
			// player name
			else if (getFieldIndex() == 1) {
				if (key == 8) {
					// backspace
					if (getNameInput().length() > 0) {
						nameInput = getNameInput().substring(0,
								getNameInput().length() - 1);
						validity[1] = isNameValid();
						// The confirmation is compared against the name, so every name edit
						// rechecks it too.
						validity[2] = isConfirmValid();
					}
				}

				if (valid) {
					nameInput += (char) key;
					validity[1] = isNameValid();
					validity[2] = isConfirmValid();
				}
				if (nameInput.length() > 20) {
					nameInput = nameInput.substring(0, 20);
				}
			}
			// name confirmation
			else if (getFieldIndex() == 2) {
				if (key == 8) {
					// backspace
					if (confirmInput.length() > 0) {
						confirmInput = confirmInput.substring(0,
								confirmInput.length() - 1);
						validity[2] = isConfirmValid();
					}
				}

				if (valid) {
					confirmInput += (char) key;
					validity[2] = isConfirmValid();
				}
				if (confirmInput.length() > 20) {
					confirmInput = confirmInput.substring(0, 20);
				}
			}
			// password
			else if (getFieldIndex() == 3) {
				if (key == 8) {
					// backspace
					if (passwordInput.length() > 0) {
						passwordInput = passwordInput.substring(0,
								passwordInput.length() - 1);
						validity[3] = isPasswordValid();
					}
				}

				if (valid) {
					passwordInput += (char) key;
					validity[3] = isPasswordValid();
				}
				// Passwords are capped at 100 characters.
				if (passwordInput.length() > 100) {
					passwordInput = passwordInput.substring(0, 100);
				}
			}
			// email
			else if (getFieldIndex() == 4) {
				if (key == 8) {
					// backspace
					if (getEmailInput().length() > 0) {
						emailInput = emailInput.substring(0,
								emailInput.length() - 1);
						validity[4] = isEmailValid();
					}
				}

				if (valid) {
					emailInput += (char) key;
					validity[4] = isEmailValid();
				}
				// Email is capped at 12 characters, measured on the capitalized form.
				if (getEmailInput().length() > 12) {
					emailInput = emailInput.substring(0, 12);
				}
			}
		}
	}

	/**
	 * Fills the help array for the given field index; values outside 0 to 4 change nothing.
	 */
	public void initHelp(int field) {
		switch (field) {

		case 0:
			helpLines0 = new String[] { PropertyKeys.decode(""), TextDecoder.decode(""), PropertyKeys.decode("") };
			break;
		case 1:
			helpLines1 = new String[] { TextDecoder.decode(""), PropertyKeys.decode(""), TextDecoder.decode("")  };
			break;
		case 2:
			helpLines2  = new String[] { PropertyKeys.decode("") };
			break;
		case 3:
			helpLines3 = new String[] { TextDecoder.decode(""),PropertyKeys.decode(""),TextDecoder.decode("")  };
			break;
		case 4:
			helpLines4 = new String[] { PropertyKeys.decode(""), TextDecoder.decode(""), PropertyKeys.decode("") };
			break;
		}
	}

    // XORs the characters from the end, alternating between two keys
    public static String unscramble(String input) {
	      // key2 = 4 << 4 = 64 and xor = (3 << 3) ^ 2 = 24 ^ 2 = 26, because << binds tighter than
	      // ^. The last character uses 26, the one before it 64, and so on; with an odd length the
	      // first character gets 26. Since XOR undoes itself, applying this twice returns the
	      // input.
	      int key = 4;
	      int key2 = key << 4;
	      int length = input.length();
	      int i = length - 1;
	      char[] chars = new char[length];
	       
	      int xor = 3 << 3 ^ 2;
	       
	      while (i >= 0) {			 
	          final int ii = i--;
	          chars[ii] = (char) (input.charAt(ii) ^ xor);
	          if(i < 0) break;
	          final int jj = i--;
	          chars[jj] = (char) (input.charAt(jj) ^ key2);
	      }
	      return new String(chars);
	  }
}
