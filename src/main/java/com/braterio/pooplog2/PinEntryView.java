/*
 * An EditText set up in every constructor through setup(), so fields inflated from XML and fields
 * created in code behave alike.
 */
package com.braterio.pooplog2;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field for a four-character PIN: digits only, hidden as typed.
 */
public class PinEntryView extends EditText {

    public PinEntryView(Context context) {
        super(context);
        setup();
    }

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public PinEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Replaces any filters set in XML. Typed or pasted text longer than four characters is cut
        // off at four.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
    }
}
