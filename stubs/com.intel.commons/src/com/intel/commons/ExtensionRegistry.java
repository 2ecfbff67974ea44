// Part of the stand-in for the maker's common library com.intel.commons, which no registry serves; written from its callers.
package com.intel.commons;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Creates the objects contributed to an extension point.
 */
public final class ExtensionRegistry {
	private static final Logger logger = LogManager.getLogger("com.intel.commons");

	private ExtensionRegistry() {
	}

	/**
	 * Creates the "class" of every configuration element of every extension of the extension point.
	 * Failures are logged and left out; the result is never null.
	 */
	public static Set<Object> getExtensionsOf(String extensionPointId) {
		Set<Object> objects = new LinkedHashSet<Object>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = (registry == null) ? null : registry.getExtensionPoint(extensionPointId);
		if (point == null) {
			logger.warn("Extension point {} not found.", extensionPointId);
			return objects;
		}
		for (IExtension extension : point.getExtensions()) {
			for (IConfigurationElement element : extension.getConfigurationElements()) {
				try {
					objects.add(element.createExecutableExtension("class"));
				} catch (Exception e) {
					logger.error("Could not create the class of {} in {} ({}):\n{}", element.getName(),
							extension.getContributor().getName(), extensionPointId, e.getMessage());
				}
			}
		}
		return objects;
	}
}
