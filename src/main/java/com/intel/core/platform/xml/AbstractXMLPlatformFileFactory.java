package com.intel.core.platform.xml;

import com.intel.commons.XMLFileParserUtils;
import com.intel.core.platform.AbstractPlatformFactory;
import com.intel.core.platform.IPlatform;

import java.io.File;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Defines a factory that loads all the platforms of the same type,
 * e.g. all platforms saved in the same folder.
 */
public abstract class AbstractXMLPlatformFileFactory extends AbstractPlatformFactory {
	// Reference to the logger.
	private Logger logger = LogManager.getLogger("com.intel.core");

	// All platforms that were read.
	protected HashMap<String, IPlatform> platforms = null;

	/**
	 * Constructor that performs the platform reading.
	 */
	public AbstractXMLPlatformFileFactory() {
		// This runs inside the superclass constructor, so subclass fields are not yet initialised
		// when getPlatformDirectories and createPlatform are called.
		this.platforms =
				new HashMap<String, IPlatform>();

		File[] directories =
				getPlatformDirectories();
		this.readPlatforms(directories);
	}

	/**
	 * Gets the list of directories from which the platforms xml files should be read.
	 *
	 * @return The list of directories.
	 */
	protected abstract File[] getPlatformDirectories();

	@Override
	public IPlatform[] getPlatforms() {
		// HashMap order is unspecified, so callers that need a stable order must sort the result.
		return this.platforms.values().toArray(new IPlatform[0]);
	}

	/**
	 * Read the platforms from the xml files available in all the specified directories.
	 *
	 * @param directories All the directories that contain platform xml files.
	 */
	private void readPlatforms(
			File[] directories) {
		// A null array is logged and leaves the map empty.
		if (directories == null) {
			this.logger.error(
					"Platform directory {} is not valid.",
					directories);
		} else {
			// A bad entry is logged and skipped; the remaining directories are still read.
			for (File directory : directories) {
				if ((directory == null) || (!directory.exists()) ||
						(!directory.isDirectory())) {
					this.logger.error(
							"Platform directory {} is not valid.",
							directory);
					continue;
				}

				XMLFileParserUtils.read(
						directory,
						"platform",
						true,
						new XMLFileParserUtils.IParseXMLFileListener() {
							@Override
							public boolean parse(
									Element root) {
								IPlatform platform =
										createPlatform(root);

								// Platforms are keyed by id, so a later file with the same id
								// replaces the earlier one. Null or invalid platforms are not
								// stored and report false to the parser.
								if ((platform != null) && (platform.isValid())) {
									AbstractXMLPlatformFileFactory.this.platforms.put(platform.getId(),
											platform);

									return true;
								} else {
									return false;
								}
							}
						});
			}
		}
	}

	/**
	 * Creates a platform from an xml file
	 *
	 * @param root The "platform" element of the xml file.
	 *
	 * @return The created platform or null if an error occurred.
	 */
	protected abstract IPlatform createPlatform(
			Element root);
}
