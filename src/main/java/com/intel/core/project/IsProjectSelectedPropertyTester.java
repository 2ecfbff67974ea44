/*
 * Answers every property test from the project currently held by the selection manager, not from
 * the receiver.
 */
package com.intel.core.project;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;

/**
 * Checks if an accessible Eclipse project is currently selected.
 */
public class IsProjectSelectedPropertyTester extends PropertyTester {
	@Override
	public boolean test(
			Object receiver,
			String property,
			Object[] args,
			Object expectedValue) {
		IProject project =
				ProjectSelectionManager.getInstance().getSelectedProject();
		// Arguments and expected value are ignored; an inaccessible project counts as no project
		// selected.
		if ((project != null) && (project.isAccessible())) {
			return true;
		} else {
			return false;
		}
	}
}
