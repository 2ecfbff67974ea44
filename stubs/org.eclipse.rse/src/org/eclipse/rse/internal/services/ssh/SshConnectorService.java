// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.internal.services.ssh;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.IPropertySet;
import org.eclipse.rse.core.subsystems.CommunicationsEvent;
import org.eclipse.rse.core.subsystems.ICommunicationsListener;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.internal.core.model.Host;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

/**
 * One JSch session per host: to getHostName() on the port of the "SSH Settings" property set
 * (key "port", default 22), as the default user id (else the local user name), authenticated with
 * ~/.ssh/id_ed25519, id_ecdsa, id_rsa (those that exist) and a remembered password, if any. Host
 * keys are not checked.
 */
public class SshConnectorService implements IConnectorService {

	public static final String SSH_SETTINGS = "SSH Settings"; //$NON-NLS-1$
	public static final String PORT = "port"; //$NON-NLS-1$
	private static final String[] KEYS = { "id_ed25519", "id_ecdsa", "id_rsa" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final int CONNECT_TIMEOUT = 30000;

	private final IHost host;
	private final List<ICommunicationsListener> listeners = new CopyOnWriteArrayList<>();
	private volatile Session session;
	private volatile String password;
	private int lastState = CommunicationsEvent.AFTER_DISCONNECT;

	public SshConnectorService(IHost host) {
		this.host = host;
	}

	/** @return the connected session of the host's SSH connector service. */
	public static Session requireSession(IHost host) throws SystemMessageException {
		for (IConnectorService service : host.getConnectorServices()) {
			if (service instanceof SshConnectorService) {
				Session session = ((SshConnectorService) service).session;
				if (session != null && session.isConnected()) {
					return session;
				}
			}
		}
		throw new SystemMessageException("Not connected to " + host.getName()); //$NON-NLS-1$
	}

	@Override
	public IHost getHost() {
		return host;
	}

	@Override
	public boolean isConnected() {
		Session current = session;
		return current != null && current.isConnected();
	}

	/** The session, or null when never connected or disconnected. */
	public Session getSession() {
		return session;
	}

	public int getPort() {
		IPropertySet settings = host.getPropertySet(SSH_SETTINGS);
		String value = settings == null ? null : settings.getPropertyValue(PORT);
		try {
			return value == null || value.isBlank() ? 22 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 22;
		}
	}

	public String getUserId() {
		String user = host.getDefaultUserId();
		return user == null || user.isBlank() ? System.getProperty("user.name") : user.trim(); //$NON-NLS-1$
	}

	@Override
	public void acquireCredentials(boolean reacquire) {
		// Keys are read at connect time and a remembered password is reused: nothing to ask.
	}

	@Override
	public synchronized void connect(IProgressMonitor monitor) throws Exception {
		if (isConnected()) {
			return;
		}
		fire(CommunicationsEvent.BEFORE_CONNECT);
		String hostName = host.getHostName();
		if (hostName == null || hostName.isBlank()) {
			throw new Exception("No host name is set for connection " + host.getName()); //$NON-NLS-1$
		}
		if (session != null) {
			session.disconnect();
			session = null;
		}
		try {
			JSch jsch = new JSch();
			File sshDir = new File(System.getProperty("user.home"), ".ssh"); //$NON-NLS-1$ //$NON-NLS-2$
			for (String key : KEYS) {
				File file = new File(sshDir, key);
				if (file.isFile()) {
					try {
						jsch.addIdentity(file.getPath());
					} catch (JSchException e) {
						RSECorePlugin.log(IStatus.WARNING, "Could not use the key " + file, e); //$NON-NLS-1$
					}
				}
			}
			Session created = jsch.getSession(getUserId(), hostName.trim(), getPort());
			created.setConfig("StrictHostKeyChecking", "no"); //$NON-NLS-1$ //$NON-NLS-2$
			if (password != null) {
				created.setPassword(password);
			}
			created.setServerAliveInterval(30000);
			created.connect(CONNECT_TIMEOUT);
			session = created;
		} catch (JSchException e) {
			throw new Exception("Could not connect to " + getUserId() + "@" + hostName + ":" + getPort() + ": " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ e.getMessage(), e);
		}
		fire(CommunicationsEvent.AFTER_CONNECT);
	}

	@Override
	public synchronized void disconnect(IProgressMonitor monitor) {
		if (session == null && lastState == CommunicationsEvent.AFTER_DISCONNECT) {
			return;
		}
		fire(CommunicationsEvent.BEFORE_DISCONNECT);
		if (session != null) {
			session.disconnect();
			session = null;
		}
		fire(CommunicationsEvent.AFTER_DISCONNECT);
	}

	@Override
	public ISubSystem[] getSubSystems() {
		return host instanceof Host ? ((Host) host).getSubSystems() : new ISubSystem[0];
	}

	@Override
	public IPropertySet getPropertySet(String name) {
		return host.getPropertySet(name);
	}

	@Override
	public void setPassword(String userId, String newPassword, boolean persist, boolean propagate) {
		password = newPassword;
	}

	@Override
	public void clearPassword(boolean persist, boolean propagate) {
		password = null;
	}

	@Override
	public void addCommunicationsListener(ICommunicationsListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeCommunicationsListener(ICommunicationsListener listener) {
		listeners.remove(listener);
	}

	private void fire(int state) {
		lastState = state;
		CommunicationsEvent event = new CommunicationsEvent(this, state);
		for (ICommunicationsListener listener : listeners) {
			try {
				listener.communicationsStateChange(event);
			} catch (RuntimeException e) {
				RSECorePlugin.log(IStatus.ERROR, "A communications listener failed", e); //$NON-NLS-1$
			}
		}
	}

	@Override
	public String toString() {
		return "ssh://" + getUserId() + "@" + host.getHostName() + ":" + getPort(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
