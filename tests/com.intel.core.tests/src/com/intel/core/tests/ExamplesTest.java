/*
 * Tests the example support from the UI down to the model. The first test opens the Examples view,
 * filters and selects an example, and walks the import wizard through to a new project. The second
 * builds ExampleCollection trees by hand to check adding, duplicate and missing ids, filtering by
 * project type and platform, merging, updating and removal. The third puts a failing and an erring
 * provider into the ExampleManager singleton's private provider list. It checks that a refresh
 * goes on past failures, reports update errors, notifies listeners and schedules the next refresh.
 * Wizard helpers come from NewProjectWizardTest and reflection and UI helpers from TestSupport.
 */
package com.intel.core.tests;

import static com.intel.core.tests.NewProjectWizardTest.NATURE;
import static com.intel.core.tests.NewProjectWizardTest.labels;
import static com.intel.core.tests.NewProjectWizardTest.page;
import static com.intel.core.tests.NewProjectWizardTest.pageTree;
import static com.intel.core.tests.NewProjectWizardTest.press;
import static com.intel.core.tests.NewProjectWizardTest.select;
import static com.intel.core.tests.TestSupport.check;
import static com.intel.core.tests.TestSupport.checkEquals;
import static com.intel.core.tests.TestSupport.field;
import static com.intel.core.tests.TestSupport.find;
import static com.intel.core.tests.TestSupport.ui;
import static com.intel.core.tests.TestSupport.waitFor;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;

import com.intel.commons.Settings;
import com.intel.core.example.AbstractExampleProvider;
import com.intel.core.example.ExampleCollection;
import com.intel.core.example.ExampleManager;
import com.intel.core.example.IEntry;
import com.intel.core.example.IExampleCollection;
import com.intel.core.example.IExampleProvider;
import com.intel.core.example.IExampleUpdateListener;
import com.intel.core.example.sample.SampleExample;
import com.intel.core.example.sample.SampleExampleProvider;
import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.platform.PlatformManager;
import com.intel.core.project.AbstractProjectTypeFactory;
import com.intel.core.project.ProjectManager;
import com.intel.core.ui.wizard.newProject.NewExampleProjectWizard;

/** The Examples view, its import wizard, and the example collections and manager under them. */
public class ExamplesTest {
	/**
	 * Platform id of Example Board A, the only platform the Memory example is limited to.
	 */
	private static final String BOARD_A = "com.intel.core.example.boardA";

	public void testExamplesViewImportsExample() throws Exception {
		// The view's descriptionComposite is read reflectively; its third ancestor is the
		// composite that also holds the tree, the search text and the Import button.
		Composite view = ui(() -> (Composite) field(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().showView("com.intel.core.ui.example.ExamplesView"), "descriptionComposite"));
		Composite parent = ui(() -> view.getParent().getParent().getParent());
		Tree tree = ui(() -> find(parent, Tree.class).get(0));
		// The examples load asynchronously, so the tree is polled for up to 15 s for any item.
		check(waitFor(() -> {
			try {
				return ui(() -> tree.getItemCount() > 0);
			} catch (Exception e) {
				return false;
			}
		}, 15000), "the Examples view shows no examples");
		ui(() -> {
			select(tree, "Getting Started", "Memory");
			checkEquals(List.of("Hello", "Memory"), labels(tree.getItems()[0].getItems()), "examples of the collection");
			// Typing a filter narrows the collection's children; the check below polls for up to 5
			// s until the filtered list holds only Memory.
			find(parent, Text.class).get(0).setText("memo");
			return null;
		});
		check(waitFor(() -> {
			try {
				return ui(() -> labels(tree.getItems()[0].getItems()).equals(List.of("Memory")));
			} catch (Exception e) {
				return false;
			}
		}, 5000), "the search box does not find Memory alone");
		Button importButton = ui(() -> {
			select(tree, "Getting Started", "Memory");
			check(find(view, StyledText.class).get(0).getText().startsWith("Prints the board's free memory."),
					"description pane");
			Button b = find(parent, Button.class).stream().filter(it -> it.getText().startsWith("Import"))
					.findFirst().get();
			check(b.isVisible() && b.isEnabled(), "Import is not offered for an example");
			return b;
		});
		// Posting the click keeps the test thread free while the modal import wizard runs.
		Display.getDefault().asyncExec(() -> importButton.notifyListeners(org.eclipse.swt.SWT.Selection, new Event()));
		WizardDialog dialog = NewProjectWizardTest.waitForWizard(NewExampleProjectWizard.class);
		try {
			ui(() -> {
				// Memory runs on Example Board A only.
				checkEquals(List.of("Example Board A"), labels(pageTree(dialog).getItems()), "platforms");
				// The wizard pages come in this order: platform, a setting typed into the first
				// text field, project type, then the project name prefilled from the example.
				select(pageTree(dialog), "Example Board A");
				press(dialog, "Next");
				find(page(dialog), Text.class).get(0).setText("10.0.0.5");
				press(dialog, "Next");
				checkEquals(List.of("Example Shell Project"), labels(pageTree(dialog).getItems()), "project types");
				press(dialog, "Next");
				Text name = find(page(dialog), Text.class).get(0);
				checkEquals("Memory", name.getText(), "name taken from the example");
				name.setText("ImportedMemory");
				press(dialog, "Finish");
				return null;
			});
		} finally {
			// Closes the wizard if a step failed and left it open; after Finish its shell is null
			// and nothing more is done.
			ui(() -> dialog.getShell() == null || dialog.close());
		}
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("ImportedMemory");
		// The project must be open, carry the project type's nature and hold the copied main.sh;
		// it is deleted only when these checks pass.
		check(project.isOpen() && project.hasNature(NATURE), "the imported project was not created with the nature");
		check(project.getFile("main.sh").exists(), "the example's main.sh was not copied");
		project.delete(true, null);
	}

	/**
	 * hello has no platform set and counts as supported on both boards, while memory is limited to
	 * board A. A collection counts as supported when it contains a supported example, so sub drops
	 * out on board B.
	 */
	public void testCollectionUpdateMergeAndSupportedExamples() throws Exception {
		IExampleProvider provider = new SampleExampleProvider();
		ExampleCollection root = new ExampleCollection(provider, "root", "Root", "");
		SampleExample hello = new SampleExample(provider, "hello", "Hello", "", null);
		ExampleCollection sub = new ExampleCollection(provider, "sub", "Sub", "");
		SampleExample memory = new SampleExample(provider, "memory", "Memory", "", Set.of(BOARD_A));
		sub.addEntry(memory);
		root.addEntry(hello);
		root.addEntry(sub);
		// An entry whose id is already present is ignored, and an entry with a null id is not
		// added, so the root keeps only hello and sub.
		root.addEntry(new SampleExample(provider, "hello", "Duplicate", "", null));
		root.addEntry(new SampleExample(provider, null, "No id", "", null));
		checkEquals(List.of(hello, sub), List.of(root.getExamples()), "entries after add");
		checkEquals("Hello", hello.getName(), "a duplicate id replaced the entry");

		AbstractProjectTypeFactory factory = ProjectManager.getInstance().getProjectTypeFactory(NATURE);
		PlatformManager platforms = PlatformManager.getInstance();
		PlatformConfiguration boardA = new PlatformConfiguration(platforms.getPlatformById(BOARD_A), Map.of());
		PlatformConfiguration boardB = new PlatformConfiguration(
				platforms.getPlatformById("com.intel.core.example.boardB"), Map.of());
		checkEquals(List.of(hello, sub), List.of(root.getSupportedExamples(factory, boardA)), "supported on A");
		checkEquals(List.of(hello), List.of(root.getSupportedExamples(factory, boardB)), "supported on B");
		check(!sub.containsSupportedExamples(factory, boardB), "Memory counted as supported on B");
		// Without a platform configuration nothing is supported, not even hello.
		checkEquals(0, root.getSupportedExamples(factory, null).length, "factory without configuration");

		ExampleCollection newer = new ExampleCollection(provider, "root", "Root", "");
		newer.addEntry(new SampleExample(provider, "hello", "Hello 2", "", null));
		SampleExample extra = new SampleExample(provider, "extra", "Extra", "", null);
		newer.addEntry(extra);
		// merge updates an existing entry with the same id in place and adds new ones; the new
		// entry extra then comes before the existing ones.
		root.merge(newer);
		checkEquals(List.of(extra, hello, sub), List.of(root.getExamples()), "entries after merge");
		checkEquals("Hello 2", hello.getName(), "merge did not update the existing example in place");
		ExampleCollection nested = new ExampleCollection(provider, "root", "Root", "");
		ExampleCollection newerSub = new ExampleCollection(provider, "sub", "Sub", "");
		SampleExample led = new SampleExample(provider, "led", "Led", "", null);
		newerSub.addEntry(led);
		nested.addEntry(newerSub);
		// A sub-collection with the same id is merged into the existing sub instead of replacing
		// it: led is added ahead of memory, which is kept.
		root.merge(nested);
		checkEquals(List.of(led, memory), List.of(sub.getExamples()), "a merged sub-collection");
		// Unlike merge, update drops entries missing from the given collection: sub goes, while
		// extra and hello stay.
		check(root.update((IEntry) newer), "update refused a collection");
		checkEquals(List.of(extra, hello), List.of(root.getExamples()), "entries after update");
		// Removal matches by id, so an entry with id extra but another name removes extra.
		root.removeEntry(new SampleExample(provider, "extra", "Other", "", null));
		checkEquals(List.of(hello), List.of(root.getExamples()), "entries after remove");
	}

	/**
	 * failing throws from refresh, and erring adds two update errors on its first collection build
	 * only. once removes itself while being notified, and listener counts notifications. Both
	 * providers are removed from the manager again in finally.
	 */
	public void testManagerRefreshSurvivesFailingProviderAndReschedules() throws Exception {
		ExampleManager manager = ExampleManager.getInstance();
		@SuppressWarnings("unchecked")
		List<IExampleProvider> providers = (List<IExampleProvider>) field(manager, "providers");
		AtomicInteger refreshed = new AtomicInteger();
		AtomicInteger notified = new AtomicInteger();
		IExampleProvider failing = new SampleExampleProvider() {
			@Override
			public void refresh() {
				throw new IllegalStateException("provider down");
			}
		};
		AbstractExampleProvider erring = new SampleExampleProvider() {
			@Override
			protected IExampleCollection createExamplesCollection() {
				if (refreshed.incrementAndGet() == 1) {
					addUpdateError("first");
					addUpdateError("second");
				}
				return super.createExamplesCollection();
			}
		};
		IExampleUpdateListener listener = notified::incrementAndGet;
		// a listener that removes itself when told, before the other one
		IExampleUpdateListener once = new IExampleUpdateListener() {
			@Override
			public void exampleListUpdated() {
				manager.removeUpdateListener(this);
			}
		};
		// Index 0 and 1 make the failing provider run before erring, so a refreshed erring proves
		// the refresh went on after the exception.
		providers.add(0, failing);
		providers.add(1, erring);
		manager.addUpdateListener(once);
		manager.addUpdateListener(listener);
		try {
			manager.refresh();
			checkEquals(1, refreshed.get(), "the provider after the failing one was not refreshed");
			checkEquals(1, notified.get(), "listeners told");
			check(erring.hasUpdateFailed(), "update errors not reported");
			checkEquals("first\nsecond", erring.getUpdateError(), "update error");
			checkEquals(2, manager.getExamples().length, "one root per provider with examples");

			// SCHEDULE_DELAY is read reflectively and must equal the CORE_EXAMPLE_UPDATE_DELAY
			// setting, whose default is 60000 ms.
			long delay = (Long) field(ExampleManager.class, "SCHEDULE_DELAY");
			checkEquals(Settings.getInstance().getLong("CORE_EXAMPLE_UPDATE_DELAY", 60000), delay, "delay setting");
			long before = System.currentTimeMillis();
			manager.refresh();
			check(!erring.hasUpdateFailed(), "an old update error survived a clean refresh");
			// The timer task's scheduled time minus the time taken before the refresh must fall
			// within 2 s after the delay; with 60000 ms, a due time of 60000 to 61999 passes.
			long due = ((TimerTask) field(manager, "updateTimerTask")).scheduledExecutionTime() - before;
			check(due >= delay && due < delay + 2000, "next refresh due in " + due + " ms, not " + delay);
			// The test waits for the scheduled refresh to notify the listener only when the delay
			// is at most 10 s, which keeps its run time bounded.
			if (delay <= 10000) {
				int count = notified.get();
				check(waitFor(() -> notified.get() > count, delay + 5000), "the scheduled refresh did not run");
			}
		} finally {
			manager.removeUpdateListener(listener);
			providers.removeAll(Arrays.asList(failing, erring));
		}
	}
}
