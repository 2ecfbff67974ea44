// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.core;

/** A kind of remote system; this stand-in knows only SSH. */
public interface IRSESystemType {

	String SYSTEMTYPE_SSH_ONLY_ID = "org.eclipse.rse.systemtype.ssh"; //$NON-NLS-1$

	String getId();

	String getLabel();
}
