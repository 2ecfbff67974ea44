/*
 * Opens the project's Properties dialog on the platform configuration page without blocking,
 * drives its combo, text fields and OK button with SWT events, and then checks what
 * PlatformManager, the project preference node, the saved .prefs file and a registered listener
 * hold. The veto test swaps the project's nature object, through reflection, for a
 * SampleProjectType whose pre-change check returns false, and expects setPlatformConfiguration to
 * change nothing. Projects come from createProject, which gives them the example nature. They are
 * removed by deleteProject, which first waits for the preference save job.
 */
package com.intel.core.tests;

import static com.intel.core.tests.TestSupport.check;
import static com.intel.core.tests.TestSupport.checkEquals;
import static com.intel.core.tests.TestSupport.find;
import static com.intel.core.tests.TestSupport.ui;
import static com.intel.core.tests.TestSupport.waitFor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

import com.intel.core.example.sample.SampleProjectType;
import com.intel.core.platform.IActivePlatformChangedListener;
import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.platform.PlatformManager;
import com.intel.core.project.ProjectPreferences;
import com.intel.core.ui.project.PlatformConfigurationPropertiesPage;

/** Project > Properties > Platform Configuration, and the rules of PlatformManager.setPlatformConfiguration. */
public class PlatformConfigurationPageTest {
	/**
	 * Id of the property page; open() both preselects it and shows only it.
	 */
	private static final String PAGE_ID = "com.intel.core.platformConfigurationPage";
	private static final String NATURE = "com.intel.core.example.projectType";
	private static final String BOARD_B = "com.intel.core.example.boardB";

	/** Choose a board, fill its editor, OK: stored, listeners told afterwards, "[selected]" when reopened. */
	public void testPropertyPageStoresThePlatformConfiguration() throws Exception {
		IProject project = createProject("PlatformPageProject");
		List<Object> told = new ArrayList<Object>();
		// Besides its arguments, the listener records the stored configuration and the project
		// description read during the call. This shows whether storing had finished before
		// listeners were told.
		IActivePlatformChangedListener listener = (p, c) -> told.addAll(
				Arrays.asList(p, c, PlatformManager.getInstance().getPlatformConfiguration(p), description(p)));
		PlatformManager.getInstance().addActivePlatformChangedListener(listener);
		try {
			PreferenceDialog dialog = open(project);
			List<Object> state = ui(() -> {
				Composite page = page(dialog);
				Combo combo = find(page, Combo.class).get(0);
				// Combo items and the OK states share one list: the two board items come first,
				// then three OK states.
				List<Object> seen = new ArrayList<Object>(Arrays.asList(combo.getItems()));
				// No board is chosen yet, so OK is expected to be disabled here.
				seen.add(okButton(dialog).isEnabled());
				combo.select(Arrays.asList(combo.getItems()).indexOf("Example Board B"));
				// Combo.select sends no Selection event, so the page is told explicitly that the
				// board changed.
				combo.notifyListeners(SWT.Selection, new Event());
				List<Text> fields = find(page, Text.class);
				// An address with a part above 255 must show the editor's IP message and keep OK
				// disabled.
				fields.get(0).setText("10.0.0.300");
				seen.add(okButton(dialog).isEnabled());
				checkEquals("Enter the board's IP address, e.g. 192.168.1.10.", ((PlatformConfigurationPropertiesPage) dialog.getSelectedPage()).getErrorMessage(),
						"the editor's message");
				fields.get(0).setText("10.0.0.7");
				fields.get(1).setText("256");
				seen.add(okButton(dialog).isEnabled());
				// OK is pressed inside the same block, so the dialog applies and closes before the
				// stored values are read.
				okButton(dialog).notifyListeners(SWT.Selection, new Event());
				return seen;
			});
			// Five entries means exactly two combo items plus the three OK states.
			checkEquals(5, state.size(), "combo items and OK states " + state);
			check(state.containsAll(Arrays.asList("Example Board A", "Example Board B")), "combo lists both boards: " + state);
			checkEquals(Arrays.asList(false, false, true), state.subList(2, 5),
					"OK enabled: with no board chosen, with a bad IP address, when filled in");

			PlatformConfiguration expected = new PlatformConfiguration(
					PlatformManager.getInstance().getPlatformById(BOARD_B), Map.of("ipAddress", "10.0.0.7", "memorySize", "256"));
			checkEquals(expected, PlatformManager.getInstance().getPlatformConfiguration(project), "stored configuration");
			// The raw preference node is read too: the selected platform id is a key on the node,
			// and the values sit in a child node.
			IEclipsePreferences node = new ProjectScope(project).getNode(ProjectPreferences.PREFERENCE_NODE_ID);
			checkEquals(BOARD_B, node.get("com.intel.core.platform.selected.id", null), "stored platform id");
			checkEquals("10.0.0.7", node.node(ProjectPreferences.SUB_PREFERENCE_NODE_ID_PLATFORM).get("ipAddress", null),
					"stored ipAddress");
			// The project's .settings file named after the preference node id.
			Path file = project.getLocation().append(".settings/" + ProjectPreferences.PREFERENCE_NODE_ID + ".prefs").toFile().toPath();
			// The file is written after the OK press returns, so its content is retried through
			// waitFor with a limit of 10000. "platform/memorySize=256" shows the values were saved
			// under the child node.
			check(waitFor(() -> {
				try {
					return Files.readString(file).contains("platform/memorySize=256");
				} catch (Exception e) {
					return false;
				}
			}, 10000), "the preferences were not saved to " + file);
			// Four entries means the listener ran exactly once. The stored configuration already
			// equals the new one during the call, and the description is board B's short name.
			checkEquals(Arrays.asList(project, expected, expected, "Board B"), told,
					"listener told once: project, configuration, stored configuration and description at that time");

			// Reopening shows the stored board marked " [selected]" and its saved values in the
			// fields.
			PreferenceDialog again = open(project);
			List<String> shown = ui(() -> {
				Composite page = page(again);
				List<String> texts = new ArrayList<String>(Arrays.asList(find(page, Combo.class).get(0).getText()));
				for (Text field : find(page, Text.class)) {
					texts.add(field.getText());
				}
				again.close();
				return texts;
			});
			checkEquals(Arrays.asList("Example Board B [selected]", "10.0.0.7", "256"), shown, "reopened page");
		} finally {
			// The listener is removed even on failure, so it does not record calls made by other
			// tests.
			PlatformManager.getInstance().removeActiveChangedPlatformListener(listener);
			deleteProject(project);
		}
	}

	/** A project type that vetoes in prePlatformConfigurationChangedCheck leaves the stored configuration, and nobody is told. */
	public void testVetoLeavesTheStoredConfiguration() throws Exception {
		IProject project = createProject("PlatformVetoProject");
		PlatformManager manager = PlatformManager.getInstance();
		// Board B is stored before the listener is added, so this first change is never recorded.
		PlatformConfiguration first = new PlatformConfiguration(manager.getPlatformById(BOARD_B), Map.of("ipAddress", "10.0.0.1"));
		manager.setPlatformConfiguration(project, first, null);
		List<PlatformConfiguration> told = new ArrayList<PlatformConfiguration>();
		IActivePlatformChangedListener listener = (p, c) -> told.add(c);
		manager.addActivePlatformChangedListener(listener);
		// The original nature object is kept so it can be put back before the project is deleted.
		IProjectNature nature = project.getNature(NATURE);
		// The project's nature object, as ProjectManager gets it from the project, becomes a type that vetoes.
		SampleProjectType vetoing = new SampleProjectType() {
			@Override
			public boolean prePlatformConfigurationChangedCheck(PlatformConfiguration configuration, IProgressMonitor monitor) {
				return false;
			}
		};
		// The replacement is bound to this project.
		vetoing.setProject(project);
		// getResourceInfo and the info's setNature are reached through reflection because IProject
		// does not expose them. The check that follows confirms that getNature now returns the
		// vetoing object.
		Object info = project.getClass().getMethod("getResourceInfo", boolean.class, boolean.class).invoke(project, false, false);
		info.getClass().getMethod("setNature", String.class, IProjectNature.class).invoke(info, NATURE, vetoing);
		try {
			check(project.getNature(NATURE) == vetoing, "the vetoing type was not installed");
			manager.setPlatformConfiguration(project, new PlatformConfiguration(
					manager.getPlatformById("com.intel.core.example.boardA"), Map.of("ipAddress", "10.0.0.2")), null);
			// After the refused switch to board A, the stored configuration, the description and
			// the listener must all be unchanged.
			checkEquals(first, manager.getPlatformConfiguration(project), "configuration after a veto");
			checkEquals("Board B", description(project), "description after a veto");
			checkEquals(0, told.size(), "listener calls after a veto");
		} finally {
			// The real nature object is restored before deletion.
			info.getClass().getMethod("setNature", String.class, IProjectNature.class).invoke(info, NATURE, nature);
			manager.removeActiveChangedPlatformListener(listener);
			deleteProject(project);
		}
	}

	private static IProject createProject(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// Removes a project left over from an earlier run, so that create() does not fail on an
		// existing name.
		if (project.exists()) {
			project.delete(true, null);
		}
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		// Only the example nature is set, replacing any others.
		description.setNatureIds(new String[] { NATURE });
		project.setDescription(description, null);
		return project;
	}

	/** Deletes the project once its preferences are saved (a save job left behind fails on the removed node). */
	private static void deleteProject(IProject project) throws Exception {
		// waitFor's result is ignored, so the project is deleted even if the save job is still
		// running after 10000.
		waitFor(() -> Arrays.stream(Job.getJobManager().find(null))
				.noneMatch(job -> job.getName().equals("Save project preferences")), 10000);
		project.delete(true, null);
	}

	private static String description(IProject project) {
		// The description the platform tests compare, such as "Board B".
		return new ProjectPreferences(project).getProjectDescription();
	}

	/** Opens Project > Properties on the platform configuration page without blocking. */
	private static PreferenceDialog open(IProject project) throws Exception {
		return ui(() -> {
			PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(),
					project, PAGE_ID, new String[] { PAGE_ID }, null);
			dialog.setBlockOnOpen(false);
			dialog.open();
			// The check fails at once if another page was selected, before any widget is searched.
			check(dialog.getSelectedPage() instanceof PlatformConfigurationPropertiesPage,
					"the selected page is " + dialog.getSelectedPage());
			return dialog;
		});
	}

	private static Composite page(PreferenceDialog dialog) {
		return (Composite) ((PlatformConfigurationPropertiesPage) dialog.getSelectedPage()).getControl();
	}

	private static Button okButton(PreferenceDialog dialog) {
		for (Button button : find(dialog.getShell(), Button.class)) {
			// OK is matched by the id that JFace dialogs store as button data, not by its label.
			if (Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData())) {
				return button;
			}
		}
		throw new AssertionError("no OK button");
	}
}
