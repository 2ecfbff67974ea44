package com.intel.core.ui.wizard.newProject;

import com.intel.core.example.IExample;
import com.intel.core.platform.IPlatform;
import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.project.AbstractProjectTypeFactory;
import com.intel.core.project.ProjectManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * New wizard based on an example project template.
 * 
 */
public class NewExampleProjectWizard extends NewProjectWizard {

	/**
	 * Abstract example view filter
	 * 
	 */
	private abstract class AbstractExampleViewerFilter extends ViewerFilter {
		
		/**
		 * Test if the factory supports the platform and the example
		 * 
		 * @param factory to test
		 * @param platform to use for test
		 * @param example to use for test
		 * @return true if factory supports the platform and the example otherwise false
		 */
		protected boolean isFactorySupportingPlatformAndExample(
				AbstractProjectTypeFactory factory, IPlatform platform,
				IExample example) {
			// Any null argument means no support, so a null example rejects every factory.
			if ((factory == null) || (platform == null) || (example == null))
				return false;
			if (factory.supports(platform)
					&& factory.supportsExample(example.getExampleProvider(),
							example)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Platform filter for examples
	 * 
	 */
	private class ExamplePlatformViewerFilter extends
			AbstractExampleViewerFilter {
		public boolean select(Viewer viewer, Object parentElement,
				Object element) {

			if (element instanceof IPlatform) {
				IPlatform platform = (IPlatform) element;
				// A null example skips this check, but the factory test below then fails for every
				// factory, so the platform is hidden.
				if (example != null) {
					// Check if the platform supports the example
					// (if some requirements on the platform are provided by the example)
					if (!example.supportsPlatform(platform))
						return false;
				}
				
				// Get the corresponding project factory
				AbstractProjectTypeFactory[] factories = ProjectManager
						.getInstance().getSupportedFactories(platform);
				// If at least one project type within the platform supports the example, the platform 
				// should be displayed
				for (AbstractProjectTypeFactory factory : factories) {
					// A platform stays visible if any one of its supported factories accepts both
					// the platform and the example.
					if (isFactorySupportingPlatformAndExample(factory, platform, example))
						return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Project type filter for examples
	 * 
	 */
	private class ExampleProjectTypeViewerFilter extends
			AbstractExampleViewerFilter {
		public boolean select(Viewer viewer, Object parentElement,
				Object element) {

			// Only factory nodes under a PlatformConfiguration are tested; every other element,
			// including a factory with any other parent, is hidden.
			if ((element instanceof AbstractProjectTypeFactory)
					&& (parentElement instanceof PlatformConfiguration)) {

				IPlatform selectedPlatform = ((PlatformConfiguration) parentElement)
						.getPlatform();
				AbstractProjectTypeFactory factory = (AbstractProjectTypeFactory) element;
				
				if (isFactorySupportingPlatformAndExample(factory, selectedPlatform, example))
					return true;
			}
			return false;
		}
	}

	/** Logger instance*/
	protected static Logger logger = LogManager
			.getLogger("com.intel.core");
	
	/**
	 * The example to represent
	 */
	private IExample example = null;

	/**
	 * Default constructor
	 * 
	 * @param example to represent
	 */
	public NewExampleProjectWizard(IExample example) {
		super();
		setWindowTitle("Create a new Project based on an example");
		this.example = example;
	}
	
	/**
	 * The selection pages must already exist here, since filters are added to them before
	 * super.addPages() runs; the example is passed to the setup page only after it.
	 */
	@Override
	public void addPages() {
		// Add filter to platform selection page
		platformSelectionPage.addFilter(new ExamplePlatformViewerFilter());
		// Add filter to project type selection page
		projectTypeSelectionPage.addFilter(new ExampleProjectTypeViewerFilter());
		
		super.addPages();
		
		// Customize the project setup page
		projectSetupPage.setExample(example);
	}

	
	/**
	 * Returns a plain setup page; the example is set on it later in addPages.
	 */
	@Override
	protected ProjectSetupPage createProjectSetupPage() {
		// Create project setup page
		return new ProjectSetupPage();
	}

}
