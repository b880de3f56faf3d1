/*
 * A checked exception that carries only a message for the caller to show.
 */
package org.zalvovio.graph;

public class MLVException extends Exception {
	public MLVException(String message) {
		super(message);
	}
}
