/*
 * File-chooser filter that lists directories, so the user can still browse, and plain files whose
 * path ends in the extension ktl in any letter case.
 */
package com.lanvonia.ui.common;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class LicenseFileFilter extends FileFilter {

	public LicenseFileFilter() {
	}

	@Override
	public boolean accept(File myFile) {
		if (myFile != null && myFile.isDirectory())
			return true;

		boolean _valid = myFile.isFile();
		if (_valid) {
			String extension = getSuffix(myFile);
			if (extension != null) {
				_valid = extension.equalsIgnoreCase("ktl");
			} else {
				_valid = false;
			}
		}

		return _valid;
	}

	@Override
	public String getDescription() {
		return "Offset Explorer License Files (*.ktl)";
	}

	/**
	 * Takes the lower-cased text after the last dot in the whole path and returns null when that
	 * dot is first or last, so a path of ".ktl" or "name." gives null while "a.KTL" gives "ktl".
	 */
	public String getSuffix(File f) {
		String ext = null;
		String s = f.getPath();
		int i = s.lastIndexOf('.');

		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}

}
