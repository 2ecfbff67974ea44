/*
 * Extends the project setup page with a two-column area: an example tree on the left and a
 * description panel on the right that is rebuilt each time the tree selection changes.
 * createControl lets the superclass build the page, then adds the example area. Selecting a tree
 * entry updates the description, stores the example and fills the project name from it unless the
 * name is marked as specified. The specifiedName flag follows whether the name field holds text.
 * checkPage pushes the current name and example into the wizard's project creator and shows the
 * creator's validation messages before deferring to the superclass.
 */
package com.intel.core.ui.wizard.newProject;

import com.intel.core.example.IEntry;
import com.intel.core.example.IExample;
import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.project.AbstractProjectCreator;
import com.intel.core.project.AbstractProjectTypeFactory;
import com.intel.core.ui.example.ExampleSelector;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

/**
 * Wizard page for the setup of a project creation wizard.
 * Add an example selector and a description bar.
 */
public class ProjectSetupPageWithExamples extends ProjectSetupPage
{
	/**
	 * Preferred tree height in pixels; the width is left to the grid layout.
	 */
	private final static int HEIGHT_HINT_EXAMPLE_SELECTOR = 100;
	private final static int WIDTH_HINT_EXAMPLE_DESCRIPTION = 150;
	private final static String DESCRIPTION_PLACEHOLDER = "No example is selected. Expand a category and select an example.";

	// UI widgets
	private Composite exampleContainer;
	private ExampleSelector exampleSelector = null;
	private Composite exampleDescriptionContainer = null;

	/**
	 * Helper variable to retain whether project name has been manually set by the user.
	 */
	private boolean specifiedName = false;

	@Override
	protected void addNameSelection(Composite container)
	{
		super.addNameSelection(container);
		textName.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// Any non-empty text marks the name as specified, including text set by code;
				// setProjectNameFromExample restores the flag afterwards. Clearing the field lets
				// later example selections fill the name again.
				specifiedName = !(textName.getText().isEmpty());
			}
		});
	}

	@Override
	public void dispose()
	{
		// Null when createControl never ran, so there is nothing of ours to dispose.
		if (exampleSelector != null)
		{
			exampleSelector.dispose();
		}
		super.dispose();
	}

	/**
	 * Add a widget to choose an example.
	 */
	protected void addExampleSelection(Composite container)
	{
		exampleContainer = new Composite(container, SWT.NONE);
		// Equal-width columns: the example group comes first and the description container,
		// created later by updateDescription, becomes the second cell.
		exampleContainer.setLayout(new GridLayout(2, true));
		exampleContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Group exampleGroup = new Group(exampleContainer, SWT.NONE);
		exampleGroup.setLayout(new GridLayout());
		exampleGroup.setText("Examples");
		exampleGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		exampleSelector = new ExampleSelector(exampleGroup);

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = SWT.DEFAULT;
		data.heightHint = HEIGHT_HINT_EXAMPLE_SELECTOR;
		exampleSelector.setLayoutData(data);

		exampleSelector.getTreeViewer().addSelectionChangedListener(new ISelectionChangedListener()
		{
			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				// The selection can be any entry, for instance a category. The description is
				// built for any IEntry, but the example is set only for an IExample, so selecting
				// a category clears the stored example.
				Object selection = exampleSelector.getSelection();
				// cast the selected item to IEntry
				updateDescription(selection instanceof IEntry ? (IEntry)selection : null);
				// cast the selected item to IExample
				setExample(selection instanceof IExample ? (IExample)selection : null);
				// Skip automatic naming when the name field is missing or disposed, or when the
				// user has given a name.
				if (textName == null || textName.isDisposed() || specifiedName)
				{
					return;
				}
				setProjectNameFromExample(getExample());
			}
		});

		addCheckPageIsCompleteListener(exampleSelector.getTreeViewer());
		// Builds the placeholder description right away so the second column exists before any
		// selection.
		updateDescription(null);
	}

	@Override
	protected void setProjectNameFromExample(IExample example)
	{
		// A null example (a category or an empty selection) leaves the current name untouched.
		if (example == null)
		{
			return;
		}

		// If the superclass writes the name field, the modify listener sets specifiedName to true.
		// Resetting it to false keeps later example selections able to replace the name.
		boolean oldSpecifiedName = specifiedName;
		super.setProjectNameFromExample(example);
		// Restore specifiedName as it was before
		if (!oldSpecifiedName)
		{
			specifiedName = false;
		}
	}

	private void createDescriptionPlaceholder(Composite container)
	{
		Group group = new Group(container, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setText("Description");

		StyledText labelDescription = new StyledText(group, SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		labelDescription.setAlwaysShowScrollBars(false);
		labelDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Matching the container background makes the read-only text look like a label.
		labelDescription.setBackground(container.getBackground());
		labelDescription.setEditable(false);
		labelDescription.setText(DESCRIPTION_PLACEHOLDER);
	}

	protected void updateDescription(IEntry selection)
	{
		if (exampleContainer == null || exampleContainer.isDisposed())
		{
			return;
		}

		// Redraw stays off while the old container is disposed and the new one is built, and is
		// turned back on once layout is done.
		exampleContainer.setRedraw(false);
		if (exampleDescriptionContainer != null)
		{
			// Disposing the previous container keeps exactly one description panel in the second
			// grid column.
			exampleDescriptionContainer.dispose();
		}
		exampleDescriptionContainer = new Composite(exampleContainer, SWT.NONE);
		exampleDescriptionContainer.setLayout(new FillLayout());

		if (selection != null)
		{
			selection.createMinimalDescriptionUi(exampleDescriptionContainer);
		}
		else
		{
			createDescriptionPlaceholder(exampleDescriptionContainer);
		}

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Preferred width of 150 pixels.
		data.widthHint = WIDTH_HINT_EXAMPLE_DESCRIPTION;
		exampleDescriptionContainer.setLayoutData(data);

		// Lays out all descendants, not just direct children, so the newly built description
		// controls get their sizes.
		exampleContainer.layout(true, true);
		exampleContainer.setRedraw(true);
	}

	@Override
	protected void reloadPage(NewProjectWizard newWizard)
	{
		AbstractProjectTypeFactory factory = newWizard.getProjectTypeFactory();
		PlatformConfiguration platformConfiguration = newWizard.getPlatformConfiguration();

		// reloadPage can run before createControl has built the selector.
		if (exampleSelector != null)
		{
			exampleSelector.setFilterOptions(factory, platformConfiguration);
		}
	}

	@Override
	protected boolean checkPage()
	{
		IWizard wizard = getWizard();
		if (!(wizard instanceof NewProjectWizard))
		{
			logger.error("The project setup page with examples is inside the wrong wizard");
			return false;
		}

		AbstractProjectCreator projectCreator = ((NewProjectWizard) wizard).getProjectCreator();
		if (projectCreator == null)
		{
			return false;
		}

		// Set the name and example. They could have changed since the
		// creator has been created.
		projectCreator.setName(getProjectName());
		projectCreator.setExample(getExample());

		// On failure, the creator's message and error message are shown on this page and the page
		// stays incomplete.
		if (!projectCreator.validate())
		{
			setMessage(projectCreator.getMessage());
			setErrorMessage(projectCreator.getErrorMessage());
			return false;
		}

		return super.checkPage();
	}

	@Override
	public void createControl(Composite parent)
	{
		super.createControl(parent);

		// superclass created the parent control
		Control control = getControl();

		// The example area is added only when the superclass control is a Composite that can hold
		// children.
		if (control instanceof Composite)
		{
			addExampleSelection(((Composite) control));
		}
	}
}
