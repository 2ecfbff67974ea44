/*
 * Asks for the project name and holds the chosen example. It validates both by writing them into
 * the wizard's project creator and asking the creator. The custom pages an example contributes are
 * cached per example, inserted into the wizard only while this page is visible, and chained so
 * that the last one has no next page. When the example changes, the previous example's pages are
 * removed before the new ones are added, and every cached page is disposed with this page.
 */
package com.intel.core.ui.wizard.newProject;

import com.intel.core.example.IExample;
import com.intel.core.project.AbstractProjectCreator;
import com.intel.core.ui.wizard.ProjectWizardPage;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class ProjectSetupPage extends ProjectWizardPage {

	private static final String PAGE_NAME = "Setup project";
	protected Text textName = null;

	/**
	 * Custom page arrays keyed by example; this page disposes them, including those already
	 * removed from the wizard.
	 */
	private Map<IExample, AbstractWizardCustomPage[]> createdPages = new HashMap<IExample, AbstractWizardCustomPage[]>();

	private IExample example;
	/**
	 * Set by setVisible. Custom pages are added only while this is true.
	 */
	private boolean visible;

	/**
	 * Holds the trimmed text and stays null until the first edit.
	 */
	protected String projectName;

	public ProjectSetupPage() {
		super(PAGE_NAME);
		setPageComplete(false);
	}

	@Override
	public void dispose() {
		for (AbstractWizardCustomPage[] pages : createdPages.values()) {
			for (AbstractWizardCustomPage page : pages) {
				page.dispose();
			}
		}
		this.createdPages.clear();
		super.dispose();
	}

	protected void addNameSelection(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		group.setText("Name");

		textName = new Text(group, SWT.BORDER);
		textName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		textName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Trimmed, so leading or trailing spaces never reach the creator.
				projectName = textName.getText().trim();
			}
		});
		addCheckPageIsCompleteListener(textName);
		// With no example yet, this returns and the name stays empty.
		setProjectNameFromExample(example);
	}

	protected void setProjectNameFromExample(IExample example){
		if(null == example){
			return;
		}
		// Every character that is not a letter, digit or underscore becomes an underscore, so
		// "Blink LED-2" becomes "Blink_LED_2".
		String newName = example.getName().replaceAll("\\W", "_");
		// Requires textName to have been created. Setting the text fires the modify listener,
		// which updates projectName before validation.
		textName.setText(newName);
		validatePage();
	}

	@Override
	protected void setFocus() {
		if (textName != null) {
			textName.setFocus();
		}
	}

	@Override
	protected boolean checkPage() {
		IWizard iWizard = getWizard();
		if (!(iWizard instanceof NewProjectWizard)) {
			logger.error("The project setup page is inside the wrong wizard");
			return false;
		}

		// The creator is null until a project type factory is chosen, which makes the page
		// incomplete.
		AbstractProjectCreator creator = ((NewProjectWizard) iWizard).getProjectCreator();
		if (creator == null) {
			return false;
		}

		// validate project
		creator.setName(getProjectName());
		creator.setExample(getExample());
		if (!creator.validate()) {
			setMessage(creator.getMessage());
			setErrorMessage(creator.getErrorMessage());
			return false;
		}

		return super.checkPage();
	}

	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
		container.setFont(parent.getFont());

		addNameSelection(container);
		setControl(container);

		validatePage();
	}

	public String getProjectName() {
		// Returns "" rather than null, so the creator always receives a non-null name.
		if (this.projectName != null) {
			return this.projectName;
		}
		return "";
	}

	public IExample getExample() {
		return this.example;
	}

	public void setExample(IExample example) {
		// The previous example is kept so that its cached pages can be taken out of the wizard.
		IExample lastExample = this.example;
		this.example = example;

		updateCustomPagesFromWizard(lastExample);
	}

	private void updateCustomPagesFromWizard(IExample lastExample) {
		if (!(getWizard() instanceof NewProjectWizard)) {
			logger.error("Could not update the custom wizard pages. The wizard is not of type NewProjectWizard.");
			return;
		}

		if (hasCustomPagesChanged(lastExample)) {
			NewProjectWizard wizard = (NewProjectWizard) this.getWizard();

			AbstractWizardCustomPage[] previouslyCreatedPages;
			// Removes only the pages cached under the previous example.
			if ((lastExample != null) && (previouslyCreatedPages = createdPages.get(lastExample)) != null) {
				for (AbstractWizardCustomPage customPage : previouslyCreatedPages) {
					wizard.removePage(customPage);
				}
			}

			// When this page is hidden, adding is deferred until setVisible(true).
			if (example != null && visible) {
				AbstractWizardCustomPage[] pages = getCustomPages();
				if (pages != null) {
					if (pages.length == 0) {
						return;
					}
					for (AbstractWizardCustomPage page : pages) {
						wizard.addPage(page);
					}
					// Links the pages in order: for A, B, C this gives A to B and B to C, and C
					// gets null.
					for (int i = 0; i < (pages.length - 1); i++) {
						pages[i].setNextPage(pages[i + 1]);
					}
					pages[(pages.length - 1)].setNextPage(null);
				}
			}
		}
	}

	public AbstractWizardCustomPage[] getCustomPages() {
		// New pages are always requested from the example. If nothing has changed, the cached
		// array is returned instead, so the page instances already in the wizard are reused and
		// the new ones are dropped.
		AbstractWizardCustomPage[] pages = getFreshCustomPages(getWizard());
		if (hasCustomPagesChanged(example)) {
			createdPages.put(example, pages);
		} else {
			pages = createdPages.get(example);
		}
		return pages;
	}

	private AbstractWizardCustomPage[] getFreshCustomPages(IWizard wizard) {
		AbstractWizardCustomPage[] pages = new AbstractWizardCustomPage[0];
		if (example != null && wizard instanceof NewProjectWizard) {
			AbstractWizardCustomPage[] examplePages = example.getCustomPages((NewProjectWizard) wizard);
			if (examplePages != null) {
				pages = examplePages;
			}
		}
		return pages;
	}

	private boolean hasCustomPagesChanged(IExample lastExample) {
		// A null example or a different example always counts as changed. Otherwise the cached and
		// new arrays are compared by length and then position by position.
		if (example == null || (!example.equals(lastExample))) {
			return true;
		}
		AbstractWizardCustomPage[] previouslyCreatedPages = createdPages.get(example);
		if (previouslyCreatedPages == null) {
			return true;
		}
		AbstractWizardCustomPage[] pages = getFreshCustomPages(getWizard());
		if (previouslyCreatedPages.length != pages.length) {
			return true;
		}
		for (int i = 0; i < previouslyCreatedPages.length; i++) {
			// Compares runtime classes rather than instances, so newly created pages of the same
			// types count as unchanged.
			if (!previouslyCreatedPages[i].getClass().equals(pages[i].getClass())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
		super.setVisible(visible);
		if (visible) {
			// Passes the current example as the previous one, so showing the page adds custom
			// pages only when nothing is cached or the contributed page types have changed.
			updateCustomPagesFromWizard(getExample());
		}
	}

}
