/*
 * Builds an Eclipse view with the example tree on the left and, on the right, a description pane
 * with an import button, split by a sash at a one-to-two width ratio. Selecting an example
 * rebuilds the description from the example itself and shows the button. Selecting a collection or
 * nothing clears the description and hides the button. A double-click and the button both go
 * through startImport, which opens the new-project wizard for the selected example. The
 * importInProgress flag keeps the button disabled and blocks new starts while the wizard call
 * runs.
 */
package com.intel.core.ui.example;

import com.intel.core.example.IExample;
import com.intel.core.ui.wizard.newProject.LaunchNewExampleProjectWizardHandler;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

public class ExamplesView extends ViewPart {

	private static final String EXAMPLES_HEADER = "Examples";

	private TreeViewer viewer = null;

	private Display display = null;

	private Button importButton = null;

	/**
	 * Holds the example whose description is currently built, so selecting the same example again
	 * skips the rebuild.
	 */
	private IExample lastSelectedExample = null;

	private Composite descriptionComposite = null;

	/**
	 * True only inside startImport; while set, the selection listener leaves the button disabled
	 * and no new import starts.
	 */
	private boolean importInProgress = false;

	private ExampleSelector exampleSelector = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.ViewPart#dispose()
	 */
	@Override
	public void dispose() {
		// Disposing the selector triggers its own dispose listener, which detaches it from
		// perspective and example-update notifications.
		if (exampleSelector != null) {
			exampleSelector.dispose();
		}
		display = null;
		super.dispose();
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// Main layout for the whole view
		parent.setLayout(new GridLayout(1, true));

		display = parent.getDisplay();

		// add a SashForm to be able to keep both layout
		SashForm sashForm = new SashForm(parent, SWT.HORIZONTAL);
		GridData sashFormGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		sashForm.setLayoutData(sashFormGridData);
		sashForm.setLayout(new GridLayout(4, false));
		sashForm.setSashWidth(2);
		sashForm.setBackground(display.getSystemColor(SWT.COLOR_GRAY));

		// Create parent Composite for Tree
		Composite treeParentComposite = new Composite(sashForm, SWT.NONE);
		treeParentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		treeParentComposite.setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		// Force children to inherit the background color
		treeParentComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		GridLayout treeParentLayout = new GridLayout();
		treeParentLayout.verticalSpacing = 0;
		treeParentComposite.setLayout(treeParentLayout);

		// Create header
		Label headerLabel = new Label(treeParentComposite, SWT.CENTER);
		// A font created from a descriptor belongs to this view rather than the system, so the
		// label's dispose listener frees it.
		FontDescriptor boldDescriptor = FontDescriptor.createFrom(headerLabel.getFont()).setStyle(SWT.BOLD);
		GridData headerLabelGridData = new GridData(SWT.CENTER, SWT.TOP, false, false);
		headerLabel.setLayoutData(headerLabelGridData);
		// Create a new Font based on the bold descriptor
		final Font boldFont = boldDescriptor.createFont(display);
		headerLabel.setFont(boldFont);
		headerLabel.setText(EXAMPLES_HEADER);
		headerLabel.addDisposeListener(new DisposeListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
			 */
			@Override
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
			}
		});

		// Create Example Selector
		exampleSelector = new ExampleSelector(treeParentComposite);
		GridData exampleSelectorGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		exampleSelectorGridData.verticalIndent = 6;
		exampleSelector.setLayoutData(exampleSelectorGridData);

		viewer = exampleSelector.getTreeViewer();

		// Set viewer listeners
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			// This will update the description when an example is selected
			@Override
			public void selectionChanged(SelectionChangedEvent event) {

				Object selection = exampleSelector.getSelection();

				// disable import button
				importButton.setEnabled(false);
				importButton.setVisible(false);

				if (selection instanceof IExample) {
					IExample example = (IExample) selection;
					// Equality decides sameness, so a selection event for the same example, for
					// instance after a refresh, keeps the existing description widgets.
					if (!example.equals(lastSelectedExample)) {
						lastSelectedExample = example;
						clearDescriptionComposite();
						lastSelectedExample.createDescriptionUi(descriptionComposite);
					}
					if (!importInProgress) {
						importButton.setEnabled(true);
						importButton.setVisible(true);
					}
					descriptionComposite.layout(true);
				} else { // Collection is selected or nothing is selected

					// Forgetting the last example means returning to it later rebuilds its
					// description.
					clearDescriptionComposite();
					lastSelectedExample = null;
				}
			}

			// Disposes every widget that the previous example's createDescriptionUi added, leaving
			// the composite empty for the next one.
			private void clearDescriptionComposite() {
				for (Control control : descriptionComposite.getChildren()) {
					control.dispose();
				}

				descriptionComposite.layout(true);
			}
		});

		viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// The selector's own double-click listener toggles collections; this one acts only
				// on examples, by starting an import.
				Object selection = exampleSelector.getSelection();

				if (selection instanceof IExample) {
					if (!importInProgress) {
						startImport();
					}
				}
			}
		});

		// Create parent composite for the right description side of the page
		Composite rightSideComposite = new Composite(sashForm, SWT.NONE);

		rightSideComposite.setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		GridLayout rightSideLayout = new GridLayout();
		rightSideLayout.marginWidth = 0;
		rightSideLayout.marginHeight = 0;
		rightSideComposite.setLayout(rightSideLayout);

		GridData rightSideGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		rightSideGridData.horizontalSpan = 3;
		rightSideComposite.setLayoutData(rightSideGridData);

		// Create composite that will hold the description of the selected example
		descriptionComposite = new Composite(rightSideComposite, SWT.NONE);

		descriptionComposite.setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		descriptionComposite.setLayout(new GridLayout());

		GridData descriptionCompositeGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The description prefers a width of 350 pixels, and the grid layout keeps it at least 250
		// pixels wide.
		descriptionCompositeGridData.widthHint = 350;
		descriptionCompositeGridData.minimumWidth = 250;

		descriptionComposite.setLayoutData(descriptionCompositeGridData);

		Composite buttonComposite = new Composite(rightSideComposite, SWT.NONE);

		buttonComposite.setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		GridLayout buttonCompositeLayout = new GridLayout();
		buttonCompositeLayout.marginHeight = 0;
		buttonComposite.setLayout(buttonCompositeLayout);

		GridData buttonCompositeGridData = new GridData(SWT.END, SWT.BOTTOM, true, false);

		buttonComposite.setLayoutData(buttonCompositeGridData);

		importButton = new Button(buttonComposite, SWT.PUSH);
		GridData importButtonGridData = new GridData(SWT.END, SWT.BOTTOM, false, true);
		importButton.setLayoutData(importButtonGridData);

		importButton.setText("Import Example...");

		// The button stays hidden and disabled until the selection listener sees an example.
		importButton.setEnabled(false);
		importButton.setVisible(false);

		importButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				if (!importInProgress) {
					startImport();
				}
			}
		});

		// The tree gets one third of the width and the right side two thirds.
		sashForm.setWeights(new int[] { 1, 2 });
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * The selection is checked again here because callers test only the flag. The flag and the
	 * disabled button span the startWizard call. Afterwards only the enabled state is restored,
	 * and visibility stays with the selection listener.
	 */
	private synchronized void startImport() {

		Object selection = exampleSelector.getSelection();

		if (selection == null || !(selection instanceof IExample)) {
			return;
		}

		importInProgress = true;
		importButton.setEnabled(false);

		IExample example = (IExample) selection;
		new LaunchNewExampleProjectWizardHandler(example).startWizard();

		importButton.setEnabled(true);
		importInProgress = false;
	}
}
