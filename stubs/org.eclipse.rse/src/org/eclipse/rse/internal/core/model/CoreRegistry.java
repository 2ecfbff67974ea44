// Part of the stand-in for the Eclipse Remote System Explorer API, which no registry serves, written from its callers.
package org.eclipse.rse.internal.core.model;

import org.eclipse.rse.core.IRSECoreRegistry;
import org.eclipse.rse.core.IRSESystemType;

/** The system types: only SSH. */
public class CoreRegistry implements IRSECoreRegistry {

	public static final IRSESystemType SSH = new SystemType(IRSESystemType.SYSTEMTYPE_SSH_ONLY_ID, "SSH Only"); //$NON-NLS-1$

	private final IRSESystemType[] types = { SSH };

	@Override
	public IRSESystemType getSystemTypeById(String id) {
		for (IRSESystemType type : types) {
			if (type.getId().equals(id)) {
				return type;
			}
		}
		return null;
	}

	@Override
	public IRSESystemType[] getSystemTypes() {
		return types.clone();
	}

	private static final class SystemType implements IRSESystemType {
		private final String id;
		private final String label;

		SystemType(String id, String label) {
			this.id = id;
			this.label = label;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getLabel() {
			return label;
		}

		@Override
		public String toString() {
			return label;
		}
	}
}
