// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.services.terminals;

/** Marker of the interactive terminal service; see TerminalServiceHelper. */
public interface ITerminalService {
}
