/*
 * Gives platforms a default ordering by name and a short name equal to the full name.
 */
package com.intel.core.ui.platform;

import com.intel.core.platform.IPlatform;

public abstract class AbstractPlatform implements IPlatform {

	@Override
	public int compareTo(final IPlatform o) {
		return getName().compareTo(o.getName());
	}

	@Override
	public String getShortName() {
		return getName();
	}

}
