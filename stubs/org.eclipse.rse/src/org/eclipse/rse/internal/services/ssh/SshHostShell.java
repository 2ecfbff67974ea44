// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.internal.services.ssh;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.eclipse.rse.services.shells.IHostShell;

import com.jcraft.jsch.ChannelExec;

/** A command running on an exec channel. */
public class SshHostShell implements IHostShell {

	private final ChannelExec channel;
	private final BufferedReader reader;

	public SshHostShell(ChannelExec channel, InputStream output) {
		this.channel = channel;
		this.reader = new BufferedReader(new InputStreamReader(output, StandardCharsets.UTF_8));
	}

	@Override
	public BufferedReader getStandardOutputReader() {
		return reader;
	}

	@Override
	public boolean isActive() {
		if (!channel.isClosed()) {
			return true;
		}
		try {
			return reader.ready();
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void exit() {
		channel.disconnect();
	}

	/** The command's exit status once it has ended, else -1. */
	public int getExitStatus() {
		return channel.getExitStatus();
	}
}
