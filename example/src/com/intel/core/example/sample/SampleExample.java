package com.intel.core.example.sample;

import com.intel.core.example.AbstractExample;
import com.intel.core.example.IEntry;
import com.intel.core.example.IExampleProvider;
import com.intel.core.platform.IPlatform;

import java.io.File;
import java.util.Set;

/**
 * An example whose files are in this bundle's examples/&lt;id&gt;/ folder.
 */
public class SampleExample extends AbstractExample {

	private final IExampleProvider provider;
	private final String id;
	private String name;
	private String description;
	/** Ids of the platforms the example runs on; null for all. */
	private Set<String> platformIds;

	public SampleExample(IExampleProvider provider, String id, String name, String description, Set<String> platformIds) {
		this.provider = provider;
		this.id = id;
		this.name = name;
		this.description = description;
		this.platformIds = platformIds;
	}

	/**
	 * @return the folder of the example's files
	 */
	public File getFolder() {
		return Activator.getBundleFolder("examples/" + id + "/"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public IExampleProvider getExampleProvider() {
		return provider;
	}

	@Override
	public boolean supportsPlatform(IPlatform platform) {
		return (platform != null) && ((platformIds == null) || platformIds.contains(platform.getId()));
	}

	/**
	 * The Examples view's search box matches the ';'-separated pieces of this text.
	 */
	@Override
	public String toString() {
		return name + ";" + description; //$NON-NLS-1$
	}

	@Override
	public boolean update(IEntry other) {
		if (!(other instanceof SampleExample)) {
			return false;
		}
		SampleExample example = (SampleExample) other;
		name = example.name;
		description = example.description;
		platformIds = example.platformIds;
		return true;
	}
}
