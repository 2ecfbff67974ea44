// Part of the stand-in for the maker's common library com.intel.commons, which no registry serves; written from its callers.
package com.intel.commons;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * A scheduling rule that serialises the jobs locking the same object: two rules conflict when their
 * lock objects are equal. A rule with a null lock conflicts only with itself.
 */
public class LockObjectJobRule implements ISchedulingRule {
	private final Object lock;

	public LockObjectJobRule(Object lock) {
		this.lock = lock;
	}

	@Override
	public boolean contains(ISchedulingRule rule) {
		return rule == this;
	}

	@Override
	public boolean isConflicting(ISchedulingRule rule) {
		if (rule == this) {
			return true;
		}
		return (rule instanceof LockObjectJobRule) && (lock != null) && lock.equals(((LockObjectJobRule) rule).lock);
	}
}
