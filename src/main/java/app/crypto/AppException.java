/*
 * Checked exception that carries only a message string, which the constructor passes unchanged to
 * Exception.
 */
package app.crypto;

public class AppException extends Exception {

	
	public AppException(String msg){
		
		super(msg);
	}

}
