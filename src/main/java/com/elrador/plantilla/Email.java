/*
 * Declares an Activity subclass that adds no behaviour of its own.
 */
package com.elrador.plantilla;

import android.app.Activity;

public class Email extends Activity {

	
}
