/*
 * Empty activity; adds nothing to the Activity base class.
 */
package com.velvanor;

import android.app.Activity;

public class TPMSSettingActivity extends Activity {
	

}
