// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.internal.terminals.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.rse.internal.services.ssh.SshConnectorService;
import org.eclipse.rse.internal.terminals.ui.views.TerminalViewTab;
import org.eclipse.rse.internal.terminals.ui.views.TerminalsUI;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.subsystems.terminals.core.ITerminalServiceSubSystem;
import org.eclipse.rse.subsystems.terminals.core.elements.TerminalElement;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSchException;

/** Fills a Terminals tab with a live remote shell: its output above, a one-line input below. */
public class TerminalServiceHelper {

	/** Escape sequences (CSI and OSC) that a plain text widget cannot show. */
	private static final Pattern ESCAPES = Pattern.compile("\u001B\\[[0-?]*[ -/]*[@-~]|\u001B\\][^\u0007\u001B]*(\u0007|\u001B\\\\)?|\u001B[()][0-9A-Za-z]|\u001B[=>]|\r"); //$NON-NLS-1$

	private TerminalServiceHelper() {
	}

	/**
	 * Opens a shell channel on the subsystem's connected host session and shows it in the tab; any
	 * thread. Closing the tab closes the channel.
	 * @throws IllegalStateException when the host is not connected or the shell cannot be opened; the
	 *         tab is then disposed
	 */
	public static TerminalElement createTerminalElement(CTabItem tab, ITerminalServiceSubSystem subSystem) {
		ChannelShell channel;
		InputStream output;
		OutputStream input;
		try {
			channel = (ChannelShell) SshConnectorService.requireSession(subSystem.getHost()).openChannel("shell"); //$NON-NLS-1$
			channel.setPtyType("dumb"); //$NON-NLS-1$
			output = channel.getInputStream();
			input = channel.getOutputStream();
			channel.connect(30000);
		} catch (SystemMessageException | JSchException | IOException e) {
			TerminalsUI.syncCall(() -> {
				tab.dispose();
				return null;
			});
			throw new IllegalStateException("Could not open a terminal on " + subSystem.getHost().getName() + ": " //$NON-NLS-1$ //$NON-NLS-2$
					+ e.getMessage(), e);
		}
		return TerminalsUI.syncCall(() -> {
			TerminalElement element = new TerminalElement(tab.getText(), subSystem, channel);
			Composite area = new Composite(tab.getParent(), SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.marginWidth = layout.marginHeight = 0;
			area.setLayout(layout);
			StyledText text = new StyledText(area, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
			text.setFont(JFaceResources.getTextFont());
			text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			Text line = new Text(area, SWT.SINGLE | SWT.BORDER);
			line.setFont(JFaceResources.getTextFont());
			line.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			line.setMessage("Type a command and press Enter; Ctrl+C interrupts"); //$NON-NLS-1$
			line.addListener(SWT.DefaultSelection, e -> {
				send(input, line.getText() + "\n", text); //$NON-NLS-1$
				line.setText(""); //$NON-NLS-1$
			});
			line.addListener(SWT.KeyDown, e -> {
				if (e.character == 0x03 || ((e.stateMask & SWT.CTRL) != 0 && e.keyCode == 'c')) {
					send(input, "\u0003", text); //$NON-NLS-1$
					e.doit = false;
				}
			});
			tab.setControl(area);
			tab.addDisposeListener(e -> element.close());
			Object directory = tab.getData(TerminalViewTab.DATA_WORKING_DIRECTORY);
			if (directory instanceof String && !((String) directory).isEmpty()) {
				send(input, "cd '" + ((String) directory).replace("'", "'\\''") + "'\n", text); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			startReader(element, output, text, text.getDisplay());
			line.setFocus();
			return element;
		});
	}

	private static void send(OutputStream input, String data, StyledText text) {
		try {
			input.write(data.getBytes(StandardCharsets.UTF_8));
			input.flush();
		} catch (IOException e) {
			append(text.getDisplay(), text, "\n[" + e.getMessage() + "]\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static void startReader(TerminalElement element, InputStream output, StyledText text, Display display) {
		Thread reader = new Thread(() -> {
			char[] buffer = new char[8192];
			try (Reader in = new InputStreamReader(output, StandardCharsets.UTF_8)) {
				for (int n; (n = in.read(buffer)) > 0;) {
					append(display, text, ESCAPES.matcher(new String(buffer, 0, n)).replaceAll("")); //$NON-NLS-1$
				}
			} catch (IOException e) {
				// channel closed
			}
			append(display, text, "\n[Connection closed]\n"); //$NON-NLS-1$
			element.getSubSystem().removeChild(element);
		}, "Terminal " + element.getName()); //$NON-NLS-1$
		reader.setDaemon(true);
		reader.start();
	}

	/** Appends on the UI thread and scrolls to the end; does nothing once the widget is gone. */
	private static void append(Display display, StyledText text, String data) {
		if (data.isEmpty() || text.isDisposed()) {
			return;
		}
		try {
			display.asyncExec(() -> {
				if (!text.isDisposed()) {
					text.append(data);
					text.setTopIndex(text.getLineCount() - 1);
					text.setCaretOffset(text.getCharCount());
				}
			});
		} catch (SWTException e) {
			// the display is gone
		}
	}
}
