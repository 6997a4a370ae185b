/*
 * Holds one keyed setting with a committed value and a pending value, plus flags for dynamic and
 * persisted and an integer data type code. setNewValue stages a value, and for dynamic settings it
 * commits it at once, so changed() stays false. reset() drops the staged value.
 */
package com.lanvonia.common;

public class Setting {

  public static final int DATATYPE_INT = 1;
  public static final int DATATYPE_LONG = 2;
  public static final int DATATYPE_DOUBLE = 3;
  public static final int DATATYPE_STRING = 4;
  public static final int DATATYPE_BOOLEAN = 5;
  public static final int DATATYPE_COLOR = 6;

  public static final String SETTING_TAG = "setting";
  public static final String NAME_TAG = "name";
  public static final String VALUE_TAG = "value";
  public static final String DYNAMIC_TAG = "dynamic";
  public static final String DATA_TYPE_TAG = "data_type";

  protected String key;
  protected Object value;
  protected Object newValue;
  protected boolean dynamic;
  protected boolean persisted;
  protected int dataType;

  public Setting(final String key, final Object value, final boolean fDynamic, final int dataType,
      final boolean fPersisted) {
    this.key = key;
    this.value = value;
    // The pending value starts equal to the committed one, so a new setting reports no change.
    newValue = value;
    dynamic = fDynamic;
    this.dataType = dataType;
    persisted = fPersisted;
  }

  public void reset() {
    newValue = value;
  }

  public boolean changed() {
    // Throws NullPointerException if value is null; uses equals, so distinct but equal objects
    // count as unchanged.
    return !value.equals(newValue);
  }

  public boolean isPersisted() {
    return persisted;
  }

  public int getDataType() {
    return dataType;
  }

  public boolean isDynamic() {
    return dynamic;
  }

  public String getKey() {
    return key;
  }

  public Object getValue() {
    return value;
  }

  public void setNewValue(final Object value) {
    newValue = value;
    if (dynamic) {
      this.value = value;
    }
  }

  public Object getNewValue() {
    return newValue;
  }
}
