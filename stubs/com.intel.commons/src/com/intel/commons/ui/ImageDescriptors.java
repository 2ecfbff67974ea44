// Part of the stand-in for the maker's common library com.intel.commons, which no registry serves; written from its callers.
package com.intel.commons.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Image descriptors of the workbench's shared images; never null.
 */
public final class ImageDescriptors {

	private ImageDescriptors() {
	}

	public static ImageDescriptor getCopyImage() {
		return getSharedImage(ISharedImages.IMG_TOOL_COPY);
	}

	public static ImageDescriptor getNewConnectionImage() {
		return getSharedImage(ISharedImages.IMG_TOOL_NEW_WIZARD);
	}

	public static ImageDescriptor getDeleteImage() {
		return getSharedImage(ISharedImages.IMG_TOOL_DELETE);
	}

	public static ImageDescriptor getFileImage() {
		return getSharedImage(ISharedImages.IMG_OBJ_FILE);
	}

	private static ImageDescriptor getSharedImage(String name) {
		ImageDescriptor descriptor = PlatformUI.isWorkbenchRunning()
				? PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(name) : null;
		return (descriptor != null) ? descriptor : ImageDescriptor.getMissingImageDescriptor();
	}
}
