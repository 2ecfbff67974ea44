package com.intel.core.launch;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunch;

/**
 * The ISubLaunchListener interface defines an object which can be informed on
 * IOT launch events. These methods will be call through the LaunchListener
 * class and only for projects having the nature the listener was registered
 * for.</br> The target of such an object knowing
 * the debug framework of the target device should register an initialize the
 * debug adapter according to the platform and build configuration selected for
 * the given project (for C/Cpp application). The method {
 * {@link #subLaunchAdded(ILaunch, IProject)} called when the new
 * {@code ILaunch} object was successfully populated by the main IOT launch
 * framework.</br> The method {
 * {@link #subLaunchChanged(ILaunch, IProject)} called when the debug
 * framework should be re-initialized. Call typical when the launch was edited
 * in the edit configuration dialog.</br> The method
 * {{@link #subLaunchRemoved(ILaunch, IProject)} called when a
 * {@code ILaunch} object was terminated and removed. The debug framework may
 * clean-up additional objects on remote target side.</br>
 *
 */
public interface ISubLaunchListener {

	/**
	 * Informs the object that a new ILaunch object was added for
	 * {@code project}.
	 *
	 * @param launch
	 *            - The new launch.
	 * @param project
	 *            - The project of the given launch.
	 */
	public void subLaunchAdded(ILaunch launch, IProject project);

	/**
	 * Informs the object that a previous added ILaunch object for
	 * {@code project} has changed.
	 *
	 * @param launch
	 *            - The changed launch.
	 * @param project
	 *            - The project of the given launch.
	 */
	public void subLaunchChanged(ILaunch launch, IProject project);

	/**
	 * Informs the object that a previous added ILaunch object for
	 * {@code project} was removed. The launch is terminated.
	 *
	 * @param launch
	 *            - The removed launch.
	 * @param project
	 *            - The project of the given launch.
	 */
	public void subLaunchRemoved(ILaunch launch, IProject project);
}
