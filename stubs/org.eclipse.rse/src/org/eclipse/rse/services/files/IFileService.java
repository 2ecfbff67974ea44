// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.services.files;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;

public interface IFileService {

	/** Copies the bytes of localFile to remoteParent/remoteFile on the connected host; the encodings
	 *  and isBinary are ignored (always a byte copy). */
	void upload(File localFile, String remoteParent, String remoteFile, boolean isBinary, String srcEncoding,
			String hostEncoding, IProgressMonitor monitor) throws SystemMessageException;
}
