// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.services.shells;

import java.io.BufferedReader;

/** A running remote command. */
public interface IHostShell {

	/** The command's output, standard error merged into standard output; the same reader on every
	 *  call. readLine() returns null once the command has ended and all output was read. */
	BufferedReader getStandardOutputReader();

	/** True while the command runs and, after it ends, while unread output remains. */
	boolean isActive();

	/** Ends the command and closes its channel. */
	void exit();
}
