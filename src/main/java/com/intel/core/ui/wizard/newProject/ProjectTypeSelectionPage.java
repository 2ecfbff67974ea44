/*
 * Provides the first page of the new project wizard: a tree of project type factories beside a
 * read-only description of the selected type. Viewer filters received through ISelectorFilter are
 * kept in a set, so filters added before createControl are applied once the selector exists. On
 * Next, getNextPage has the wizard set up a project creator for the current platform
 * configuration. It fetches that creator's custom pages, cached per creator so the same page
 * objects are reused and later disposed with this page, registers the missing ones and chains them
 * to end at the project setup page. checkPage requires a selected factory.
 */
package com.intel.core.ui.wizard.newProject;

import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.project.AbstractProjectCreator;
import com.intel.core.project.AbstractProjectTypeFactory;
import com.intel.core.ui.project.ProjectTypeFactorySelector;
import com.intel.core.ui.selector.ISelectorFilter;
import com.intel.core.ui.wizard.ProjectWizardPage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class ProjectTypeSelectionPage extends ProjectWizardPage implements ISelectorFilter
{

	private final static String PAGE_NAME = "Select a project type";

	private ProjectTypeFactorySelector projectTypeFactorySelector = null;
	private StyledText labelDescription = null;
	/**
	 * Filters to apply to the selector; the set ignores a filter added twice.
	 */
	Set<ViewerFilter> viewerFilters = new HashSet<ViewerFilter>();
	/**
	 * Custom pages keyed by creator; only non-empty arrays are stored, and dispose releases every
	 * stored page.
	 */
	private Map<AbstractProjectCreator, AbstractWizardCustomPage[]> createdPages = new HashMap<>();

	protected ProjectTypeSelectionPage()
	{
		super(PAGE_NAME);
		// Incomplete until a factory is selected and checkPage passes.
		setPageComplete(false);
	}

	@Override
	public void addFilter(ViewerFilter viewerFilter)
	{
		viewerFilters.add(viewerFilter);
		// The selector may not exist yet or may already be disposed; the filter stays in the set
		// either way, so createControl can apply it later.
		if ((projectTypeFactorySelector != null) && !projectTypeFactorySelector.isDisposed())
		{
			projectTypeFactorySelector.addFilter(viewerFilter);
		}
	}

	@Override
	public void removeFilter(ViewerFilter viewerFilter)
	{
		viewerFilters.remove(viewerFilter);
		if ((projectTypeFactorySelector != null) && !projectTypeFactorySelector.isDisposed())
		{
			projectTypeFactorySelector.removeFilter(viewerFilter);
		}
	}

	@Override
	protected void reloadPage(NewProjectWizard newWizard)
	{
		PlatformConfiguration platformConfiguration = newWizard.getPlatformConfiguration();
		// Without a platform configuration, the selector and description keep their current state.
		if (platformConfiguration != null)
		{
			projectTypeFactorySelector.setPlatformConfiguration(platformConfiguration);
			updateDescription();
		}
	}

	public AbstractWizardCustomPage[] getCustomPages(AbstractProjectCreator projectCreator)
	{
		// Returned unchanged for a null creator.
		AbstractWizardCustomPage[] pages = new AbstractWizardCustomPage[0];

		if (projectCreator != null)
		{
			// Reusing the cached array returns the same page objects, so pressing Next repeatedly
			// does not build new pages.
			if (createdPages.containsKey(projectCreator))
			{
				pages = createdPages.get(projectCreator);
			}
			else
			{
				pages = projectCreator.getCustomPages();
				if (pages == null)
				{
					logger.error("Unexpected error: project creator returned a null array of custom pages.");
					return new AbstractWizardCustomPage[0];
				}
				// Empty arrays are not cached, so the creator is asked again on the next call.
				if (pages.length > 0)
				{
					createdPages.put(projectCreator, pages);
				}
			}
		}

		return pages;
	}

	@Override
	public void dispose()
	{
		// Cached pages are owned by this page and disposed with it.
		for (AbstractWizardCustomPage[] pages : createdPages.values())
		{
			for (AbstractWizardCustomPage page : pages)
			{
				page.dispose();
			}
		}
		createdPages.clear();
		super.dispose();
	}

	@Override
	public IWizardPage getNextPage()
	{
		IWizard selectedWizard = getWizard();

		if (!(selectedWizard instanceof NewProjectWizard))
		{
			logger.error("The platform configuration page is inside the wrong wizard");
			return null;
		}

		NewProjectWizard wizard = (NewProjectWizard) selectedWizard;
		PlatformConfiguration platformConfiguration = wizard.getPlatformConfiguration();

		if (platformConfiguration == null)
		{
			logger.error("Platform configuration should not be null.");
			return null;
		}

		// Has the wizard set up its project creator from the platform configuration, then reads
		// that creator back.
		wizard.setProjectCreator(platformConfiguration);

		AbstractProjectCreator projectCreator = wizard.getProjectCreator();

		if (projectCreator == null)
		{
			logger.error("Can't create the project creator");
			return null;
		}

		// get the pages to show depending on platform configuration
		AbstractWizardCustomPage[] pages = getCustomPages(projectCreator);

		if (pages.length == 0)
		{
			// No custom page, return the main project setup page
			return wizard.projectSetupPage;
		}

		// add custom pages to the wizard if necessary
		IWizardPage[] registeredPages = wizard.getPages();
		// Each custom page is compared with the wizard's registered pages via equals, so pages
		// added on an earlier Next are not added again.
		for (IWizardPage page : pages)
		{
			boolean found = false;
			for (IWizardPage registeredPage : registeredPages)
			{
				if (page.equals(registeredPage))
				{
					found = true;
					break;
				}
			}
			if (!found)
			{
				wizard.addPageAfter(this, page);
			}
		}

		// chain the pages
		int i = 0;
		// Links each page to the next one, e.g. with three pages: 0 to 1, 1 to 2, then 2 to the
		// project setup page. Navigation then starts at pages[0].
		while (i < pages.length - 1)
		{
			pages[i].setNextPage(pages[i + 1]);
			i++;
		}
		pages[pages.length - 1].setNextPage(wizard.projectSetupPage);

		return pages[0];
	}

	@Override
	protected boolean checkPage()
	{
		if (getProjectTypeFactory() == null)
		{
			return false;
		}

		return super.checkPage();
	}

	private static void setTextSize(StyledText text, int hChar, int vChar)
	{
		// set the size of the text display
		GC gc;
		FontMetrics fm;
		int width, height;
		// The GC holds a native resource, so it is disposed as soon as the metrics are read.
		gc = new GC(text);
		fm = gc.getFontMetrics();
		// For example, 60 characters at an average width of 7 pixels gives 420 pixels. The height
		// is the line count times the font line height, and computeSize adds the widget trim.
		width = hChar * fm.getAverageCharWidth();
		height = vChar * fm.getHeight();
		gc.dispose();
		text.setSize(text.computeSize(width, height));
	}

	protected void updateDescription()
	{
		AbstractProjectTypeFactory selection = getProjectTypeFactory();

		if (selection != null)
		{
			// With no factory selected, the previous description text stays.
			labelDescription.setText(selection.getProjectTypeDescription());
		}
	}

	@Override
	public void createControl(Composite parent)
	{
		initializeDialogUnits(parent);

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, true));
		container.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));
		container.setFont(parent.getFont());

		projectTypeFactorySelector = new ProjectTypeFactorySelector(container);

		// add filters if some have already been added
		for (ViewerFilter viewerFilter : viewerFilters)
		{
			projectTypeFactorySelector.addFilter(viewerFilter);
		}

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		projectTypeFactorySelector.setLayoutData(data);

		addCheckPageIsCompleteListener(projectTypeFactorySelector.getTreeViewer());
		// Double-clicking a tree entry flips to the next page.
		addFlipPageOnDoubleClickListener(projectTypeFactorySelector.getTreeViewer());

		Group groupDescription = new Group(container, SWT.NONE);
		groupDescription.setLayout(new GridLayout());
		groupDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		groupDescription.setText("Description");

		labelDescription = new StyledText(groupDescription, SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		labelDescription.setAlwaysShowScrollBars(false);
		labelDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		labelDescription.setBackground(container.getBackground());
		labelDescription.setEditable(false);

		// Sizes the description for about 60 average characters by 60 lines.
		setTextSize(labelDescription, 60, 60);

		projectTypeFactorySelector.getTreeViewer().addSelectionChangedListener(new ISelectionChangedListener()
		{
			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				updateDescription();
			}
		});

		setControl(container);
		// Runs after setControl so the page's initial completion state reflects the empty
		// selection.
		validatePage();
	}

	public AbstractProjectTypeFactory getProjectTypeFactory()
	{
		Object selection = projectTypeFactorySelector.getSelection();
		// Any selection that is not a factory yields null, which keeps checkPage false.
		return (selection instanceof AbstractProjectTypeFactory) ? (AbstractProjectTypeFactory) selection : null;
	}
}
