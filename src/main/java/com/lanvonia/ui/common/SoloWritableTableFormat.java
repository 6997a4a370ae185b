package com.lanvonia.ui.common;

import ca.odell.glazedlists.gui.WritableTableFormat;

/**
 * A SoloTableFormat whose cells can be edited.
 */
public interface SoloWritableTableFormat<T> extends SoloTableFormat<T>, WritableTableFormat<T> {
}
