package com.intel.core.example.sample;

import com.intel.core.example.AbstractExampleProvider;
import com.intel.core.example.ExampleCollection;
import com.intel.core.example.IExampleCollection;

import java.util.Set;

/**
 * Provides one collection with the two shell examples of this bundle.
 */
public class SampleExampleProvider extends AbstractExampleProvider {

	public static final String BOARD_A = "com.intel.core.example.boardA"; //$NON-NLS-1$

	@Override
	public String getName() {
		return "Example Shell Scripts";
	}

	@Override
	public String getDescription() {
		return "Small shell scripts that run on the example boards.";
	}

	@Override
	public int getAutoExpandLevel() {
		return 2;
	}

	@Override
	protected IExampleCollection createEmptyExampleCollection() {
		return new ExampleCollection(this, "com.intel.core.example.root", "Example Shell Scripts", ""); //$NON-NLS-1$
	}

	@Override
	protected IExampleCollection createExamplesCollection() {
		ExampleCollection root = (ExampleCollection) createEmptyExampleCollection();
		ExampleCollection scripts = new ExampleCollection(this, "com.intel.core.example.scripts", "Getting Started", //$NON-NLS-1$
				"First scripts to run on a board.");
		scripts.addEntry(new SampleExample(this, "hello", "Hello", //$NON-NLS-1$
				"Prints a greeting from the board. Runs on every example board.", null));
		scripts.addEntry(new SampleExample(this, "memory", "Memory", //$NON-NLS-1$
				"Prints the board's free memory. Runs on Example Board A only.", Set.of(BOARD_A)));
		root.addEntry(scripts);
		return root;
	}
}
