/*
 * Maps each DataRow to table columns for a message view: an optional blank counter column, then
 * offset, decoded key, decoded value and timestamp. Key and value text comes from the decoders
 * held by the DecoderProvider. The timestamp uses the inherited format, with milliseconds if the
 * user setting was on when this format was built.
 */
package com.lanvonia.ui;

import ca.odell.glazedlists.gui.TableFormat;

import com.lanvonia.common.DataRow;
import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.UserSettings;

public class KeyDataTableFormat extends BaseDataRowFormat implements TableFormat<DataRow> {
  static final int COUNTER_COL = 0;
  static final int OFFSET_COL = 1;
  static final int KEY_COL = 2;
  static final int VALUE_COL = 3;
  static final int TIMESTAMP_COL = 4;

  private boolean showCounter;
  private DecoderProvider decoderProvider;
  private boolean showMs;

  public KeyDataTableFormat(boolean showCounter, DecoderProvider decoderProvider) {
    this.showCounter = showCounter;
    this.decoderProvider = decoderProvider;

    // Read once, so changing the setting later does not affect formats that already exist.
    showMs = Environment.getEnv().getUserSettings().getBooleanSetting(UserSettings.KEY_MSG_SHOW_TIMESTAMP_MS);
  }

  public int getColumnCount() {
    return showCounter ? 5 : 4;
  }

  public Object getColumnValue(DataRow temp, int column) {
    // Hiding the counter shifts view indexes up by one onto the constants. For example, with
    // showCounter false there are 4 columns, column 0 is OFFSET_COL and column 3 is TIMESTAMP_COL.
    if (!showCounter)
      column++;
    switch (column) {
    case COUNTER_COL: // counter
      return "    ";
    case OFFSET_COL: // offset
      return temp.getOffset();
    case KEY_COL: // key
      // Decoding runs on every call, passing the row's partition, offset and headers along with
      // the key content.
      return decoderProvider.getKeyDecoder().decode(temp.getPartition(), temp.getOffset(), temp.getKey().getMessage(),
          temp.getHeadersMap());
    case VALUE_COL: // message
      return decoderProvider.getMessageDecoder().decode(temp.getPartition(), temp.getOffset(), temp.getMessage()
          .getMessage(), temp.getHeadersMap());
    case TIMESTAMP_COL:
      return format(temp.getTimestampAsDate(), showMs);
    default:
      return "";
    }
  }

  public String getColumnName(int column) {
    if (!showCounter)
      column++;
    switch (column) {
    case COUNTER_COL:
      return "";
    case OFFSET_COL:
      return I18NHelper.getUIString("commonui_offset");
    case KEY_COL:
      return I18NHelper.getUIString("commonui_key");
    case VALUE_COL:
      return I18NHelper.getUIString("commonui_value");
    case TIMESTAMP_COL:
      return I18NHelper.getUIString("commonui_timestamp");
    default:
      return "";
    }
  }
}
