/*
 * Switches a radio button between its group's selected and normal styles each time its checked
 * state changes, finding the group's item through the button's tag.
 */
package com.solvavo.api.ui;

import android.widget.CompoundButton;

final class CheckedChangeListener
  implements CompoundButton.OnCheckedChangeListener
{
  private RadioButtonGroup owner;
  
  CheckedChangeListener(RadioButtonGroup paramRadioButtonGroup)
  {
    this.owner = paramRadioButtonGroup;
  }
  
  @Override
  public final void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    Object localObject = paramCompoundButton.getTag();
    // The tag must hold a RadioItem, which addItem sets before attaching this listener.
    localObject = (RadioButtonGroup.RadioItem)localObject;
    if (paramBoolean)
    {
      RadioButtonGroup localRadioButtonGroup = this.owner;
      paramCompoundButton = ((RadioButtonGroup.RadioItem)localObject).button;
      localRadioButtonGroup.applySelectedStyle(paramCompoundButton);
      return;
    }
    RadioButtonGroup localRadioButtonGroup = this.owner;
    paramCompoundButton = ((RadioButtonGroup.RadioItem)localObject).button;
    localRadioButtonGroup.applyNormalStyle(paramCompoundButton);
  }
}
