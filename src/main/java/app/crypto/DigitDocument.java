package app.crypto;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Class for validating strings containing digits(0..9). If withDash is true, a single leading '-' is
 * allowed as well.
 * <br>
 * The length of the text is limited to maxLength.
 */
public class DigitDocument extends FilterDocument
{
   /**
    * The maximum length of the text.
    */
   protected int maxLength = 0;

   /**
    * Indicates, whether a leading '-' is allowed
    */
   protected boolean withDash;

   /**
    * Default constructur.<br>
    * withDash and suppressNormalization are false, maxLength is 500
    */
   public DigitDocument()
   {
      this(false, false, 500);
   }

   /**
    * Constructor with custom withDash indication. <br>
    * suppressNormalization is false, maxLength is 500
    *
    * @param withDash Indication, whether a leading '-' is allowed.
    */
   public DigitDocument(boolean withDash)
   {
      this(withDash, false, 500);
   }

   /**
    * The most complex way to instantiate DigitDocument.
    * 
    * @param withDash Indication, whether a leading '-' is allowed.
    * @param suppressNormalization Indication, whether normalization shall be supresses
    * @param maxLength The maximum length of the text
    */
   public DigitDocument(boolean withDash, boolean suppressNormalization, int maxLength)
   {
      // Only digits are allowed by default; the filtering itself is done by FilterDocument.
      super("0123456789", suppressNormalization);
      this.withDash = withDash;
      this.maxLength = maxLength;
      // '-' becomes an allowed character only when withDash is set.
      if (this.withDash)
         addAllowedChars("-");
   }

   /**
    * Inserts a new string into the text
    * 
    * @param offset The offset of the inserted string
    * @param str The new string
    * @param a The AttributeSet associated with the string
    * 
    * @exception BadLocationException Thrown, if the location is not correct
    */
   public void insertString(int offset, String str, AttributeSet a)
      throws BadLocationException
   {
      // Get TextField content:
      String textFieldContent = getText(0, getLength());

      // Check, if '-' is inserted and has been already inserted:
      int pos = str.indexOf("-");
      // pos2 is the position of a dash already in the text, or -1 if there is none.
      int pos2 = textFieldContent.indexOf("-");
      
      // Only one '-' is allowed:
      if (pos != -1 && pos2 != -1)
         return;
      // Once the text has reached maxLength, every insertion is silently dropped.
      if (getLength() >= maxLength)
         return;

      // A '-' may only stand at the very beginning of the text:
      if (pos != -1 && (pos != 0 || offset != 0))
         return;
      // If the text already starts with a dash, nothing may go at offset 0, because that would
      // push the dash away from the front.
      if (pos2 != -1 && offset == 0)
         return;

      // Rejected insertions return without an error. This call runs only after all the dash and
      // length checks have passed.
      super.insertString(offset, str, a);

   }

}
