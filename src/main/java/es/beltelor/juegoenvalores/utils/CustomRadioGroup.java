/*
 * A radio group that reports its checked button as a child position instead of a view id.
 */
package es.beltelor.juegoenvalores.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class CustomRadioGroup extends RadioGroup {

    public CustomRadioGroup(Context context) {
        super(context);
    }

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getSelectedItemPosition(){
        // With nothing checked the id is -1, no view is found, and indexOfChild returns -1. The
        // position counts every child, not only radio buttons.
        return indexOfChild(findViewById(getCheckedRadioButtonId()));
    }
}
