package com.intel.core.example.sample;

import com.intel.core.connection.Connection;
import com.intel.core.connection.RSEHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.rse.core.model.IHost;

/**
 * One run of a script on a board, seen by the debug framework as a process: in its own thread it
 * connects the connection if needed, uploads the script, runs it through RSEHelper and writes what
 * comes back to its standard output (errors to its error stream).
 */
public class RemoteScriptProcess extends Process {

	private final Connection connection;
	private final File script;
	private final String remoteFile;
	private final PipedOutputStream out = new PipedOutputStream();
	private final PipedOutputStream err = new PipedOutputStream();
	private final InputStream outIn;
	private final InputStream errIn;
	private final CountDownLatch ended = new CountDownLatch(1);
	private volatile int exitValue = -1;

	public RemoteScriptProcess(Connection connection, File script, String remoteFile) {
		this.connection = connection;
		this.script = script;
		this.remoteFile = remoteFile;
		try {
			outIn = new PipedInputStream(out);
			errIn = new PipedInputStream(err);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		new Thread(this::run, "Run " + remoteFile + " on " + connection.getName()).start(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the command run on the board
	 */
	public String getCommand() {
		return "sh " + remoteFile; //$NON-NLS-1$
	}

	private void run() {
		try {
			RSEHelper helper = connection.getHelper();
			IHost host = connection.getHost();
			if (!helper.isConnected(host)) {
				print(out, "Connecting to " + connection.getName() + " (" + host.getHostName() + ")...");
				connection.connect();
			}
			if (!helper.isConnected(host)) {
				print(err, "Could not connect to " + connection.getName() + ".");
				return;
			}
			int slash = remoteFile.lastIndexOf('/');
			if (!helper.uploadFileToTarget(host, remoteFile.substring(0, slash), remoteFile.substring(slash + 1), script,
					new NullProgressMonitor())) {
				print(err, "Could not upload " + script.getName() + " to " + remoteFile + ".");
				return;
			}
			String result = helper.executeShellCommand(host, getCommand());
			if (result == null) {
				print(err, "The board did not answer " + getCommand() + ".");
				return;
			}
			print(out, result);
			exitValue = 0;
		} finally {
			close(out);
			close(err);
			ended.countDown();
		}
	}

	private static void print(OutputStream stream, String line) {
		try {
			stream.write((line + "\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			stream.flush();
		} catch (IOException e) {
			// destroyed: nobody reads any more
		}
	}

	private static void close(OutputStream stream) {
		try {
			stream.close();
		} catch (IOException e) {
			// already closed
		}
	}

	@Override
	public InputStream getInputStream() {
		return outIn;
	}

	@Override
	public InputStream getErrorStream() {
		return errIn;
	}

	@Override
	public OutputStream getOutputStream() {
		return OutputStream.nullOutputStream();
	}

	@Override
	public int waitFor() throws InterruptedException {
		ended.await();
		return exitValue;
	}

	@Override
	public int exitValue() {
		if (ended.getCount() > 0) {
			throw new IllegalThreadStateException("still running"); //$NON-NLS-1$
		}
		return exitValue;
	}

	/**
	 * Ends the process at once; the command already sent to the board runs to its end there.
	 */
	@Override
	public void destroy() {
		close(out);
		close(err);
		ended.countDown();
	}

	@Override
	public Stream<ProcessHandle> descendants() {
		return Stream.empty();
	}
}
