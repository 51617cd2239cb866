/*
 * Drives a two-field text form drawn on a panel centered in the host Game. It maps clicks to a
 * back area, a submit area and the two input boxes, and feeds polled key codes into whichever
 * field has focus. Each edit reruns that field's validator, which stores its result in validFlags
 * and may set an error array as a side effect. Submission needs both validators to pass and hands
 * the capitalized first field and the raw second field to host.submitAccount.
 */
package app.form;

import app.core.Game;
import app.resource.TextUtil;
import app.cache2.PropertyNames;
import app.ui.dialog.OptionDialog;

public class TextEntryInput {
	public String input;
	
	public String secondInput;
	
	public String[] titleLabels;
	public String[] promptLabels;
	public String[] errorMessages;
	public boolean submitted;
	public int fieldIndex;
	
	public String[] validationErrors;
	public boolean[] validFlags;

	public Game host;

	/**
	 * Index 0 fills titleLabels and index 1 fills promptLabels; any other index changes nothing.
	 */
	public void loadLabel(int labelIndex) {
		switch (labelIndex) {
	    case 0:
	    	titleLabels = new String[] {
	          PropertyNames.unmask(""),
	          OptionDialog.decode("")
	        };
	    	break;
	    case 1:
	    	promptLabels = new String[] {
	  	          PropertyNames.unmask(""),
	  	          OptionDialog.decode("")
	  	        };
	    	break;

	    }
	    
	 }

	public TextEntryInput(Game game) {
		this.submitted = false;
	    // These flags are computed before reset(), while both fields are still null. The getters
	    // turn null into "", so both flags start false.
	    this.validFlags = new boolean[] { this.isFirstValid(), this.isSecondValid() };
	    this.host = game;

	    this.reset();
	}
	
	public boolean isSecondValid() {
	    if (this.getSecondInput() == null) {
	      return false;
	    }
	    
	    if (this.getSecondInput().length() == 0) {
	      return false;
	     }
	    
	    // errorMessages is assigned only on failure, so a later pass leaves the last message in
	    // place.
	    if (! TextUtil.matchesPattern(this.getSecondInput())) {
	      this.errorMessages = new String[] {
	        PropertyNames.unmask("")
	      };
	    }

	    return TextUtil.matchesPattern(this.getSecondInput());
	}
	
	public int getFieldIndex() {
	    return this.fieldIndex;
	}
	
	public void setFieldIndex(int index) {
		this.fieldIndex =index;
	}
	
	public void loadLabels() {
	    this.loadLabel(0);
	    this.loadLabel(1);
	}
	
	//handle user input
	public void processInput() {
	    // top-left corner of the centered panel
	    int l = ((host.width / 2) - (host.panels[0].width / 2));
	    int top = ((host.height / 2) - (host.panels[0].height / 2));
	    
	    // With a host 800 wide and a panel 300 wide, l is 400 - 150 = 250, so the back area spans
	    // x 273 to 339 and y from top to top + 42. A primary click there sets gameState to 0.
	    if (host.clickType == 1 && host.clickedIn(l + 23, (l + 23) + 66, top, top + 42)) {
	        host.gameState = 0;
	    }
	    
	    // Hovering over that same area sets hoverButton to 4, and every other call clears it to
	    // -1.
	    if (host.hitTest(l + 23, (l + 23) + 66, top, top + 42)) {
	    	host.hoverButton = 4;
	    } else {
	    	host.hoverButton = -1;
	    }

	    // canSubmit reruns both validators, so a click while either field is invalid is ignored
	    // but still refreshes the error arrays.
	    if ((host.clickType == 1 && host.clickedIn(l + 91, (l + 91) + 130, top, top + 42) && this.canSubmit())) {
	      this.submitted = true;

	      host.requestStatus = 0;
	      
	      // If the host reports busy, the rest of this call is skipped, including focus clicks and
	      // key handling.
	      host.submitAccount(this.getInputText(), this.getSecondInput(), null, false, false);
	      
	      if (host.busy) {
	        return;
	      }
	    }
	    
	    // Both input boxes use the host inputBox size and sit 63 and 115 pixels below the panel
	    // top. Clicking one moves focus to it.
	    if ((host.clickType == 1 && host.clickedIn(l + 29, (l + 29) + this.host.inputBox.width, top + 63, (top + 63) + this.host.inputBox.height))) {
	      this.setFieldIndex(0);
	    }
	    
	    if ((host.clickType == 1 && host.clickedIn(l + 29, (l + 29) + this.host.inputBox.width, top + 115, (top + 115) + this.host.inputBox.height))) {
	        this.setFieldIndex(1);
	    }
	    
	    String keyChars = "";

	    int key;
	    // pollKey returns -1 when no key is queued, so each call drains every pending key.
	    while ((key = host.pollKey()) != -1) {
	      boolean keyFound = false;
	      // keyFound records whether the polled key code matches a character in keyChars, and only
	      // such keys are appended to a field.
	      for (int i = 0; i < keyChars.length(); ++i) {
	        if (key == keyChars.charAt(i)) {
	          keyFound = true;
	        }
	      }
	      // On field 0, tab (9), newline (10) or return (13) validates it and moves focus to field
	      // 1. On field 1, the same keys wrap focus back to field 0.
	      if (this.getFieldIndex() < 1) {
	          //tab, newline, return
	          if (key == 9 || key == 10 || key == 13) {
	            switch (this.getFieldIndex()) {
	              case 0:
	                (this.validFlags)[0] = this.isFirstValid();
	                break;
	              case 1:
	                (this.validFlags)[1] = this.isSecondValid();
	                break;
	            }
	            this.fieldIndex++;
	          } 
	      }
	      
	     else {
	        if (key == 9 || key == 10 || key == 13) {
	          this.setFieldIndex(0);
	        }
	      }
	      
	      if (this.getFieldIndex() == 0) {
	        // Key code 8 removes the last character and revalidates the field.
	        if (key == 8 && this.getInputText().length() > 0) {
	          this.input = (this.input.substring(0, this.input.length() - 1));
	          (this.validFlags)[0] = this.isFirstValid();
	         }
	        
	        if (keyFound) {
	          this.input = (this.input) + ((char)key);
	          (this.validFlags)[0] = this.isFirstValid();
	        }
	        
	        // The length check uses the capitalized text, but the trim cuts the raw input to 12
	        // characters.
	        if (this.getInputText().length() > 12) {
	          this.input = this.input.substring(0, 12);
	        }
	      } else if (this.getFieldIndex() == 1) {
	        if (key == 8 && this.secondInput.length() > 0) {
	          this.secondInput = this.secondInput.substring(0, this.secondInput.length() -1);
	          (this.validFlags)[1] = this.isSecondValid();
	        }
	        
	        if (keyFound) {
	          this.secondInput = (this.secondInput) + ((char)key);
	          (this.validFlags)[1] = this.isSecondValid();
	        }
	        
	        // The second field is capped at 100 characters.
	        if (this.secondInput.length() > 100) {
	          this.secondInput = this.secondInput.substring(0, 100);
	        }	
	      }
	    }
	  }
	
	public String getSecondInput() {
	    if (this.secondInput == null) {
	      return "";
	    }

	    return this.secondInput;
	  }
	
	public boolean canSubmit() {
	    if ((this.isFirstValid() && this.isSecondValid())) {
	      return true;
	    }
	    return false;
	}
	
	/**
	 * The constructor calls this. It clears focus and submission state and sets both fields to
	 * empty strings, so the editing code never works on null.
	 */
	public void reset() {
		this.loadLabels();

		this.submitted = false;
		this.fieldIndex = 0;

		this.input = "";
		this.secondInput = "";
	}
	
	public Game getHost() {
	    return this.host;
	}
	
	public String getInputText() {
	    if (this.input == null) {
	      return "";
	    }

	    // Callers get the text capitalized by TextUtil.capitalize, while the stored input is left
	    // as typed.
	    return TextUtil.capitalize(this.input);
	}
	
	public boolean isFirstValid() {
	    if (this.getInputText().length() > 0) {
	        // As in isSecondValid, the error array is set only when the name fails.
	        if (! TextUtil.isValidName(this.getInputText())) {
	          this.validationErrors = new String[] {
	            OptionDialog.decode("")
	          };
	        }

	        return TextUtil.isValidName(this.getInputText());
	      } 

	    // An empty first field is invalid without consulting TextUtil.
	    return false;
	}


}
