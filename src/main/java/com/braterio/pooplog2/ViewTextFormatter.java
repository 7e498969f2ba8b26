package com.braterio.pooplog2;

import android.view.View;

/**
 * Lets a view substitute its own displayed text.
 */
public interface ViewTextFormatter {
    // Returns the text to show for the given view.
    CharSequence transform(CharSequence text, View view);
}
