package com.intel.core.platform.xml;

import com.intel.commons.XMLHelperElement;
import com.intel.core.platform.IPlatform;
import com.intel.core.ui.platform.AbstractPlatform;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Base class for platforms that are loaded from a xml file.
 */
public abstract class AbstractXMLPlatform extends AbstractPlatform {
	// The platform id.
	private static final String XML_PLATFORM_ID_ATTRIBUTE = "id";
	// The platform name.
	private static final String XML_PLATFORM_NAME_ATTRIBUTE = "name";
	// The platform description.
	private static final String XML_PLATFORM_DESCRIPTION_ATTRIBUTE = "description";
	// The platform short name.
	private static final String XML_PLATFORM_SHORT_NAME_ATTRIBUTE = "shortName";
	// The platform priority.
	private static final String XML_PLATFORM_PRIORITY_ATTRIBUTE = "priority";

	// The name of the platform.
	private String name = null;
	// The id of the platform.
	private String id = null;
	// The description of the platform.
	private String description = null;
	// The short name of the platform.
	private String shortName = null;
	// The platform xml file.
	protected XMLHelperElement helperElement = null;
	// Reference to the logger.
	protected Logger logger = LogManager.getLogger("com.intel.core");
	// The priority of the platform, used for sorting.
	private int priority = 0;

	/**
	 * Stores the helper so subclasses can read further attributes. isValid rejects the platform if
	 * name, id or description come back null; shortName and priority are optional.
	 */
	protected void parse(
			Element platformElement) {
		this.helperElement =
				new XMLHelperElement(platformElement);

		this.name =
				this.helperElement.getAttribute(
						AbstractXMLPlatform.XML_PLATFORM_NAME_ATTRIBUTE,
						true);

		this.shortName =
				this.helperElement.getAttribute(
						AbstractXMLPlatform.XML_PLATFORM_SHORT_NAME_ATTRIBUTE,
						true);

		this.id =
				this.helperElement.getAttribute(
						AbstractXMLPlatform.XML_PLATFORM_ID_ATTRIBUTE,
						true);

		this.description =
				this.helperElement.getAttribute(
						AbstractXMLPlatform.XML_PLATFORM_DESCRIPTION_ATTRIBUTE,
						true);

		String stringPriority =
				this.helperElement.getAttribute(
						AbstractXMLPlatform.XML_PLATFORM_PRIORITY_ATTRIBUTE,
						true);
		// A missing priority keeps the default 0. A value that does not parse, e.g. "high", is
		// logged and also leaves 0, so loading the platform still succeeds.
		if (stringPriority != null) {
			try {
				this.priority =
						Integer.parseInt(stringPriority);
			} catch (Exception exception) {
				this.logger.error(
						"Could not parse the platform priority number:\n{}.",
						exception.getMessage());
			}
		}
	}

	/**
	 * Higher priority sorts first: this=5 vs other=2 returns -1. Equal priorities, or a platform
	 * that is not an AbstractXMLPlatform, fall back to the base ordering.
	 */
	@Override
	public int compareTo(
			IPlatform compare) {
		if (compare instanceof AbstractXMLPlatform) {
			AbstractXMLPlatform anotherPlatform =
					(AbstractXMLPlatform) compare;

			int priority =
					anotherPlatform.getPriority();
			if (this.priority < priority) {
				return 1;
			} else if (this.priority > priority) {
				return -1;
			}
		}
		return super.compareTo(compare);
	}

	@Override
	public boolean isValid() {
		if ((this.name == null) || (this.id == null) || (this.description == null)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * The priority of the platform. This is used to sort the platforms.
	 *
	 * @return The priority of the platform.
	 */
	public int getPriority() {
		return this.priority;
	}

	@Override
	public String getShortName() {
		return this.shortName;
	}

	@Override
	public String getDescription() {
		return this.description;
	}
}
