// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.internal.services.ssh;

/** POSIX shell quoting. */
final class Quoting {

	private Quoting() {
	}

	static String quote(String text) {
		return "'" + text.replace("'", "'\\''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/** Quotes a path but keeps a leading ~ or ~/ unquoted so the shell expands it. */
	static String quotePath(String path) {
		if (path.equals("~")) { //$NON-NLS-1$
			return path;
		}
		if (path.startsWith("~/")) { //$NON-NLS-1$
			return "~/" + quote(path.substring(2)); //$NON-NLS-1$
		}
		return quote(path);
	}
}
