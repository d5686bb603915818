/*
 * Lets the user reassign the 30 tire-position labels of the front or rear view by tapping pairs of
 * tire buttons, then sends the resulting order onward. Each button's tag serves as its fixed
 * 1-based position, while its text is the position label it currently carries, mirrored in TireStr
 * so the labels survive the layout swap in onConfigurationChanged. The tire touch listener keeps
 * at most one pending selection in ChangeList and recolours buttons with three drawables, whose
 * identity the OK handler tests to detect any change. OK opens MessageActivity for a result with
 * request code 10, and a RESULT_OK reply leads to the tire setting screen.
 */
package com.velvanor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TPMSTireChangeActivity extends Activity
{
    public static final String TAG = "TPMSTireIndx";
    private static final boolean DEBUG = true;

    private int Layout_Portrait = R.layout.activity_tpmstire_change;
    private int Layout_Landscape = R.layout.activity_tpmstire_changel;

	Button btnHome;
    Button btnBack;
    LinearLayout FrontView;
    LinearLayout RearView;
    int TireFR;
    /**
     * Slot n-1 holds button btnTire n; the listeners reach a button through TireIndx[tag-1], so
     * each tag is treated as its button's 1-based position.
     */
    Button[] TireIndx = new Button[30];
    /**
     * Current label of each position as text, kept beside the buttons so onConfigurationChanged
     * can write the labels back onto freshly inflated buttons; onCreate fills it with "1" to "30".
     */
    String[] TireStr = new String[30];

    /**
     * Pending selection: between touches it is either empty or holds one button, because the tire
     * listener clears it after any second tap, whether that tap swaps or deselects.
     */
    private ArrayList<Button> ChangeList = new ArrayList<Button>();
    
    Button btnOK;
    TextView tvTitle;

    /**
     * Up marks a button whose label differs from its own position, Down the selected button, None
     * an unchanged one; the OK handler compares backgrounds to Drawable_Up by reference, so these
     * exact instances must be the ones set on the buttons.
     */
    Drawable Drawable_Up;
    Drawable Drawable_Down;
    Drawable Drawable_None;
    
    /**
     * Static reference to the latest instance, used as the Context for intents and resources from
     * the listeners and lifecycle methods.
     */
    public static TPMSTireChangeActivity currentActobj;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // Drawables are loaded before any view is bound, so the tire listener has the set for the
        // current orientation.
        getDrawablen(getResources().getConfiguration().orientation);

        currentActobj = this;

        TPMSMainActivity.getLanguage(TPMSMainActivity.Language, currentActobj.getResources());

        if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
	         setContentView(Layout_Landscape);
	     else
	    	 setContentView(Layout_Portrait);
        
        if(DEBUG) Log.d(TAG, "onCreate()");

        getWindow().setWindowAnimations(0);
        SysApplication.getInstance().addActivity(this);

        TitleHandle();
        
        BodyHandle();
        
        iniInterface();

        // Labels start equal to positions: TireStr[0] is "1" through TireStr[29] is "30". Until a
        // swap happens, a configuration change writes these defaults back onto the new buttons.
        for(int i=1;i<31;i++)
        {
        	TireStr[i-1] = i + "";
        }
    }
    
    @Override
    public void onStart()
    {
        if(DEBUG) Log.d(TAG, "onStart()");
    	super.onStart();
        
        // The keep-screen-on flag follows the shared NeverSleep setting each time the screen
        // starts, so a changed setting applies on return.
        if (TPMSMainActivity.NeverSleep)
        {
            getWindow().addFlags(WindowManager.LayoutParams. FLAG_KEEP_SCREEN_ON);
        }
        else
        {
        	getWindow().clearFlags(WindowManager.LayoutParams. FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onStop()
    {
    	super.onStop();
    	if(DEBUG) Log.i(TAG, "onStop");
    	TPMSMainActivity.ActivityIndex = TPMSMainActivity.ActChange;
    }

    @Override
    public void onResume()
    {
        if(DEBUG) Log.d(TAG, "onResume");
        super.onResume();
        // Records this screen as current in TPMSMainActivity's static state and sets
        // mCheckNotification; onStop stores the same ActChange value in ActivityIndex.
        TPMSMainActivity.ActIdx = TPMSMainActivity.ActChange;
        TPMSMainActivity.mCheckNotification = true;
    }
    
    /**
     * Rebuilds the screen in the new orientation without losing progress: drawables and layout are
     * reloaded and all views rebound, which yields fresh buttons with layout-default labels, so
     * the loop below restores each label from TireStr and the pending selection is moved onto the
     * new button.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	if(DEBUG) Log.d(TAG, "onConfigurationChanged");
    	super.onConfigurationChanged(newConfig);
    	TPMSMainActivity.getLanguage(TPMSMainActivity.Language, currentActobj.getResources());
    	
    	getDrawablen(newConfig.orientation);
    	
    	if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
       	     setContentView(Layout_Landscape);
        else 
       	     setContentView(Layout_Portrait);
    	
    	TitleHandle();
        
        BodyHandle();
        
        iniInterface();
        
        for(int i=0;i<30;i++)
        {
        	int tmp = Integer.parseInt(TireIndx[i].getTag().toString());
        	int str = Integer.parseInt(TireStr[i]);
        	TireIndx[i].setText(TireStr[i]);
        	if(DEBUG) Log.d(TAG, "onConfigurationChanged " + tmp + " " + str);
        	// Worked case: if positions 5 and 9 were swapped, TireStr[4] is "9" while TireIndx[4]
        	// has tag 5, so that button gets Drawable_Up; buttons whose label matches keep the
        	// layout background.
        	if( tmp != str)
        		TireIndx[i].setBackground(Drawable_Up);
        }
        
        // ChangeList still holds a button from the discarded layout; its tag finds the matching
        // new button, e.g. tag 12 gives TireIndx[11], which is highlighted and replaces the old
        // entry so the listener's reference comparison keeps working.
        if(ChangeList.size() > 0)
		{
			int tmp = Integer.parseInt(ChangeList.get(0).getTag().toString());
			TireIndx[tmp-1].setBackground(Drawable_Down);
			ChangeList.clear();
			ChangeList.add(TireIndx[tmp-1]);
		}
    }
    
    /**
     * Loads the None, Down and Up drawables for the given orientation: landscape variants for
     * ORIENTATION_LANDSCAPE, portrait ones for any other value; each call replaces all three
     * fields with new instances.
     */
    private void getDrawablen(int orien)
    {
    	if( orien == Configuration.ORIENTATION_LANDSCAPE )
    	{
    	    Drawable_None = getResources().getDrawable(R.drawable.tirechangel);
    		Drawable_Down = getResources().getDrawable(R.drawable.tirechangel_over);
	        Drawable_Up = getResources().getDrawable(R.drawable.tirechangel_up);
    	}
    	else
    	{
    		Drawable_None = getResources().getDrawable(R.drawable.tirechange);
    		Drawable_Down = getResources().getDrawable(R.drawable.tirechange_over);
	        Drawable_Up = getResources().getDrawable(R.drawable.tirechange_up);
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // All keys, including Back, are swallowed on this screen
        return true;  
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tpmstire_change, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The settings item is consumed with no action.
        if (id == R.id.action_settings) 
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        if(DEBUG) Log.d(TAG, "onActivityResult");
        
        // Request 10 is the MessageActivity launched by OK; on RESULT_OK the tire setting screen
        // is started with CLEAR_TOP, which removes activities above an existing instance in the
        // task.
        if (requestCode == 10) 
        {
        	if (resultCode == Activity.RESULT_OK) 
            {
            	Intent i = new Intent(currentActobj, TPMSTireSettingActivity.class); 
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                currentActobj.startActivity(i);
            }
        }

        // Home and Back are re-enabled for any result, undoing the lock set when MessageActivity
        // was opened.
        btnHome.setEnabled(true);
        btnBack.setEnabled(true);
    }
    
    /**
     * Binds Home and Back; both navigate on ACTION_DOWN rather than on a click, so the action
     * starts as soon as the finger touches.
     */
    private void TitleHandle()
    {
    	if(DEBUG) Log.d(TAG, "TitleHandle");
    	
        btnHome = (Button)findViewById(R.id.btnHome);
        ((Button)findViewById(R.id.btnHome)).setOnTouchListener(new Button.OnTouchListener()
        {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) 
			{
				int nAction = arg1.getAction();

				switch (nAction)
				{
					case MotionEvent.ACTION_DOWN:
					{
						if(DEBUG) Log.d(TAG, "btnSetting ACTION_DOWN");
						
						Intent i = new Intent(currentActobj, TPMSMainActivity.class);
						// REORDER_TO_FRONT brings an existing main activity forward instead of
						// stacking a new one.
						i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						currentActobj.startActivity(i);

						return true;
					}				

					// The rest of the gesture is consumed; MOVE falls through to return false.
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
					case MotionEvent.ACTION_UP:
					{
						return true;
					}

					case MotionEvent.ACTION_MOVE:
					{
						break;
					}
					
				}
				return false;
			}        	
        });
        
        btnBack = (Button)findViewById(R.id.btnBack);
        ((Button)findViewById(R.id.btnBack)).setOnTouchListener(new Button.OnTouchListener()
        {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) 
			{
				int nAction = arg1.getAction();

				switch (nAction)
				{
					case MotionEvent.ACTION_DOWN:
					{
						if(DEBUG) Log.d(TAG, "btnBack ACTION_DOWN");
						Intent i = new Intent(currentActobj, TPMSTireSettingActivity.class);
						// CLEAR_TOP returns to an existing setting screen and removes the
						// activities above it, this one included.
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						currentActobj.startActivity(i);
						return true;
					}

					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
					case MotionEvent.ACTION_UP:
					{
						return true;
					}

					case MotionEvent.ACTION_MOVE:
					{
						break;
					}
				}
				return false;
			}        	
        });
    }
    
    /**
     * Shows the front panel when TPMSTireSettingActivity.FRIndex is 0 and the rear panel for any
     * other value, binds OK and wires all 30 tire buttons to the shared swap listener.
     */
    private void BodyHandle()
    {
    	if(DEBUG) Log.d(TAG, "BodyHandle");
    	
    	TireFR = TPMSTireSettingActivity.FRIndex;

    	tvTitle = (TextView)findViewById(R.id.tvTitle);
    	FrontView = (LinearLayout)findViewById(R.id.FrontView);
    	RearView = (LinearLayout)findViewById(R.id.RearView);
    	if( TireFR == 0 )
    	{
    		tvTitle.setText(R.string.TireChangeFrontTitle);
    		FrontView.setVisibility(LinearLayout.VISIBLE);
    		RearView.setVisibility(LinearLayout.INVISIBLE);
    	}
    	else
    	{
    		tvTitle.setText(R.string.TireChangeRearTitle);
    		FrontView.setVisibility(LinearLayout.INVISIBLE);
    		RearView.setVisibility(LinearLayout.VISIBLE);
    	}
    	
    	btnOK = (Button)findViewById(R.id.btnOK);
        ((Button)findViewById(R.id.btnOK)).setOnTouchListener(new Button.OnTouchListener()
        {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) 
			{
				int nAction = arg1.getAction();

				switch (nAction)
				{
					case MotionEvent.ACTION_DOWN:
					{
						if(DEBUG) Log.d(TAG, "btnOK ACTION_DOWN");
						
						// OK does nothing unless at least one tire shows Drawable_Up, that is,
						// carries a label other than its own position.
						boolean Flag = false;
						for(int i=0;i<TireIndx.length;i++)
						{
							if(TireIndx[i].getBackground() == Drawable_Up)
							{
								Flag = true;
							}
						}
						
						if( Flag )
						{
							byte[] TMPS_Data = new byte[2];
							// First byte is FRIndex plus one, so front (0) sends 1 and rear index
							// 1 sends 2; the second byte stays 0.
							TMPS_Data[0] = (byte)(TireFR+1);

							int[] TPMSChange = new int[30];
							for(int i=0;i<TireIndx.length;i++)
							{
								// Each entry is the label now on that position; after swapping
								// positions 2 and 7 the array starts 1, 7, 3, 4, 5, 6, 2.
								TPMSChange[i] = Integer.parseInt(TireIndx[i].getText().toString());
							}

							Intent i = new Intent(currentActobj, MessageActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("TPMSMODLE", TPMSMainActivity.ChangeView);
							bundle.putInt("Tire", TireFR);
							bundle.putIntArray("TPMS_Change", TPMSChange);
							bundle.putByteArray("TPMS_Data", TMPS_Data);
				         	i.putExtras(bundle);
				         	startActivityForResult(i, 10);
				         	// While MessageActivity is open, Home and Back are disabled; a
				         	// disabled view does not pass touches to its OnTouchListener, and
				         	// onActivityResult re-enables them.
				         	btnHome.setEnabled(false);
				         	btnBack.setEnabled(false);
						}
						return true;
					}

					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
					case MotionEvent.ACTION_UP:
					{
						return true;
					}

					case MotionEvent.ACTION_MOVE:
					{
						break;
					}
				}
				return false;
			}        	
        });
        
        TireIndx[0]  = (Button)findViewById(R.id.btnTire1);
        TireIndx[1]  = (Button)findViewById(R.id.btnTire2);
        TireIndx[2]  = (Button)findViewById(R.id.btnTire3);
        TireIndx[3]  = (Button)findViewById(R.id.btnTire4);
        TireIndx[4]  = (Button)findViewById(R.id.btnTire5);
        TireIndx[5]  = (Button)findViewById(R.id.btnTire6);
        TireIndx[6]  = (Button)findViewById(R.id.btnTire7);
        TireIndx[7]  = (Button)findViewById(R.id.btnTire8);
        TireIndx[8]  = (Button)findViewById(R.id.btnTire9);
        TireIndx[9]  = (Button)findViewById(R.id.btnTire10);
        TireIndx[10] = (Button)findViewById(R.id.btnTire11);
        TireIndx[11] = (Button)findViewById(R.id.btnTire12);
        TireIndx[12] = (Button)findViewById(R.id.btnTire13);
        TireIndx[13] = (Button)findViewById(R.id.btnTire14);
        TireIndx[14] = (Button)findViewById(R.id.btnTire15);
        
        TireIndx[15] = (Button)findViewById(R.id.btnTire16);
        TireIndx[16] = (Button)findViewById(R.id.btnTire17);
        TireIndx[17] = (Button)findViewById(R.id.btnTire18);
        TireIndx[18] = (Button)findViewById(R.id.btnTire19);
        TireIndx[19] = (Button)findViewById(R.id.btnTire20);
        TireIndx[20] = (Button)findViewById(R.id.btnTire21);
        TireIndx[21] = (Button)findViewById(R.id.btnTire22);
        TireIndx[22] = (Button)findViewById(R.id.btnTire23);
        TireIndx[23] = (Button)findViewById(R.id.btnTire24);
        TireIndx[24] = (Button)findViewById(R.id.btnTire25);
        TireIndx[25] = (Button)findViewById(R.id.btnTire26);
        TireIndx[26] = (Button)findViewById(R.id.btnTire27);
        TireIndx[27] = (Button)findViewById(R.id.btnTire28);
        TireIndx[28] = (Button)findViewById(R.id.btnTire29);
        TireIndx[29] = (Button)findViewById(R.id.btnTire30);

        TireIndx[0].setOnTouchListener(myListener);
        TireIndx[1].setOnTouchListener(myListener);
        TireIndx[2].setOnTouchListener(myListener);
        TireIndx[3].setOnTouchListener(myListener);
        TireIndx[4].setOnTouchListener(myListener);
        TireIndx[5].setOnTouchListener(myListener);
        TireIndx[6].setOnTouchListener(myListener);
        TireIndx[7].setOnTouchListener(myListener);
        TireIndx[8].setOnTouchListener(myListener);
        TireIndx[9].setOnTouchListener(myListener);
        TireIndx[10].setOnTouchListener(myListener);
        TireIndx[11].setOnTouchListener(myListener);
        TireIndx[12].setOnTouchListener(myListener);
        TireIndx[13].setOnTouchListener(myListener);
        TireIndx[14].setOnTouchListener(myListener);

        TireIndx[15].setOnTouchListener(myListener);
        TireIndx[16].setOnTouchListener(myListener);
        TireIndx[17].setOnTouchListener(myListener);
        TireIndx[18].setOnTouchListener(myListener);
        TireIndx[19].setOnTouchListener(myListener);
        TireIndx[20].setOnTouchListener(myListener);
        TireIndx[21].setOnTouchListener(myListener);
        TireIndx[22].setOnTouchListener(myListener);
        TireIndx[23].setOnTouchListener(myListener);
        TireIndx[24].setOnTouchListener(myListener);
        TireIndx[25].setOnTouchListener(myListener);
        TireIndx[26].setOnTouchListener(myListener);
        TireIndx[27].setOnTouchListener(myListener);
        TireIndx[28].setOnTouchListener(myListener);
        TireIndx[29].setOnTouchListener(myListener);
    }
    
    // Tapping two different tires swaps their position labels
    private View.OnTouchListener myListener = new View.OnTouchListener() 
    {
		@Override
		public boolean onTouch(View v, MotionEvent ev) 
		{
			// The tag gives the tapped button's 1-based position, and TireIndx[tag-1] is that same
			// button.
			int tag = Integer.parseInt(v.getTag().toString());
	        
	        final int action = ev.getAction();
		    switch (action) 
		    {
		    	case MotionEvent.ACTION_DOWN: 
		    	{
		    		if(DEBUG) Log.d(TAG, "btnTire" + v.getTag() + " ACTION_DOWN " + tag);

		    		// First tap selects the tire and highlights it with Drawable_Down.
		    		if(ChangeList.size() == 0)
					{
						TireIndx[tag-1].setBackground(Drawable_Down);
						ChangeList.add(TireIndx[tag-1]);
					}
					else
					{
						if( ChangeList.get(0) != TireIndx[tag-1] )
						{
							// second tire selected: swap the two labels
							TireIndx[tag-1].setBackground(Drawable_Down);
							ChangeList.add(TireIndx[tag-1]);
							
	                        int tag_1 = Integer.parseInt(ChangeList.get(0).getTag().toString());
	                        String text_1 = (String) ChangeList.get(0).getText();
	                        
	                        int tag_2 = Integer.parseInt(ChangeList.get(1).getTag().toString());
	                        String text_2 = (String) ChangeList.get(1).getText();

	                        // TireStr is updated together with the button text, so a rotation
	                        // keeps the swap.
	                        TireIndx[tag_1-1].setText(text_2);
	                        TireStr[tag_1-1] = text_2;
							TireIndx[tag_2-1].setText(text_1);
							TireStr[tag_2-1] = text_1;
							
							// Each background follows its new label: None when it matches the tag
							// again, Up otherwise. Worked case: select tire 3 (label "3"), then
							// tire 7 (label "7"); tire 3 shows "7", tire 7 shows "3" and both turn
							// Up, and swapping them again restores both to None.
							if(TireIndx[tag_1-1].getTag().toString().equals(TireIndx[tag_1-1].getText().toString()))
								TireIndx[tag_1-1].setBackground(Drawable_None);
							else
								TireIndx[tag_1-1].setBackground(Drawable_Up);
							if(TireIndx[tag_2-1].getTag().toString().equals(TireIndx[tag_2-1].getText().toString()))
								TireIndx[tag_2-1].setBackground(Drawable_None);
							else
								TireIndx[tag_2-1].setBackground(Drawable_Up);
							
							ChangeList.clear();
						}
						else
						{
							// Tapping the selected tire again cancels the selection and restores
							// its None or Up background by the same tag-versus-label test.
							if(TireIndx[tag-1].getTag().toString().equals(TireIndx[tag-1].getText().toString()))
								TireIndx[tag-1].setBackground(Drawable_None);
							else
								TireIndx[tag-1].setBackground(Drawable_Up);
							
							ChangeList.clear();
						}
					}
					
		    		return true;
		    	}
		    	// Cancel, outside and up events are consumed so the tap acts only once, on
		    	// ACTION_DOWN.
		    	case MotionEvent.ACTION_CANCEL: 
		    	{
		    		return true;
		    	}
		    	case MotionEvent.ACTION_OUTSIDE: 
		    	{
		    		return true;
		    	}
		    	case MotionEvent.ACTION_UP: 
		    	{
		    		return true;
		    	}
		    	
		    	case MotionEvent.ACTION_MOVE: 
		    	{
			    	break; 
		    	}
		    }
		    
		    return false;
		}    	
    };
    
    /**
     * Disables and dims to half opacity each tire whose TPMSMainActivity.TireSwitch entry is
     * false; disabled buttons do not reach myListener, so those positions cannot be selected or
     * swapped. Enabled entries are left as they are, so this only ever turns buttons off.
     */
    private void iniInterface()
    {
    	if(DEBUG) Log.d(TAG, "iniInterface");
    	
    	for(int i=0;i<TireIndx.length;i++)
		{
				if( !TPMSMainActivity.TireSwitch[i] )
				{
					TireIndx[i].setEnabled(false);
					TireIndx[i].setAlpha(0.5f);
				}
		}
    }
}
