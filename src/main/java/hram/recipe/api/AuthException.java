/*
 * Checked exception that Auth throws when sign-in fails or no session cookie is returned; it
 * carries no message.
 */
package hram.recipe.api;

public class AuthException extends Exception {

	private static final long serialVersionUID = -7240259108383554764L;
	
 }
