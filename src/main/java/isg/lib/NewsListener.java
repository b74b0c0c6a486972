package isg.lib;

/**
 * Interface to support Mouse click-actions for a news element.<BR>
 * The method <CODE>newsClicked</CODE> is invoked when a news entry
 * of a <CODE>NewsPanel</CODE> is double-clicked.
 */
public interface NewsListener
{
	/**
	 * Handle mouse click action for a news element.
	 * @param summary A <CODE>String</CODE> containing the name of the clicked news element 
	 */
	abstract public void newsClicked(String summary);
}
