package com.lanvonia.ui.common;

import ca.odell.glazedlists.gui.TableFormat;

/**
 * The columns a SoloTable shows for its objects.
 */
public interface SoloTableFormat<T> extends TableFormat<T> {
}
