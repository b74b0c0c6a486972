package app.crypto;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Base class for documents that override/filter out character strings
 * based on the currently allowed chars. Subclasses should call the
 * method addAllowedChars("Blah") to add characters.
 */
public class FilterDocument extends PlainDocument {
  
  
  public final static String LOWERCASE_LETTERS = "abcdefghijklmnopqrstuvwxyz";
  public final static String UPPERCASE_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  /**
   * This is the same as LOWERCASE_LETTERS + UPPERCASE_LETTERS.
   */
  public final static String LETTERS = "abcdefghijklmnopqrstuvwxyz" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  public final static String DIGITS = "0123456789";
  public final static String ALPHANUMERIC = LETTERS + DIGITS;
  
  protected final static int CASE_NONE = 0;
  protected final static int CASE_UPPER = 1;
  protected final static int CASE_LOWER = 2;
  
  /** String of all characters that are allowed. */
  protected String allowedChars = null;
  protected int caseMode = CASE_NONE;
  
  /** 
   * If true then reject/leave out invalid characters. If false filter
   * out invalid, but accept valid chars in String.
   */
  protected boolean rejectInvalid = false;
  
  /**
   * Constructs a FilterDocument that filters out all characters that are not
   * alphanumeric (a-z, A-Z and 0-9). No filter too look after case.
   */ 
  public FilterDocument() {
  	this(ALPHANUMERIC, false);
  }
  
  /**
   * Constructs a default FilterDocument that accepts chars in the
   * constructor string only. Don't accept any special char sets, i.e this
   * contructor is for no special char input.
   * @param charsIn a string with all characters to be accepted as
   * input characters and not be filtered out. If characters are not
   * accepted now, they can be added later with addAllowedChars.
   */ 
  public FilterDocument(String charsIn) {
  	this(charsIn, false);
  }
  
  /**
   * Only uppercase letters allowed means input is uppercased. Only lowercase means it is
   * lowercased. Mixed letters or no letters means no change. Example: "0123456789ABCDEF" sets
   * CASE_UPPER, so typed "ab" becomes "AB".
   */
  public FilterDocument(String charsIn, boolean rejectInvalid) {
    allowedChars = charsIn;
    this.rejectInvalid = rejectInvalid;
    if(containsOnlyCase(allowedChars, UPPERCASE_LETTERS, LOWERCASE_LETTERS)){
    	caseMode = CASE_UPPER;
    }else if(containsOnlyCase(allowedChars, LOWERCASE_LETTERS, UPPERCASE_LETTERS)){
    	caseMode = CASE_LOWER;
    }
    // other possibilities are mixed, i.e. not only a single case for any letter
  }
  
  
  
  /**
   * Add allowed characters to allowed char string. Characters that are
   * already allowed are not added again.
   */
  public void addAllowedChars(String in) {
  	
  	// Only characters not already allowed are appended. The case mode is then recomputed from the
  	// whole set.
  	allowedChars += removeChars(in, allowedChars);
  	
  	if(containsOnlyCase(allowedChars, UPPERCASE_LETTERS, LOWERCASE_LETTERS)){
    	caseMode = CASE_UPPER;
    }else if(containsOnlyCase(allowedChars, LOWERCASE_LETTERS, UPPERCASE_LETTERS)){
    	caseMode = CASE_LOWER;
    }else{
    	caseMode = CASE_NONE;
    }
  }
  
  /**
	 * Overrides standard method for documents. The case mode is applied first.
	 * If rejectInvalid is set, a string with any invalid character is not
	 * inserted at all, else the invalid characters are left out.
	 */
	public void insertString(int i, String s, AttributeSet attributeset) throws BadLocationException {
    // A null insert is ignored without an error.
    if(s == null){
      return;
    }
    
    // Case is converted before the check, so lowercase input can pass an uppercase-only set.
    String str = applyCase(s);
    
    if(rejectInvalid){
    	
    	// insert only if only letters with allowed chars...
			if(hasOnlyAllowedChars(str)){
				super.insertString (i, str, attributeset);
			}
    	 	
    }else{
    	// Only use valid chars from this stream (do not reject whole stream) 
    	String ret = filterAllowed(str);
    	
     	// If every character was filtered out, an empty string reaches AbstractDocument, which
     	// inserts nothing.
     	super.insertString (i, ret, attributeset);
    }
	}
  
  /**
   * Applies the current case mode to the given string.
   */ 
  protected String applyCase(String str){
  	if(caseMode == CASE_UPPER){
  		str = str.toUpperCase();
  	}else if(caseMode == CASE_LOWER){
  		str = str.toLowerCase();
  	}
  	return str;
  }
  
  protected boolean hasOnlyAllowedChars(String in){
  	for(int i = 0; i < in.length(); i++){
			// allowedChars must not be null. An empty input returns true.
			if(allowedChars.indexOf(in.charAt(i)) == -1){
				return false;
			}
		}
		return true;
  }
  
  protected String filterAllowed(String in){
  	StringBuffer ret = new StringBuffer();
  	char c;
  	for(int i = 0; i < in.length(); i++){
  		c = in.charAt(i);
  		if(allowedChars.indexOf(c) != -1){
  			ret.append(c);
  		}
  	}
  	return ret.toString();
  }
  
  /**
   * Return substring containing only valid chars
   * (given in the second argument).
   */ 
  public static String retainChars(String in, String valid){
  	char c;
  	StringBuffer ret = new StringBuffer();
  	for(int i = 0; i < in.length(); i++){
  		c = in.charAt(i);
  		if(valid.indexOf(c) != -1){
  			ret.append(c);
  		}
  	}
  	return ret.toString();
  }
  
  /**
   * Returns a String from the input String with the unwanted
   * characters removed.
   */ 
  public static String removeChars(String in, String invalid){
  	char c;
  	StringBuffer ret = new StringBuffer();
  	for(int i = 0; i < in.length(); i++){
  		c = in.charAt(i);
  		if(invalid.indexOf(c) == -1){
  			ret.append(c);
  		}
  	}
  	return ret.toString();
  }
  
  
  /**
   * Check if the given string contains letters of the wanted type
   * (second argument) and none of the unwanted type (third argument).
   * @param in contains only things like ABCDEF...012+,.- (normal signs)
   */ 
  public static boolean containsOnlyCase(String in, String wanted, String unwanted){
  	// At least one wanted letter is required, so a string with no letters gives false. Example:
  	// "09af" with wanted lowercase and unwanted uppercase gives true.
  	return !retainChars(in, wanted).equals("") && retainChars(in, unwanted).equals("");
  }

  
  
  
}
