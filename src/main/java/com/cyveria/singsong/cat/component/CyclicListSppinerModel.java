/*
 * A SpinnerListModel that wraps around: the next value after the last element is the first, and
 * the previous value before the first is the last, so the arrows cycle through the list endlessly.
 * The superclass rejects an empty array, so the array always has at least one element.
 */
package com.cyveria.singsong.cat.component;

import javax.swing.SpinnerListModel;

class CyclicListSppinerModel extends SpinnerListModel {

    private Object[] values;
    public CyclicListSppinerModel (Object[] values){
      super(values);
      this.values = values;
    }

    public Object getNextValue() {
        // Matching uses equals on the current value; for example, if the list ends with "B", next
        // from "B" returns values[0].
        if(values[values.length-1].equals(getValue())){
                return values[0];
        }else{
            return super.getNextValue();
        }
    }

    public Object getPreviousValue() {
        if (values[0].equals(getValue())){
            return values[values.length - 1];
        }else{
            return super.getPreviousValue();
        }
    }

}
