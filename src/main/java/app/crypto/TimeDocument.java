package app.crypto;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Document for entering a time of the form hh:mm. Accepts digits and
 * ':' only, and inserts the ':' automatically after the hours.
 */
public class TimeDocument extends FilterDocument {
  
  
  
  /**
   * Constructs a default FilterDocument that accepts digits and
   * ':' only.
   */ 
  public TimeDocument() {
  	this(false);
  }
  
  
  /**
   * If rejectInvalid is true, a string with any character other than digits or ':' is dropped
   * whole instead of being filtered.
   */
  public TimeDocument(boolean rejectInvalid) {
  	super("0123456789:", rejectInvalid);
  }
  

	/**
	 * Override standard method to reject a second ':', a leading ':' and
	 * input once the text has 5 characters. A ':' is put in front of the
	 * input when the hours have been entered.
	 */
	public void insertString(int offset, String str, AttributeSet attributes) throws BadLocationException {
		String thisString = getText(0, getLength());
		
		if(str.indexOf(":") != -1 && thisString.indexOf(":")!= -1){
			return;
		}
		
		if(str.indexOf(":") == 0 && thisString.length() < 1){
			return;
		}
		
		// Five characters is the full "hh:mm"; nothing more is accepted.
		if(thisString.length() >= 5){
			return;
		}
		
		// With 2 or 3 characters and no ':' yet, the ':' is added in front. Example: "12" plus "3"
		// inserts ":3", giving "12:3".
		if(thisString.indexOf(":") == -1
			 && thisString.length() >= 2
			 && thisString.length() < 4
			 && str.indexOf(":") == -1){
		
			super.insertString (offset, new StringBuffer().append(":").append(str).toString(), attributes);
		}else{
		  super.insertString (offset, str, attributes);
		}
	}
  
}
