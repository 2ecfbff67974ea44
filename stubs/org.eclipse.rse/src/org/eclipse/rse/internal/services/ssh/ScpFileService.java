// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.internal.services.ssh;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.services.files.IFileService;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

/** Uploads with the scp protocol ("scp -t" on the remote side) over the host's session. */
public class ScpFileService implements IFileService {

	private static final int OPEN_TIMEOUT = 30000;

	private final IHost host;

	public ScpFileService(IHost host) {
		this.host = host;
	}

	/**
	 * isBinary, srcEncoding and hostEncoding are ignored, so the file's bytes are always sent
	 * unchanged. Under RSE's IFileService contract, a file with isBinary false is text and is
	 * converted from srcEncoding to hostEncoding.
	 */
	@Override
	public void upload(File localFile, String remoteParent, String remoteFile, boolean isBinary, String srcEncoding,
			String hostEncoding, IProgressMonitor monitor) throws SystemMessageException {
		IProgressMonitor progress = monitor == null ? new NullProgressMonitor() : monitor;
		if (localFile == null || !localFile.isFile()) {
			throw new SystemMessageException("No such local file: " + localFile); //$NON-NLS-1$
		}
		if (remoteFile == null || remoteFile.isEmpty() || remoteFile.contains("/")) { //$NON-NLS-1$
			throw new SystemMessageException("Invalid remote file name: " + remoteFile); //$NON-NLS-1$
		}
		String target = remoteParent == null || remoteParent.isEmpty() ? remoteFile
				: remoteParent.endsWith("/") ? remoteParent + remoteFile : remoteParent + "/" + remoteFile; //$NON-NLS-1$ //$NON-NLS-2$
		Session session = SshConnectorService.requireSession(host);
		ChannelExec channel = null;
		long size = localFile.length();
		progress.beginTask("Uploading " + localFile.getName(), (int) Math.min(Integer.MAX_VALUE, Math.max(1, size / 1024))); //$NON-NLS-1$
		try (InputStream data = new FileInputStream(localFile)) {
			channel = (ChannelExec) session.openChannel("exec"); //$NON-NLS-1$
			channel.setCommand("scp -t " + Quoting.quotePath(target)); //$NON-NLS-1$
			OutputStream out = channel.getOutputStream();
			InputStream in = channel.getInputStream();
			channel.connect(OPEN_TIMEOUT);
			checkAck(in);
			String mode = localFile.canExecute() ? "0755" : "0644"; //$NON-NLS-1$ //$NON-NLS-2$
			out.write(("C" + mode + " " + size + " " + remoteFile + "\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			out.flush();
			checkAck(in);
			byte[] buffer = new byte[32768];
			long sent = 0;
			for (int n; (n = data.read(buffer)) > 0;) {
				if (progress.isCanceled()) {
					throw new IOException("Upload cancelled"); //$NON-NLS-1$
				}
				out.write(buffer, 0, n);
				progress.worked((int) ((sent + n) / 1024 - sent / 1024));
				sent += n;
			}
			out.write(0);
			out.flush();
			checkAck(in);
			out.close();
		} catch (IOException | JSchException e) {
			throw new SystemMessageException("Could not upload " + localFile + " to " + host.getName() + ":" + target //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ ": " + e.getMessage(), e); //$NON-NLS-1$
		} finally {
			if (channel != null) {
				channel.disconnect();
			}
			progress.done();
		}
	}

	/** Reads the remote scp's answer: 0 is fine, 1 or 2 come with a message. */
	private static void checkAck(InputStream in) throws IOException {
		int status = in.read();
		if (status == 0) {
			return;
		}
		if (status == -1) {
			throw new IOException("the remote scp ended unexpectedly"); //$NON-NLS-1$
		}
		StringBuilder message = new StringBuilder();
		for (int c; (c = in.read()) != -1 && c != '\n';) {
			message.append((char) c);
		}
		throw new IOException(message.length() > 0 ? message.toString().trim() : "remote scp error " + status); //$NON-NLS-1$
	}
}
