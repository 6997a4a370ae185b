/*
 * Lets a Swing file chooser show every directory, so users can navigate, but only regular files
 * whose path ends in an xml extension, in any letter case.
 */
package com.lanvonia.common;

public class XMLFileFilter extends javax.swing.filechooser.FileFilter {
	@Override
	public boolean accept(java.io.File myFile) {
		if (myFile != null) {
			if (myFile.isDirectory())
				return true;
		}
		boolean accept = myFile != null && myFile.isFile();
		if (accept) {
			String suffix = getSuffix(myFile);
			if (suffix != null)
				accept = suffix.equalsIgnoreCase("xml");
			else
				accept = false;
		}
		return accept;
	}

	@Override
	public String getDescription() {
		return "XML Files (*.xml)";
	}

	public String getSuffix(java.io.File myFile) {
		String path = myFile.getPath();
		String suffix = null;

		int dotIndex = path.lastIndexOf('.');

		// A path ending in a dot, such as "notes.", or starting with its only dot, such as ".xml",
		// gives null.
		if ((dotIndex > 0) && (dotIndex < path.length() - 1)) {
			suffix = path.substring(dotIndex + 1).toLowerCase();
		}
		return suffix;
	}
}
