/*
 * Provides a modal hex keypad that collects a sensor ID and returns it to the caller as packed
 * bytes. onCreate reads a model number from the launching intent, which sets how many hex digits
 * are accepted (4 or 6), and sizes mTireID to hold two digits per byte. KBHandle then puts a touch
 * listener on each of the sixteen digit keys and on Clear, OK and Cancel. Each accepted digit
 * writes one nibble of mTireID at position IDCnt and appends its character to IDDisp, so the
 * buffer and the display advance together. OK hands the buffer back through setResult and
 * finishes, Cancel finishes with RESULT_CANCELED, and the back key does nothing.
 */
package com.velvanor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

public class SensorNumberActivity extends Activity {
	public final static String TAG = "SensorLearnIDActivity";
	/**
	 * Static, so every instance shares this limit and the last onCreate sets it. The initial 10 is
	 * replaced by 4 or 6 before any key handler runs. Digit handlers check IDCnt against it before
	 * writing, which keeps IDCnt/2 inside mTireID: 6 digits use indices 0..2 of a 3-byte buffer.
	 */
	private static int IDCntMax=10;
	
	/**
	 * Both refer to the live activity and its display frame from onCreate until onDestroy sets
	 * them to null; being public static, any class can reach them.
	 */
	public static SensorNumberActivity currentActobj;
	public static LinearLayout FrameView;	//Alpha frame
	
	/**
	 * Shows the hex characters entered so far. One character is appended per accepted digit and
	 * the text is emptied on Clear, so its length follows IDCnt.
	 */
	TextView IDDisp;
		   
	Button Num0, Num1, Num2, Num3, Num4, Num5, Num6, Num7, Num8, Num9;
	Button NumA, NumB, NumC, NumD, NumE,NumF;
	Button KeyClear, KeyOK;
	Button KeyCancel;
	
	/**
	 * Packed ID, two hex digits per byte with the first digit in the high nibble. Every byte
	 * starts as 0xFF, so a nibble not yet typed reads as F. onCreate replaces this 5-byte array
	 * with a 2- or 3-byte one before it is used.
	 */
	private static byte[] mTireID={(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF};
	
	
	/**
	 * Number of digits accepted since the last Clear. An even value addresses the high nibble of
	 * byte IDCnt/2 and an odd value addresses the low nibble.
	 */
	private int IDCnt=0;
	/**
	 * Model code from the intent. It is compared with TPMSMainActivity.Sensor_TPMS_MODLE to choose
	 * the ID length here and how many bytes OK logs.
	 */
	private int Modle;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle SendData;
		// getExtras returns null when the intent carries no extras, and the next line would then
		// throw, so the caller must send the TPMSMODLE int. A missing key reads as 0.
		SendData = getIntent().getExtras();
		Modle=SendData.getInt("TPMSMODLE");
		Log.d(TAG, "onCreate "+Modle);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sensornumber);
		// The matching model takes 4 hex digits in 2 bytes and any other model takes 6 digits in 3
		// bytes. The buffer always has IDCntMax/2 bytes, so every accepted digit has a nibble to
		// go to.
		if(Modle==TPMSMainActivity.Sensor_TPMS_MODLE) {
			IDCntMax=4;
			mTireID=new byte[]{(byte) 0xFF,(byte) 0xFF};
		}
		else {
			IDCntMax=6;
			mTireID=new byte[]{(byte) 0xFF,(byte) 0xFF,(byte) 0xFF};
		}
		currentActobj = this;
    	FrameView = (LinearLayout) findViewById(R.id.IDDispFrame);
		// The display frame is drawn 90 percent opaque.
		FrameView.setAlpha((float) 0.9);
	    IDDisp = (TextView) findViewById(R.id.IDDisp);
	    // A touch outside the window does not close the activity.
	    setFinishOnTouchOutside (false);
	    // Sets every nibble to F; the digit handlers' AND masks depend on this starting value.
	    Arrays.fill(mTireID, (byte) 0xFF);
	    // Called after setContentView, because the keys can only be found once the layout is
	    // inflated.
	    KBHandle();
	}
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        String TextStr;
        FrameView = (LinearLayout) findViewById(R.id.IDDispFrame);
   		FrameView.setAlpha((float) 0.9);
   		// The text is read from the current view before the field is reassigned, so the typed
   		// digits can be copied onto the view the new lookup returns.
   		TextStr =IDDisp.getText().toString(); 
   		IDDisp = (TextView) findViewById(R.id.IDDisp);
   		IDDisp.setText(TextStr);
   		// Calling KBHandle again replaces each key's listener; it does not add a second one.
   		KBHandle();
    }
      
	/**
	 * Looks up every key and attaches its touch listener. The fields are assigned first, and then
	 * each key is fetched again into a local variable of the same name, and the listener goes on
	 * that local. All listeners share IDCnt, mTireID and IDDisp, so their effects build on each
	 * other in the order the keys are pressed.
	 */
	public void KBHandle() {
		Log.d(TAG, "KBHandle()");
		Num0 = (Button) findViewById(R.id.Num0);
		Num1 = (Button) findViewById(R.id.Num1);
		Num2 = (Button) findViewById(R.id.Num2);
		Num3 = (Button) findViewById(R.id.Num3);
		Num4 = (Button) findViewById(R.id.Num4);
		Num5 = (Button) findViewById(R.id.Num5);
		Num6 = (Button) findViewById(R.id.Num6);
		Num7 = (Button) findViewById(R.id.Num7);
		Num8 = (Button) findViewById(R.id.Num8);
		Num9 = (Button) findViewById(R.id.Num9);
		NumA = (Button) findViewById(R.id.NumA);
		NumB = (Button) findViewById(R.id.NumB);
		NumC = (Button) findViewById(R.id.NumC);
		NumD = (Button) findViewById(R.id.NumD);
		NumE = (Button) findViewById(R.id.NumE);
		NumF = (Button) findViewById(R.id.NumF);
		KeyClear = (Button) findViewById(R.id.KeyClear);
		KeyOK = (Button) findViewById(R.id.KeyOK);	
		KeyCancel = (Button) findViewById(R.id.KeyCancel);
		Button Num0 = (Button) findViewById(R.id.Num0);
		// Every digit key works the same way. ACTION_DOWN shows the pressed image and, while IDCnt
		// < IDCntMax, stores the digit in the current nibble; ACTION_UP restores the normal image.
		// Returning true on DOWN lets the view receive the matching UP.
		Num0.setOnTouchListener(new OnTouchListener() {
				        
				        public boolean onTouch(View v, MotionEvent event) {
				            // Uses getAction, not getActionMasked, so only plain DOWN and UP
				            // match. Any other action, such as MOVE or CANCEL, reaches return
				            // false.
				            int action = event.getAction();
				            switch (action) {
				                case MotionEvent.ACTION_DOWN:
									Log.d(TAG, "Num0 ACTION_DOWN");
				                    v.setBackground(getResources().getDrawable(R.drawable.number_0_over));
				                    // Presses beyond IDCntMax are ignored: the key still changes
				                    // its image, but the buffer and the display stay the same.
				                    if(IDCnt<IDCntMax) {
				                    	// An odd count writes the low nibble. The AND gives the
				                    	// digit only because that nibble is still F; for example,
				                    	// IDCnt=1 on byte 0x3F gives 0x3F & 0xF0 = 0x30.
				                    	if((IDCnt&1)==1) {
				                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0xF0);
				                    	}
				                    	else {
				                    		// An even count writes the high nibble of byte
				                    		// IDCnt/2. For example, IDCnt=2 on a filled byte gives
				                    		// 0xFF & 0x0F = 0x0F in mTireID[1], and the low nibble
				                    		// waits for the next press.
				                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0x0F);
				                    	}
				                    	// The counter is increased only after the nibble is
				                    	// written, so the next press goes to the next nibble.
				                    	IDDisp.append("0");
				                    	IDCnt++;
				                    }
				                    
				                    return true;
				                case MotionEvent.ACTION_UP:
				                    v.setBackground(getResources().getDrawable(R.drawable.number_0));
				                    return true;
				            }
				            return false;
				        }
				    });
		Button Num1 = (Button) findViewById(R.id.Num1);
		// Key 1 works like key 0 with masks 0xF1 and 0x1F. Keys 1 to 9 use the number_id images,
		// while key 0 has its own.
		Num1.setOnTouchListener(new OnTouchListener() {
			        
			        public boolean onTouch(View v, MotionEvent event) {
			            int action = event.getAction();
			            switch (action) {
			                case MotionEvent.ACTION_DOWN:
								Log.d(TAG, "Num1 ACTION_DOWN");
			                    v.setBackground(getResources().getDrawable(R.drawable.number_id_over));
			                    if(IDCnt<IDCntMax) {
			                    	if((IDCnt&1)==1) {
			                    		// For example, pressing 3 and then 1 from a filled byte
			                    		// gives 0xFF & 0x3F = 0x3F, and then 0x3F & 0xF1 = 0x31.
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0xF1);
			                    	}
			                    	else {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0x1F);
			                    	}
			                    	IDDisp.append("1");
			                    	IDCnt++;
			                    }
			                    
			                    return true;
			                case MotionEvent.ACTION_UP:
			                    v.setBackground(getResources().getDrawable(R.drawable.number_id));
			                    return true;
			            }
			            return false;
			        }
			    });
		Button Num2 = (Button) findViewById(R.id.Num2);
		// Key 2 uses masks 0xF2 and 0x2F. Since 0xF & 0x2 = 0x2, the target nibble ends up exactly
		// 2.
		Num2.setOnTouchListener(new OnTouchListener() {
			        
			        public boolean onTouch(View v, MotionEvent event) {
			            int action = event.getAction();
			            switch (action) {
			                case MotionEvent.ACTION_DOWN:
								Log.d(TAG, "Num2 ACTION_DOWN");
			                    v.setBackground(getResources().getDrawable(R.drawable.number_id_over));
			                    if(IDCnt<IDCntMax) {
			                    	if((IDCnt&1)==1) {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0xF2);
			                    	}
			                    	else {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0x2F);
			                    	}
			                    	IDDisp.append("2");
			                    	IDCnt++;
			                    }
			                    return true;
			                case MotionEvent.ACTION_UP:
			                    v.setBackground(getResources().getDrawable(R.drawable.number_id));
			                    return true;
			            }
			            return false;
			        }
			    });
		Button Num3 = (Button) findViewById(R.id.Num3);
		// Key 3 uses masks 0xF3 and 0x3F.
		Num3.setOnTouchListener(new OnTouchListener() {
			        
			        public boolean onTouch(View v, MotionEvent event) {
			            int action = event.getAction();
			            switch (action) {
			                case MotionEvent.ACTION_DOWN:
								Log.d(TAG, "Num3 ACTION_DOWN");
			                    v.setBackground(getResources().getDrawable(R.drawable.number_id_over));
			                    if(IDCnt<IDCntMax) {
			                    	if((IDCnt&1)==1) {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0xF3);
			                    	}
			                    	else {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0x3F);
			                    	}
			                    	IDDisp.append("3");
			                    	IDCnt++;
			                    }
			                    
			                    return true;
			                case MotionEvent.ACTION_UP:
			                    v.setBackground(getResources().getDrawable(R.drawable.number_id));
			                    return true;
			            }
			            return false;
			        }
			    });
		Button Num4 = (Button) findViewById(R.id.Num4);
		// Key 4 uses masks 0xF4 and 0x4F.
		Num4.setOnTouchListener(new OnTouchListener() {
			        
			        public boolean onTouch(View v, MotionEvent event) {
			            int action = event.getAction();
			            switch (action) {
			                case MotionEvent.ACTION_DOWN:
								Log.d(TAG, "Num4 ACTION_DOWN");
			                    v.setBackground(getResources().getDrawable(R.drawable.number_id_over));
			                    if(IDCnt<IDCntMax) {
			                    	if((IDCnt&1)==1) {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0xF4);
			                    	}
			                    	else {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0x4F);
			                    	}
			                    	IDDisp.append("4");
			                    	IDCnt++;
			                    }
			                    
			                    return true;
			                case MotionEvent.ACTION_UP:
			                    v.setBackground(getResources().getDrawable(R.drawable.number_id));
			                    return true;
			            }
			            return false;
			        }
			    });
		Button Num5 = (Button) findViewById(R.id.Num5);
		// Key 5 uses masks 0xF5 and 0x5F.
		Num5.setOnTouchListener(new OnTouchListener() {
			        
			        public boolean onTouch(View v, MotionEvent event) {
			            int action = event.getAction();
			            switch (action) {
			                case MotionEvent.ACTION_DOWN:
								Log.d(TAG, "Num5 ACTION_DOWN");
			                    v.setBackground(getResources().getDrawable(R.drawable.number_id_over));
			                    if(IDCnt<IDCntMax) {
			                    	if((IDCnt&1)==1) {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0xF5);
			                    	}
			                    	else {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0x5F);
			                    	}
			                    	IDDisp.append("5");
			                    	IDCnt++;
			                    }
			                    return true;
			                case MotionEvent.ACTION_UP:
			                    v.setBackground(getResources().getDrawable(R.drawable.number_id));
			                    return true;
			            }
			            return false;
			        }
			    });
		Button Num6 = (Button) findViewById(R.id.Num6);
		// Key 6 uses masks 0xF6 and 0x6F.
		Num6.setOnTouchListener(new OnTouchListener() {
			        
			        public boolean onTouch(View v, MotionEvent event) {
			            int action = event.getAction();
			            switch (action) {
			                case MotionEvent.ACTION_DOWN:
								Log.d(TAG, "Num1 ACTION_DOWN");
			                    v.setBackground(getResources().getDrawable(R.drawable.number_id_over));
			                    if(IDCnt<IDCntMax) {
			                    	if((IDCnt&1)==1) {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0xF6);
			                    	}
			                    	else {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0x6F);
			                    	}
			                    	IDDisp.append("6");
			                    	IDCnt++;
			                    }
			                    return true;
			                case MotionEvent.ACTION_UP:
			                    v.setBackground(getResources().getDrawable(R.drawable.number_id));
			                    return true;
			            }
			            return false;
			        }
			    });
		Button Num7 = (Button) findViewById(R.id.Num7);
		// Key 7 uses masks 0xF7 and 0x7F.
		Num7.setOnTouchListener(new OnTouchListener() {
			        
			        public boolean onTouch(View v, MotionEvent event) {
			            int action = event.getAction();
			            switch (action) {
			                case MotionEvent.ACTION_DOWN:
								Log.d(TAG, "Num7 ACTION_DOWN");
			                    v.setBackground(getResources().getDrawable(R.drawable.number_id_over));
			                    if(IDCnt<IDCntMax) {
			                    	if((IDCnt&1)==1) {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0xF7);
			                    	}
			                    	else {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0x7F);
			                    	}
			                    	IDDisp.append("7");
			                    	IDCnt++;
			                    }
			                    return true;
			                case MotionEvent.ACTION_UP:
			                    v.setBackground(getResources().getDrawable(R.drawable.number_id));
			                    return true;
			            }
			            return false;
			        }
			    });
		Button Num8 = (Button) findViewById(R.id.Num8);
		// Key 8 uses masks 0xF8 and 0x8F.
		Num8.setOnTouchListener(new OnTouchListener() {
			        
			        public boolean onTouch(View v, MotionEvent event) {
			            int action = event.getAction();
			            switch (action) {
			                case MotionEvent.ACTION_DOWN:
								Log.d(TAG, "Num8 ACTION_DOWN");
			                    v.setBackground(getResources().getDrawable(R.drawable.number_id_over));
			                    if(IDCnt<IDCntMax) {
			                    	if((IDCnt&1)==1) {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0xF8);
			                    	}
			                    	else {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0x8F);
			                    	}
			                    	IDDisp.append("8");
			                    	IDCnt++;
			                    }
			                    return true;
			                case MotionEvent.ACTION_UP:
			                    v.setBackground(getResources().getDrawable(R.drawable.number_id));
			                    return true;
			            }
			            return false;
			        }
			    });
		Button Num9 = (Button) findViewById(R.id.Num9);
		// Key 9 uses masks 0xF9 and 0x9F.
		Num9.setOnTouchListener(new OnTouchListener() {
			        
			        public boolean onTouch(View v, MotionEvent event) {
			            int action = event.getAction();
			            switch (action) {
			                case MotionEvent.ACTION_DOWN:
								Log.d(TAG, "Num9 ACTION_DOWN");
			                    v.setBackground(getResources().getDrawable(R.drawable.number_id_over));
			                    if(IDCnt<IDCntMax) {
			                    	if((IDCnt&1)==1) {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0xF9);
			                    	}
			                    	else {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0x9F);
			                    	}
			                    	IDDisp.append("9");
			                    	IDCnt++;
			                    }
			                    return true;
			                case MotionEvent.ACTION_UP:
			                    v.setBackground(getResources().getDrawable(R.drawable.number_id));
			                    return true;
			            }
			            return false;
			        }
			    });
		Button NumA = (Button) findViewById(R.id.NumA);
		// The letter keys A to F use the number_en images. Key A uses masks 0xFA and 0xAF; for
		// example, typing 1 then A gives 0x1F & 0xFA = 0x1A.
		NumA.setOnTouchListener(new OnTouchListener() {
			        
			        public boolean onTouch(View v, MotionEvent event) {
			            int action = event.getAction();
			            switch (action) {
			                case MotionEvent.ACTION_DOWN:
								Log.d(TAG, "NumA ACTION_DOWN");
			                    v.setBackground(getResources().getDrawable(R.drawable.number_en_over));
			                    if(IDCnt<IDCntMax) {
			                    	if((IDCnt&1)==1) {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0xFA);
			                    	}
			                    	else {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0xAF);
			                    	}
			                    	IDDisp.append("A");
			                    	IDCnt++;
			                    }
			                    return true;
			                case MotionEvent.ACTION_UP:
			                    v.setBackground(getResources().getDrawable(R.drawable.number_en));
			                    return true;
			            }
			            return false;
			        }
			    });
		Button NumB = (Button) findViewById(R.id.NumB);
		// Key B uses masks 0xFB and 0xBF.
		NumB.setOnTouchListener(new OnTouchListener() {
			        
			        public boolean onTouch(View v, MotionEvent event) {
			            int action = event.getAction();
			            switch (action) {
			                case MotionEvent.ACTION_DOWN:
								Log.d(TAG, "NumB ACTION_DOWN");
			                    v.setBackground(getResources().getDrawable(R.drawable.number_en_over));
			                    if(IDCnt<IDCntMax) {
			                    	if((IDCnt&1)==1) {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0xFB);
			                    	}
			                    	else {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0xBF);
			                    	}
			                    	IDDisp.append("B");
			                    	IDCnt++;
			                    }
			                    return true;
			                case MotionEvent.ACTION_UP:
			                    v.setBackground(getResources().getDrawable(R.drawable.number_en));
			                    return true;
			            }
			            return false;
			        }
			    });
		Button NumC = (Button) findViewById(R.id.NumC);
		// Key C uses masks 0xFC and 0xCF.
		NumC.setOnTouchListener(new OnTouchListener() {
			        
			        public boolean onTouch(View v, MotionEvent event) {
			            int action = event.getAction();
			            switch (action) {
			                case MotionEvent.ACTION_DOWN:
								Log.d(TAG, "NumC ACTION_DOWN");
			                    v.setBackground(getResources().getDrawable(R.drawable.number_en_over));
			                    if(IDCnt<IDCntMax) {
			                    	if((IDCnt&1)==1) {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0xFC);
			                    	}
			                    	else {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0xCF);
			                    	}
			                    	IDDisp.append("C");
			                    	IDCnt++;
			                    }
			                    
			                    return true;
			                case MotionEvent.ACTION_UP:
			                    v.setBackground(getResources().getDrawable(R.drawable.number_en));
			                    return true;
			            }
			            return false;
			        }
			    });
		Button NumD = (Button) findViewById(R.id.NumD);
		// Key D uses masks 0xFD and 0xDF.
		NumD.setOnTouchListener(new OnTouchListener() {
			        
			        public boolean onTouch(View v, MotionEvent event) {
			            int action = event.getAction();
			            switch (action) {
			                case MotionEvent.ACTION_DOWN:
								Log.d(TAG, "NumD ACTION_DOWN");
			                    v.setBackground(getResources().getDrawable(R.drawable.number_en_over));
			                    if(IDCnt<IDCntMax) {
			                    	if((IDCnt&1)==1) {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0xFD);
			                    	}
			                    	else {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0xDF);
			                    	}
			                    	IDDisp.append("D");
			                    	IDCnt++;
			                    }
			                    return true;
			                case MotionEvent.ACTION_UP:
			                    v.setBackground(getResources().getDrawable(R.drawable.number_en));
			                    return true;
			            }
			            return false;
			        }
			    });
		Button NumE = (Button) findViewById(R.id.NumE);
		// Key E uses masks 0xFE and 0xEF.
		NumE.setOnTouchListener(new OnTouchListener() {
			        
			        public boolean onTouch(View v, MotionEvent event) {
			            int action = event.getAction();
			            switch (action) {
			                case MotionEvent.ACTION_DOWN:
								Log.d(TAG, "NumE ACTION_DOWN");
			                    v.setBackground(getResources().getDrawable(R.drawable.number_en_over));
			                    if(IDCnt<IDCntMax) {
			                    	if((IDCnt&1)==1) {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0xFE);
			                    	}
			                    	else {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0xEF);
			                    	}
			                    	IDDisp.append("E");
			                    	IDCnt++;
			                    }
			                    return true;
			                case MotionEvent.ACTION_UP:
			                    v.setBackground(getResources().getDrawable(R.drawable.number_en));
			                    return true;
			            }
			            return false;
			        }
			    });
		Button NumF = (Button) findViewById(R.id.NumF);
		NumF.setOnTouchListener(new OnTouchListener() {
			        
			        public boolean onTouch(View v, MotionEvent event) {
			            int action = event.getAction();
			            switch (action) {
			                case MotionEvent.ACTION_DOWN:
								Log.d(TAG, "NumF ACTION_DOWN");
			                    v.setBackground(getResources().getDrawable(R.drawable.number_en_over));
			                    if(IDCnt<IDCntMax) {

			                    	if((IDCnt&1)==1) {
			                    		// ANDing with 0xFF leaves the byte unchanged, so the
			                    		// nibble keeps its filled value F and only the counter and
			                    		// the display change.
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0xFF);
			                    	}
			                    	else {
			                    		mTireID[IDCnt/2]=(byte) (mTireID[IDCnt/2]&0xFF);
			                    	}
			                    	IDDisp.append("F");
			                    	IDCnt++;
			                    }
			                    return true;
			                case MotionEvent.ACTION_UP:
			                    v.setBackground(getResources().getDrawable(R.drawable.number_en));
			                    return true;
			            }
			            return false;
			        }
			    });
		Button KeyClear = (Button) findViewById(R.id.KeyClear);
		// Clear acts on DOWN. It sets the counter back to the first nibble, fills every byte with
		// 0xFF so the masks can write from F again, and empties the display.
		KeyClear.setOnTouchListener(new OnTouchListener() {
			        
			        public boolean onTouch(View v, MotionEvent event) {
			            int action = event.getAction();
			            switch (action) {
			                case MotionEvent.ACTION_DOWN:
								Log.d(TAG, "KeyClear ACTION_DOWN");
			                    v.setBackground(getResources().getDrawable(R.drawable.number_clear_over));
			                    IDCnt=0;
			                    Arrays.fill(mTireID, (byte) 0xFF);
			                    IDDisp.setText("");
			                    return true;
			                case MotionEvent.ACTION_UP:
			                    v.setBackground(getResources().getDrawable(R.drawable.number_clear));
			                    return true;
			            }
			            return false;
			        }
			    });
		Button KeyOK = (Button) findViewById(R.id.KeyOK);
		// OK acts on UP rather than DOWN, so the result is sent only after the finger lifts.
		KeyOK.setOnTouchListener(new OnTouchListener() {
			        
			        public boolean onTouch(View v, MotionEvent event) {
			            int action = event.getAction();
			            switch (action) {
			                case MotionEvent.ACTION_DOWN:
								Log.d(TAG, "KeyOK ACTION_DOWN");
			                    v.setBackground(getResources().getDrawable(R.drawable.number_ok_over));
			                    return true;
			                case MotionEvent.ACTION_UP:
			                    v.setBackground(getResources().getDrawable(R.drawable.number_ok));
			                    // With at least one digit, the whole buffer is returned and any
			                    // nibble not typed stays F. For example, in 4-digit mode, typing 1
			                    // and 2 gives {0x12, 0xFF}. With no digits, the caller gets
			                    // RESULT_CANCELED.
			                    if(IDCnt!=0) {
			                    	Bundle Databuf = new Bundle();
			                    	if(Modle==TPMSMainActivity.Sensor_TPMS_MODLE)
			                    		Log.d(TAG, String.format("%d : %02x %02x",IDCnt,mTireID[0],mTireID[1]));
			                    	else
			                    		Log.d(TAG, String.format("%d : %02x %02x %02x",IDCnt,mTireID[0],mTireID[1],mTireID[2]));
									// The bytes go back under the key the caller used for the
									// model int, so the caller must read this entry with
									// getByteArray.
									Databuf.putByteArray("TPMSMODLE", mTireID);
									Intent intent = new Intent();
									intent.putExtras(Databuf);
									setResult(RESULT_OK, intent);
			                    }
			                    else
			                    	setResult(RESULT_CANCELED);
			                    // finish runs on both branches, after setResult, so the result is
			                    // set when the activity closes.
			                    finish();
			                    return true;
			            }
			            return false;
			        }
			    });
		Button KeyCancel = (Button) findViewById(R.id.KeyCancel);
		// Cancel acts on UP and always returns RESULT_CANCELED, whatever digits were typed.
		KeyCancel.setOnTouchListener(new OnTouchListener() {
			        
			        public boolean onTouch(View v, MotionEvent event) {
			            int action = event.getAction();
			            switch (action) {
			                case MotionEvent.ACTION_DOWN:
								Log.d(TAG, "KeyCancel ACTION_DOWN");
			                    v.setBackground(getResources().getDrawable(R.drawable.number_back_over));
			                    return true;
			                case MotionEvent.ACTION_UP:
			                    v.setBackground(getResources().getDrawable(R.drawable.number_back));
			                    setResult(RESULT_CANCELED);
			                    finish();
			                    return true;
			            }
			            return false;
			        }
			    });	      	   	
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
    public void onDestroy() {
		Log.d(TAG, "onDestroy()");
	    FrameView = null;
	    currentActobj = null;
		// layout_SensorLearnID must exist in the content view: if findViewById returns null,
		// unbindDrawables throws at its first getBackground call.
		unbindDrawables(findViewById(R.id.layout_SensorLearnID));
	    System.gc();
	    super.onDestroy();
	}
    /**
     * Walks the view tree depth-first. For each view it clears the background drawable's callback
     * so the drawable no longer refers to the view, recurses into the children, and removes them
     * only afterwards, because getChildAt finds nothing once removeAllViews has run. AdapterView
     * subclasses are not recursed into or cleared, since AdapterView does not support
     * removeAllViews.
     */
    private void unbindDrawables(View view) {

	    //remove background images
	    if (view.getBackground() != null)
	    {
	        view.getBackground().setCallback(null);
	    }

	    //unbind children if it's not an adapter view
	    if (!(view instanceof AdapterView<?>) && view instanceof ViewGroup)
	    {

	        //unbind each child of the view group if it has children
	        for (int i = 0 ; i < ((ViewGroup) view).getChildCount(); i++)
	        {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }

	        ((ViewGroup) view).removeAllViews();
	    }

	}
    
	/**
	 * The override does not call super, so the back key is ignored; with outside touches also
	 * ignored, only OK or Cancel closes the keypad.
	 */
	@Override
	public void onBackPressed()
	{
	    // back key is ignored
	}
}
