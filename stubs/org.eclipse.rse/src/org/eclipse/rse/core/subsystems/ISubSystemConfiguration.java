// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.core.subsystems;

public interface ISubSystemConfiguration {

	/** "ssh.files", "ssh.shells" or "ssh.terminals". */
	String getId();
}
