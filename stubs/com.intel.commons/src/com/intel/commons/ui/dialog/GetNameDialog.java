// Part of the stand-in for the maker's common library com.intel.commons, which no registry serves; written from its callers.
package com.intel.commons.ui.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a name. Subclasses check names in {@link #isNameValid(String)}: while it returns a message
 * (or the name is blank) the message is shown and OK is disabled.
 */
public class GetNameDialog extends Dialog {
	private final String title;
	private final String message;
	private final String extra;
	private String name;
	private Label errorLabel;

	/**
	 * @param extra an additional text shown below the name, e.g. a warning; null for none.
	 */
	public GetNameDialog(Shell parent, String title, String message, String initialName, String extra) {
		super(parent);
		this.title = title;
		this.message = message;
		this.name = (initialName != null) ? initialName : "";
		this.extra = extra;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		if (message != null) {
			createLabel(area, message);
		}
		final Text text = new Text(area, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.setText(name);
		text.selectAll();
		if (extra != null) {
			createLabel(area, extra);
		}
		errorLabel = createLabel(area, "");
		errorLabel.setForeground(area.getDisplay().getSystemColor(SWT.COLOR_RED));
		text.addModifyListener(event -> {
			name = text.getText();
			validate();
		});
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		validate();
	}

	/**
	 * @return null if the name is valid, else the message to show.
	 */
	public String isNameValid(String name) {
		return null;
	}

	/**
	 * The name entered; it stays available after the dialog has closed.
	 */
	public String getText() {
		return name;
	}

	private Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.WRAP);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		label.setLayoutData(data);
		label.setText(text);
		return label;
	}

	private void validate() {
		String error = name.trim().isEmpty() ? "Enter a name." : isNameValid(name);
		if ((errorLabel != null) && !errorLabel.isDisposed()) {
			errorLabel.setText((error != null) ? error : "");
		}
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok != null) {
			ok.setEnabled(error == null);
		}
	}
}
