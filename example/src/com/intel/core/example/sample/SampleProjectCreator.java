package com.intel.core.example.sample;

import com.intel.core.example.IExample;
import com.intel.core.project.AbstractProjectCreator;
import com.intel.core.project.ProjectRenameHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Makes an example project: the chosen example's files, or an empty main script without one.
 */
public class SampleProjectCreator extends AbstractProjectCreator {

	@Override
	public IProject createNewProject(IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, "Creating project " + getName(), 4);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(getName());
		try {
			project.create(progress.split(1));
			project.open(progress.split(1));
			IExample example = getExample();
			if (example instanceof SampleExample) {
				copyExample((SampleExample) example, project, progress.split(1));
			} else {
				String script = "#!/bin/sh\nPROJECT=\"" + getName() + "\"\n"; //$NON-NLS-1$ //$NON-NLS-2$
				project.getFile(SampleProjectType.MAIN_FILE).create(
						new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)), true, progress.split(1));
			}
			if (!setNatureId(project, SampleProjectTypeFactory.PROJECT_TYPE_ID)) {
				setErrorMessage("Could not give the project " + getName() + " its project type.");
				return null;
			}
			progress.worked(1);
			return project;
		} catch (Exception e) {
			logger.error("Could not create the project {}: {}", getName(), e.getMessage());
			setErrorMessage("Could not create the project " + getName() + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Copies the example's files into the project and writes the project's name into its scripts.
	 */
	private void copyExample(SampleExample example, IProject project, IProgressMonitor monitor) throws Exception {
		File[] files = example.getFolder().listFiles(File::isFile);
		if (files == null) {
			throw new IllegalStateException("The files of the example " + example.getName() + " are missing.");
		}
		SubMonitor progress = SubMonitor.convert(monitor, files.length);
		for (File file : files) {
			IFile target = project.getFile(file.getName());
			try (InputStream content = new FileInputStream(file)) {
				target.create(content, true, progress.split(1));
			}
			if ("sh".equals(target.getFileExtension())) { //$NON-NLS-1$
				ProjectRenameHelper.renameFile(target, example.getId(), getName(), SampleProjectType.projectNameLine(), null);
				target.refreshLocal(IResource.DEPTH_ZERO, null);
			}
		}
	}
}
