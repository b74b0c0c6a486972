package app.crypto;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Document for entering decimal numbers. Accepts digits and decimal
 * separator only, and optionally a leading minus sign.
 */
public class DecimalDocument extends FilterDocument {
  
  
  /** If true, then a negative number is allowed. */
  protected boolean allowNegative;
  
  
  /**
   * Constructs a default FilterDocument that accepts digits and
   * decimal separator, where a number must not be negative.
   */ 
  public DecimalDocument() {
  	this(false, false);
  }
  
  /**
   * Constructs a default FilterDocument that accepts digits and
   * decimal separator, where a number can be positive or negative
   * depending on the value of allowNegative.
   */ 
  public DecimalDocument(boolean allowNegative) {
  	this(allowNegative, false);
  }
  
  
  /**
   * '-' is only allowed when allowNegative is set. Otherwise the checks below may pass a '-', but
   * the superclass filter removes it.
   */
  public DecimalDocument(boolean allowNegative, boolean rejectInvalid) {
  	super("0123456789.", rejectInvalid);
    this.allowNegative = allowNegative;
     
    if(this.allowNegative){
      addAllowedChars("-");
		}
  }
  

	/**
	 * Override standard method to reject a second decimal separator and
	 * a second or misplaced minus sign.
	 */
	public void insertString(int offset, String str, AttributeSet attributes) throws BadLocationException {
		 
		String thisString = getText(0, getLength());
		
		// convert comma to decimal point
    if(str.equals(",")){
      // Only a lone comma is converted. A comma inside a longer string is dropped by the
      // superclass filter.
      str = ".";
    }
    
    // no more than one decimal separator
    if(str.indexOf(".") != -1 && thisString.indexOf(".") != -1){
      // The decimal point is checked after the comma conversion.
      return;
    }
    
    int strMinusPos = str.indexOf("-");
    int thisMinusPos = thisString.indexOf("-");
    
    // no more than one minus sign
    if(strMinusPos != -1 && thisMinusPos != -1){
      return;
    }
    
    // allow minus sign only in the first position
    if(strMinusPos != -1 && (strMinusPos != 0 || offset != 0)){
      return;
    }
    
    // do not allow input in front of a minus sign
    if(thisMinusPos != -1 && offset == 0){
      return;
    }
    
    super.insertString (offset, str, attributes);
    
	}
  
}
