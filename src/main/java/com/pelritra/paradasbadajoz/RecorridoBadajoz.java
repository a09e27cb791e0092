/*
 * Activity subclass that adds no behaviour of its own.
 */
package com.pelritra.paradasbadajoz;

import android.app.Activity;

public class RecorridoBadajoz extends Activity {
}
