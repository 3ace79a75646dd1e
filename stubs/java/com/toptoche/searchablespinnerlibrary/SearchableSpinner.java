// Stand-in for the SearchableSpinner widget (not served by any registry here): the app only
// inflates it from layouts and uses it as a plain android.widget.Spinner.
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
