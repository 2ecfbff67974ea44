/*
 * Supplies a tree contributor that lists the connections from the connection manager as children
 * and draws each one with a styled label provider. getTreeLabelProvider turns on tooltips for the
 * viewer and builds that provider, which loads three icons and derives two fonts from the tree's
 * font. For each cell, update chooses the text and font from the connection's selection and
 * support status, and the icon from its connection state. The provider owns these images and fonts
 * and frees them in dispose.
 */
package com.intel.core.ui.connection;

import com.intel.commons.ui.tree.ITreeContentContributor;
import com.intel.core.Activator;
import com.intel.core.connection.Connection;
import com.intel.core.connection.ConnectionManager;
import com.intel.core.connection.ConnectionSelectionManager;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.rse.core.subsystems.CommunicationsEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;

/**
 * Provides a content contributor that returns all the connections in the 
 * {@link com.intel.core.connection.ConnectionManager} as children and style/decorate the selected connection. 
 */
public class ConnectionSelectionContentContributor implements ITreeContentContributor {

	/**
	 * Provides a LabelProvider for the connection names. Selected connections are marked and unsupported 
	 * connections are marked and shown in italics. 
	 */
	private class ConnectionSelectionLabelProvider extends StyledCellLabelProvider {
		/**
		 * Contains icons
		 */
		private Image connectImage = null;
		private Image connectingImage = null;
		private Image disconnectImage = null;
		
		/**
		 * Contains fonts
		 */
		private Font fontNormal = null;
		private Font fontNotSupported = null;
		
		/**
		 * Constructor
		 */
		public ConnectionSelectionLabelProvider(TreeViewer viewer) {
			super();
			// Load images
			this.connectImage = Activator.createImage("icons/connect_co.gif");
			this.connectingImage = Activator.createImage("icons/connecting_co.gif");
			this.disconnectImage = Activator.createImage("icons/disconnect_co.gif");
			
			// Create fonts
			Tree tree = viewer.getTree();
			// Only the first FontData entry is read, and its name and height are reused, so the
			// two fonts match the tree's face and size and differ only in style.
			FontData fontData = tree.getFont().getFontData()[0];
			this.fontNormal = new Font(tree.getDisplay(), fontData.getName(), fontData.getHeight(), SWT.NORMAL);
			this.fontNotSupported  = new Font(tree.getDisplay(), fontData.getName(), fontData.getHeight(), SWT.ITALIC);
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void update(ViewerCell cell) {
			// Update text
			super.update(cell);
			
			// Check element type
			if (!(cell.getElement() instanceof Connection)) {
				// Elements that are not connections keep whatever super.update set, with no font,
				// text or icon changes.
				return;
			}
			Connection connection = (Connection) cell.getElement();
			// Selection is checked before support, so a selected but unsupported connection still
			// shows in the normal font with only the selected marker.
			if (ConnectionSelectionManager.getInstance().isSelectedConnection(connection)){
				cell.setFont(this.fontNormal);
				// String.valueOf turns a null name into "null" instead of throwing; a connection
				// named "board1" shows as "board1 [selected]".
				cell.setText(new StringBuilder(String.valueOf(connection.getName())).append(" [selected]").toString());
			} else if (ConnectionManager.getInstance().isSupportedConnection(connection)) {
				cell.setFont(this.fontNormal);
				cell.setText(connection.getName());
			} else {
				cell.setFont(this.fontNotSupported);
				cell.setText(new StringBuilder(String.valueOf(connection.getName())).append(" [not supported]").toString());
			}
			// Update image
			switch (connection.getConnectionState()) {
			case CommunicationsEvent.BEFORE_CONNECT:
				cell.setImage(this.connectingImage);
				break;
			case CommunicationsEvent.AFTER_CONNECT:
				cell.setImage(this.connectImage);
				break;
			case CommunicationsEvent.AFTER_DISCONNECT:
				cell.setImage(this.disconnectImage);
				break;
			// Any state other than BEFORE_CONNECT or AFTER_CONNECT shows the disconnect image.
			default:		
				cell.setImage(this.disconnectImage);
				break;
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String getToolTipText(Object element) {
			// Returning null for other element types gives them no tooltip.
			if (!(element instanceof Connection)) {
				return null;
			}
			Connection connection = (Connection) element;
			return connection.getToolTipText();
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void dispose() {
			// SWT images and fonts hold native resources that are not garbage-collected, so the
			// provider must free all five itself before its superclass cleanup.
			this.connectImage.dispose();
			this.connectingImage.dispose();
			this.disconnectImage.dispose();
			this.fontNormal.dispose();
			this.fontNotSupported.dispose();
			super.dispose();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean hasTreeChildren() {
		// Returns true without asking the manager, so it stays true even when there are no
		// connections.
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Object[] getTreeChildren() {
		// Builds a new array on each call; an empty manager yields an empty array.
		return ConnectionManager.getInstance().getConnections().toArray(new Connection[0]);
	}

	/**
	 * {@inheritDoc}
	 */
	public CellLabelProvider getTreeLabelProvider(final TreeViewer viewer) {
		// Add support to display tooltips
		ColumnViewerToolTipSupport.enableFor(viewer);
		// Each call creates a new provider with its own images and fonts, so each provider has to
		// be disposed separately.
		return new ConnectionSelectionLabelProvider(viewer);
	}
	
}
