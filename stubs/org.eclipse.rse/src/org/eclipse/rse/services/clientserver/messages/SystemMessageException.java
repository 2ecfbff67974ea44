// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.services.clientserver.messages;

public class SystemMessageException extends Exception {

	private static final long serialVersionUID = 1L;

	public SystemMessageException(String message) {
		super(message);
	}

	public SystemMessageException(String message, Throwable cause) {
		super(message, cause);
	}
}
