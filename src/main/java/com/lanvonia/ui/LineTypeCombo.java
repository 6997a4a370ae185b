/*
 * Offers the four multi-message line layouts in a fixed order and returns the chosen one typed as
 * MultiMessageLineType.
 */
package com.lanvonia.ui;

import com.lanvonia.enums.MultiMessageLineType;
import com.lanvonia.ui.common.SoloComboBox;

class LineTypeCombo extends SoloComboBox<MultiMessageLineType> {
  LineTypeCombo(){
    super();
    addItem(MultiMessageLineType.KEYS);
    addItem(MultiMessageLineType.VALUES);
    addItem(MultiMessageLineType.VALUES_KEYS);
    addItem(MultiMessageLineType.KEYS_VALUES);
  }
  
  public MultiMessageLineType getSelectedType() {
    return (MultiMessageLineType) getSelectedItem();
  }
  
}
