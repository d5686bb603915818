package com.velvanor;

import android.app.Activity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TPMSMainActivity extends Activity implements GestureDetector.OnGestureListener{
	
	float x,y;
	private LinearLayout[]  TireDV;
	private static FrameLayout[]  TireV = new FrameLayout[30];
	private static TextView[] tvPres = new TextView[30];
	private TextView[] tvPresU;
	private static TextView[] tvTemp = new TextView[30];
	private TextView[] tvTempU;
	private ImageView[]  imAlert;
	private ImageView[]  imTemp;
	private ImageView[]  imTire;
	private ImageView[]  imSignal;
	private ImageView[]  imbat;
	private FrameLayout RearView;
	private FrameLayout FrontView;
	private FrameLayout FrontDebug;
	private ImageView imBLEbg;
	private TextView tvtitle;
	public static String[] TireFRID = new String[2];
	// temp alarm sound
	public static Boolean AlertTemp = false;
	int ifIndex;

	//Handle all body views
	private void BodyHandle() {
		Log.i("TPMSMain","BodyHandle");
		
		imTire[0] =  (ImageView)findViewById(R.id.imTire1);
		imTire[1] =  (ImageView)findViewById(R.id.imTire2);
		imTire[2] =  (ImageView)findViewById(R.id.imTire3);
		imTire[3] =  (ImageView)findViewById(R.id.imTire4);
		imTire[4] =  (ImageView)findViewById(R.id.imTire5);
		imTire[5] =  (ImageView)findViewById(R.id.imTire6);
		imTire[6] =  (ImageView)findViewById(R.id.imTire7);
		imTire[7] =  (ImageView)findViewById(R.id.imTire8);
		imTire[8] =  (ImageView)findViewById(R.id.imTire9);
		imTire[9] =  (ImageView)findViewById(R.id.imTire10);
		imTire[10] =  (ImageView)findViewById(R.id.imTire11);
		imTire[11] =  (ImageView)findViewById(R.id.imTire12);
		imTire[12] =  (ImageView)findViewById(R.id.imTire13);
		imTire[13] =  (ImageView)findViewById(R.id.imTire14);
		imTire[14] =  (ImageView)findViewById(R.id.imTire15);
		imTire[15] =  (ImageView)findViewById(R.id.imTire16);
		imTire[16] =  (ImageView)findViewById(R.id.imTire17);
		imTire[17] =  (ImageView)findViewById(R.id.imTire18);
		imTire[18] =  (ImageView)findViewById(R.id.imTire19);
		imTire[19] =  (ImageView)findViewById(R.id.imTire20);
		imTire[20] =  (ImageView)findViewById(R.id.imTire21);
		imTire[21] =  (ImageView)findViewById(R.id.imTire22);
		imTire[22] =  (ImageView)findViewById(R.id.imTire23);
		imTire[23] =  (ImageView)findViewById(R.id.imTire24);
		imTire[24] =  (ImageView)findViewById(R.id.imTire25);
		imTire[25] =  (ImageView)findViewById(R.id.imTire26);
		imTire[26] =  (ImageView)findViewById(R.id.imTire27);
		imTire[27] =  (ImageView)findViewById(R.id.imTire28);
		imTire[28] =  (ImageView)findViewById(R.id.imTire29);
		imTire[29] =  (ImageView)findViewById(R.id.imTire30);
		for(int i =0;i < imTire.length;i++) {
		imTire[i].setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// a tap stops the alarm, a swipe switches the tire page
				float y1 = 20.0F;
				float x1 = 20.0F;
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Log.i("TPMSMain","mAlertSoundStop Down");
						x = event.getRawX();
						y = event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						if((Math.abs(event.getRawX() - x) < x1) &&
								(Math.abs(event.getRawY() - y) < y1)) {
							if(AlertTemp == true) {
								mAlertSoundStop();
								AlertTemp = false;
								TPMSMainActivity.SendTpmsCMDE1((byte)0);
							}
									
						}else{
							if(event.getRawX() > x) {
								if(ifIndex != 0)
									setTireView(ifIndex - 1);
							} else {
								if(ifIndex != 1 && TireFRID[1] != null)
									setTireView(ifIndex + 1);
							}
								
							Log.i("TPMSMain","mAlertSoundStop Moveing "+ifIndex);
						}
						break;
					default:
						break;
				}
				return true;
			}
		});
		}

		TireV[0] =  (FrameLayout)findViewById(R.id.Data1);
		TireV[1] =  (FrameLayout)findViewById(R.id.Data2);
		TireV[2] =  (FrameLayout)findViewById(R.id.Data3);
		TireV[3] =  (FrameLayout)findViewById(R.id.Data4);
		TireV[4] =  (FrameLayout)findViewById(R.id.Data5);
		TireV[5] =  (FrameLayout)findViewById(R.id.Data6);
		TireV[6] =  (FrameLayout)findViewById(R.id.Data7);
		TireV[7] =  (FrameLayout)findViewById(R.id.Data8);
		TireV[8] =  (FrameLayout)findViewById(R.id.Data9);
		TireV[9] =  (FrameLayout)findViewById(R.id.Data10);
		TireV[10] =  (FrameLayout)findViewById(R.id.Data11);
		TireV[11] =  (FrameLayout)findViewById(R.id.Data12);
		TireV[12] =  (FrameLayout)findViewById(R.id.Data13);
		TireV[13] =  (FrameLayout)findViewById(R.id.Data14);
		TireV[14] =  (FrameLayout)findViewById(R.id.Data15);
		TireV[15] =  (FrameLayout)findViewById(R.id.Data16);
		TireV[16] =  (FrameLayout)findViewById(R.id.Data17);
		TireV[17] =  (FrameLayout)findViewById(R.id.Data18);
		TireV[18] =  (FrameLayout)findViewById(R.id.Data19);
		TireV[19] =  (FrameLayout)findViewById(R.id.Data20);
		TireV[20] =  (FrameLayout)findViewById(R.id.Data21);
		TireV[21] =  (FrameLayout)findViewById(R.id.Data22);
		TireV[22] =  (FrameLayout)findViewById(R.id.Data23);
		TireV[23] =  (FrameLayout)findViewById(R.id.Data24);
		TireV[24] =  (FrameLayout)findViewById(R.id.Data25);
		TireV[25] =  (FrameLayout)findViewById(R.id.Data26);
		TireV[26] =  (FrameLayout)findViewById(R.id.Data27);
		TireV[27] =  (FrameLayout)findViewById(R.id.Data28);
		TireV[28] =  (FrameLayout)findViewById(R.id.Data29);
		TireV[29] =  (FrameLayout)findViewById(R.id.Data30);
		
		TireDV[0] =  (LinearLayout)findViewById(R.id.DV1);
		TireDV[1] =  (LinearLayout)findViewById(R.id.DV2);
		TireDV[2] =  (LinearLayout)findViewById(R.id.DV3);
		TireDV[3] =  (LinearLayout)findViewById(R.id.DV4);
		TireDV[4] =  (LinearLayout)findViewById(R.id.DV5);
		TireDV[5] =  (LinearLayout)findViewById(R.id.DV6);
		TireDV[6] =  (LinearLayout)findViewById(R.id.DV7);
		TireDV[7] =  (LinearLayout)findViewById(R.id.DV8);
		TireDV[8] =  (LinearLayout)findViewById(R.id.DV9);
		TireDV[9] =  (LinearLayout)findViewById(R.id.DV10);
		TireDV[10] =  (LinearLayout)findViewById(R.id.DV11);
		TireDV[11] =  (LinearLayout)findViewById(R.id.DV12);
		TireDV[12] =  (LinearLayout)findViewById(R.id.DV13);
		TireDV[13] =  (LinearLayout)findViewById(R.id.DV14);
		TireDV[14] =  (LinearLayout)findViewById(R.id.DV15);
		TireDV[15] =  (LinearLayout)findViewById(R.id.DV16);
		TireDV[16] =  (LinearLayout)findViewById(R.id.DV17);
		TireDV[17] =  (LinearLayout)findViewById(R.id.DV18);
		TireDV[18] =  (LinearLayout)findViewById(R.id.DV19);
		TireDV[19] =  (LinearLayout)findViewById(R.id.DV20);
		TireDV[20] =  (LinearLayout)findViewById(R.id.DV21);
		TireDV[21] =  (LinearLayout)findViewById(R.id.DV22);
		TireDV[22] =  (LinearLayout)findViewById(R.id.DV23);
		TireDV[23] =  (LinearLayout)findViewById(R.id.DV24);
		TireDV[24] =  (LinearLayout)findViewById(R.id.DV25);
		TireDV[25] =  (LinearLayout)findViewById(R.id.DV26);
		TireDV[26] =  (LinearLayout)findViewById(R.id.DV27);
		TireDV[27] =  (LinearLayout)findViewById(R.id.DV28);
		TireDV[28] =  (LinearLayout)findViewById(R.id.DV29);
		TireDV[29] =  (LinearLayout)findViewById(R.id.DV30);
		
		imAlert[0] =  (ImageView)findViewById(R.id.imAlert1);
		imAlert[1] =  (ImageView)findViewById(R.id.imAlert2);
		imAlert[2] =  (ImageView)findViewById(R.id.imAlert3);
		imAlert[3] =  (ImageView)findViewById(R.id.imAlert4);
		imAlert[4] =  (ImageView)findViewById(R.id.imAlert5);
		imAlert[5] =  (ImageView)findViewById(R.id.imAlert6);
		imAlert[6] =  (ImageView)findViewById(R.id.imAlert7);
		imAlert[7] =  (ImageView)findViewById(R.id.imAlert8);
		imAlert[8] =  (ImageView)findViewById(R.id.imAlert9);
		imAlert[9] =  (ImageView)findViewById(R.id.imAlert10);
		imAlert[10] =  (ImageView)findViewById(R.id.imAlert11);
		imAlert[11] =  (ImageView)findViewById(R.id.imAlert12);
		imAlert[12] =  (ImageView)findViewById(R.id.imAlert13);
		imAlert[13] =  (ImageView)findViewById(R.id.imAlert14);
		imAlert[14] =  (ImageView)findViewById(R.id.imAlert15);
		imAlert[15] =  (ImageView)findViewById(R.id.imAlert16);
		imAlert[16] =  (ImageView)findViewById(R.id.imAlert17);
		imAlert[17] =  (ImageView)findViewById(R.id.imAlert18);
		imAlert[18] =  (ImageView)findViewById(R.id.imAlert19);
		imAlert[19] =  (ImageView)findViewById(R.id.imAlert20);
		imAlert[20] =  (ImageView)findViewById(R.id.imAlert21);
		imAlert[21] =  (ImageView)findViewById(R.id.imAlert22);
		imAlert[22] =  (ImageView)findViewById(R.id.imAlert23);
		imAlert[23] =  (ImageView)findViewById(R.id.imAlert24);
		imAlert[24] =  (ImageView)findViewById(R.id.imAlert25);
		imAlert[25] =  (ImageView)findViewById(R.id.imAlert26);
		imAlert[26] =  (ImageView)findViewById(R.id.imAlert27);
		imAlert[27] =  (ImageView)findViewById(R.id.imAlert28);
		imAlert[28] =  (ImageView)findViewById(R.id.imAlert29);
		imAlert[29] =  (ImageView)findViewById(R.id.imAlert30);

		tvPres[0] =  (TextView)findViewById(R.id.tvPres1);
		tvPres[1] =  (TextView)findViewById(R.id.tvPres2);
		tvPres[2] =  (TextView)findViewById(R.id.tvPres3);
		tvPres[3] =  (TextView)findViewById(R.id.tvPres4);
		tvPres[4] =  (TextView)findViewById(R.id.tvPres5);
		tvPres[5] =  (TextView)findViewById(R.id.tvPres6);
		tvPres[6] =  (TextView)findViewById(R.id.tvPres7);
		tvPres[7] =  (TextView)findViewById(R.id.tvPres8);
		tvPres[8] =  (TextView)findViewById(R.id.tvPres9);
		tvPres[9] =  (TextView)findViewById(R.id.tvPres10);
		tvPres[10] =  (TextView)findViewById(R.id.tvPres11);
		tvPres[11] =  (TextView)findViewById(R.id.tvPres12);
		tvPres[12] =  (TextView)findViewById(R.id.tvPres13);
		tvPres[13] =  (TextView)findViewById(R.id.tvPres14);
		tvPres[14] =  (TextView)findViewById(R.id.tvPres15);
		tvPres[15] =  (TextView)findViewById(R.id.tvPres16);
		tvPres[16] =  (TextView)findViewById(R.id.tvPres17);
		tvPres[17] =  (TextView)findViewById(R.id.tvPres18);
		tvPres[18] =  (TextView)findViewById(R.id.tvPres19);
		tvPres[19] =  (TextView)findViewById(R.id.tvPres20);
		tvPres[20] =  (TextView)findViewById(R.id.tvPres21);
		tvPres[21] =  (TextView)findViewById(R.id.tvPres22);
		tvPres[22] =  (TextView)findViewById(R.id.tvPres23);
		tvPres[23] =  (TextView)findViewById(R.id.tvPres24);
		tvPres[24] =  (TextView)findViewById(R.id.tvPres25);
		tvPres[25] =  (TextView)findViewById(R.id.tvPres26);
		tvPres[26] =  (TextView)findViewById(R.id.tvPres27);
		tvPres[27] =  (TextView)findViewById(R.id.tvPres28);
		tvPres[28] =  (TextView)findViewById(R.id.tvPres29);
		tvPres[29] =  (TextView)findViewById(R.id.tvPres30);

		tvPresU[0] =  (TextView)findViewById(R.id.tvPresU1);
		tvPresU[1] =  (TextView)findViewById(R.id.tvPresU2);
		tvPresU[2] =  (TextView)findViewById(R.id.tvPresU3);
		tvPresU[3] =  (TextView)findViewById(R.id.tvPresU4);
		tvPresU[4] =  (TextView)findViewById(R.id.tvPresU5);
		tvPresU[5] =  (TextView)findViewById(R.id.tvPresU6);
		tvPresU[6] =  (TextView)findViewById(R.id.tvPresU7);
		tvPresU[7] =  (TextView)findViewById(R.id.tvPresU8);
		tvPresU[8] =  (TextView)findViewById(R.id.tvPresU9);
		tvPresU[9] =  (TextView)findViewById(R.id.tvPresU10);
		tvPresU[10] =  (TextView)findViewById(R.id.tvPresU11);
		tvPresU[11] =  (TextView)findViewById(R.id.tvPresU12);
		tvPresU[12] =  (TextView)findViewById(R.id.tvPresU13);
		tvPresU[13] =  (TextView)findViewById(R.id.tvPresU14);
		tvPresU[14] =  (TextView)findViewById(R.id.tvPresU15);
		tvPresU[15] =  (TextView)findViewById(R.id.tvPresU16);
		tvPresU[16] =  (TextView)findViewById(R.id.tvPresU17);
		tvPresU[17] =  (TextView)findViewById(R.id.tvPresU18);
		tvPresU[18] =  (TextView)findViewById(R.id.tvPresU19);
		tvPresU[19] =  (TextView)findViewById(R.id.tvPresU20);
		tvPresU[20] =  (TextView)findViewById(R.id.tvPresU21);
		tvPresU[21] =  (TextView)findViewById(R.id.tvPresU22);
		tvPresU[22] =  (TextView)findViewById(R.id.tvPresU23);
		tvPresU[23] =  (TextView)findViewById(R.id.tvPresU24);
		tvPresU[24] =  (TextView)findViewById(R.id.tvPresU25);
		tvPresU[25] =  (TextView)findViewById(R.id.tvPresU26);
		tvPresU[26] =  (TextView)findViewById(R.id.tvPresU27);
		tvPresU[27] =  (TextView)findViewById(R.id.tvPresU28);
		tvPresU[28] =  (TextView)findViewById(R.id.tvPresU29);
		tvPresU[29] =  (TextView)findViewById(R.id.tvPresU30);

		imTemp[0] =  (ImageView)findViewById(R.id.imTemp1);
		imTemp[1] =  (ImageView)findViewById(R.id.imTemp2);
		imTemp[2] =  (ImageView)findViewById(R.id.imTemp3);
		imTemp[3] =  (ImageView)findViewById(R.id.imTemp4);
		imTemp[4] =  (ImageView)findViewById(R.id.imTemp5);
		imTemp[5] =  (ImageView)findViewById(R.id.imTemp6);
		imTemp[6] =  (ImageView)findViewById(R.id.imTemp7);
		imTemp[7] =  (ImageView)findViewById(R.id.imTemp8);
		imTemp[8] =  (ImageView)findViewById(R.id.imTemp9);
		imTemp[9] =  (ImageView)findViewById(R.id.imTemp10);
		imTemp[10] =  (ImageView)findViewById(R.id.imTemp11);
		imTemp[11] =  (ImageView)findViewById(R.id.imTemp12);
		imTemp[12] =  (ImageView)findViewById(R.id.imTemp13);
		imTemp[13] =  (ImageView)findViewById(R.id.imTemp14);
		imTemp[14] =  (ImageView)findViewById(R.id.imTemp15);
		imTemp[15] =  (ImageView)findViewById(R.id.imTemp16);
		imTemp[16] =  (ImageView)findViewById(R.id.imTemp17);
		imTemp[17] =  (ImageView)findViewById(R.id.imTemp18);
		imTemp[18] =  (ImageView)findViewById(R.id.imTemp19);
		imTemp[19] =  (ImageView)findViewById(R.id.imTemp20);
		imTemp[20] =  (ImageView)findViewById(R.id.imTemp21);
		imTemp[21] =  (ImageView)findViewById(R.id.imTemp22);
		imTemp[22] =  (ImageView)findViewById(R.id.imTemp23);
		imTemp[23] =  (ImageView)findViewById(R.id.imTemp24);
		imTemp[24] =  (ImageView)findViewById(R.id.imTemp25);
		imTemp[25] =  (ImageView)findViewById(R.id.imTemp26);
		imTemp[26] =  (ImageView)findViewById(R.id.imTemp27);
		imTemp[27] =  (ImageView)findViewById(R.id.imTemp28);
		imTemp[28] =  (ImageView)findViewById(R.id.imTemp29);
		imTemp[29] =  (ImageView)findViewById(R.id.imTemp30);

		tvTemp[0] =  (TextView)findViewById(R.id.tvTemp1);
		tvTemp[1] =  (TextView)findViewById(R.id.tvTemp2);
		tvTemp[2] =  (TextView)findViewById(R.id.tvTemp3);
		tvTemp[3] =  (TextView)findViewById(R.id.tvTemp4);
		tvTemp[4] =  (TextView)findViewById(R.id.tvTemp5);
		tvTemp[5] =  (TextView)findViewById(R.id.tvTemp6);
		tvTemp[6] =  (TextView)findViewById(R.id.tvTemp7);
		tvTemp[7] =  (TextView)findViewById(R.id.tvTemp8);
		tvTemp[8] =  (TextView)findViewById(R.id.tvTemp9);
		tvTemp[9] =  (TextView)findViewById(R.id.tvTemp10);
		tvTemp[10] =  (TextView)findViewById(R.id.tvTemp11);
		tvTemp[11] =  (TextView)findViewById(R.id.tvTemp12);
		tvTemp[12] =  (TextView)findViewById(R.id.tvTemp13);
		tvTemp[13] =  (TextView)findViewById(R.id.tvTemp14);
		tvTemp[14] =  (TextView)findViewById(R.id.tvTemp15);
		tvTemp[15] =  (TextView)findViewById(R.id.tvTemp16);
		tvTemp[16] =  (TextView)findViewById(R.id.tvTemp17);
		tvTemp[17] =  (TextView)findViewById(R.id.tvTemp18);
		tvTemp[18] =  (TextView)findViewById(R.id.tvTemp19);
		tvTemp[19] =  (TextView)findViewById(R.id.tvTemp20);
		tvTemp[20] =  (TextView)findViewById(R.id.tvTemp21);
		tvTemp[21] =  (TextView)findViewById(R.id.tvTemp22);
		tvTemp[22] =  (TextView)findViewById(R.id.tvTemp23);
		tvTemp[23] =  (TextView)findViewById(R.id.tvTemp24);
		tvTemp[24] =  (TextView)findViewById(R.id.tvTemp25);
		tvTemp[25] =  (TextView)findViewById(R.id.tvTemp26);
		tvTemp[26] =  (TextView)findViewById(R.id.tvTemp27);
		tvTemp[27] =  (TextView)findViewById(R.id.tvTemp28);
		tvTemp[28] =  (TextView)findViewById(R.id.tvTemp29);
		tvTemp[29] =  (TextView)findViewById(R.id.tvTemp30);

		tvTempU[0] =  (TextView)findViewById(R.id.tvTempU1);
		tvTempU[1] =  (TextView)findViewById(R.id.tvTempU2);
		tvTempU[2] =  (TextView)findViewById(R.id.tvTempU3);
		tvTempU[3] =  (TextView)findViewById(R.id.tvTempU4);
		tvTempU[4] =  (TextView)findViewById(R.id.tvTempU5);
		tvTempU[5] =  (TextView)findViewById(R.id.tvTempU6);
		tvTempU[6] =  (TextView)findViewById(R.id.tvTempU7);
		tvTempU[7] =  (TextView)findViewById(R.id.tvTempU8);
		tvTempU[8] =  (TextView)findViewById(R.id.tvTempU9);
		tvTempU[9] =  (TextView)findViewById(R.id.tvTempU10);
		tvTempU[10] =  (TextView)findViewById(R.id.tvTempU11);
		tvTempU[11] =  (TextView)findViewById(R.id.tvTempU12);
		tvTempU[12] =  (TextView)findViewById(R.id.tvTempU13);
		tvTempU[13] =  (TextView)findViewById(R.id.tvTempU14);
		tvTempU[14] =  (TextView)findViewById(R.id.tvTempU15);
		tvTempU[15] =  (TextView)findViewById(R.id.tvTempU16);
		tvTempU[16] =  (TextView)findViewById(R.id.tvTempU17);
		tvTempU[17] =  (TextView)findViewById(R.id.tvTempU18);
		tvTempU[18] =  (TextView)findViewById(R.id.tvTempU19);
		tvTempU[19] =  (TextView)findViewById(R.id.tvTempU20);
		tvTempU[20] =  (TextView)findViewById(R.id.tvTempU21);
		tvTempU[21] =  (TextView)findViewById(R.id.tvTempU22);
		tvTempU[22] =  (TextView)findViewById(R.id.tvTempU23);
		tvTempU[23] =  (TextView)findViewById(R.id.tvTempU24);
		tvTempU[24] =  (TextView)findViewById(R.id.tvTempU25);
		tvTempU[25] =  (TextView)findViewById(R.id.tvTempU26);
		tvTempU[26] =  (TextView)findViewById(R.id.tvTempU27);
		tvTempU[27] =  (TextView)findViewById(R.id.tvTempU28);
		tvTempU[28] =  (TextView)findViewById(R.id.tvTempU29);
		tvTempU[29] =  (TextView)findViewById(R.id.tvTempU30);

		imSignal[0] =  (ImageView)findViewById(R.id.imSignal1);
		imSignal[1] =  (ImageView)findViewById(R.id.imSignal2);
		imSignal[2] =  (ImageView)findViewById(R.id.imSignal3);
		imSignal[3] =  (ImageView)findViewById(R.id.imSignal4);
		imSignal[4] =  (ImageView)findViewById(R.id.imSignal5);
		imSignal[5] =  (ImageView)findViewById(R.id.imSignal6);
		imSignal[6] =  (ImageView)findViewById(R.id.imSignal7);
		imSignal[7] =  (ImageView)findViewById(R.id.imSignal8);
		imSignal[8] =  (ImageView)findViewById(R.id.imSignal9);
		imSignal[9] =  (ImageView)findViewById(R.id.imSignal10);
		imSignal[10] =  (ImageView)findViewById(R.id.imSignal11);
		imSignal[11] =  (ImageView)findViewById(R.id.imSignal12);
		imSignal[12] =  (ImageView)findViewById(R.id.imSignal13);
		imSignal[13] =  (ImageView)findViewById(R.id.imSignal14);
		imSignal[14] =  (ImageView)findViewById(R.id.imSignal15);
		imSignal[15] =  (ImageView)findViewById(R.id.imSignal16);
		imSignal[16] =  (ImageView)findViewById(R.id.imSignal17);
		imSignal[17] =  (ImageView)findViewById(R.id.imSignal18);
		imSignal[18] =  (ImageView)findViewById(R.id.imSignal19);
		imSignal[19] =  (ImageView)findViewById(R.id.imSignal20);
		imSignal[20] =  (ImageView)findViewById(R.id.imSignal21);
		imSignal[21] =  (ImageView)findViewById(R.id.imSignal22);
		imSignal[22] =  (ImageView)findViewById(R.id.imSignal23);
		imSignal[23] =  (ImageView)findViewById(R.id.imSignal24);
		imSignal[24] =  (ImageView)findViewById(R.id.imSignal25);
		imSignal[25] =  (ImageView)findViewById(R.id.imSignal26);
		imSignal[26] =  (ImageView)findViewById(R.id.imSignal27);
		imSignal[27] =  (ImageView)findViewById(R.id.imSignal28);
		imSignal[28] =  (ImageView)findViewById(R.id.imSignal29);
		imSignal[29] =  (ImageView)findViewById(R.id.imSignal30);
		
		imbat[0] =  (ImageView)findViewById(R.id.imbat1);
		imbat[1] =  (ImageView)findViewById(R.id.imbat2);
		imbat[2] =  (ImageView)findViewById(R.id.imbat3);
		imbat[3] =  (ImageView)findViewById(R.id.imbat4);
		imbat[4] =  (ImageView)findViewById(R.id.imbat5);
		imbat[5] =  (ImageView)findViewById(R.id.imbat6);
		imbat[6] =  (ImageView)findViewById(R.id.imbat7);
		imbat[7] =  (ImageView)findViewById(R.id.imbat8);
		imbat[8] =  (ImageView)findViewById(R.id.imbat9);
		imbat[9] =  (ImageView)findViewById(R.id.imbat10);
		imbat[10] =  (ImageView)findViewById(R.id.imbat11);
		imbat[11] =  (ImageView)findViewById(R.id.imbat12);
		imbat[12] =  (ImageView)findViewById(R.id.imbat13);
		imbat[13] =  (ImageView)findViewById(R.id.imbat14);
		imbat[14] =  (ImageView)findViewById(R.id.imbat15);
		imbat[15] =  (ImageView)findViewById(R.id.imbat16);
		imbat[16] =  (ImageView)findViewById(R.id.imbat17);
		imbat[17] =  (ImageView)findViewById(R.id.imbat18);
		imbat[18] =  (ImageView)findViewById(R.id.imbat19);
		imbat[19] =  (ImageView)findViewById(R.id.imbat20);
		imbat[20] =  (ImageView)findViewById(R.id.imbat21);
		imbat[21] =  (ImageView)findViewById(R.id.imbat22);
		imbat[22] =  (ImageView)findViewById(R.id.imbat23);
		imbat[23] =  (ImageView)findViewById(R.id.imbat24);
		imbat[24] =  (ImageView)findViewById(R.id.imbat25);
		imbat[25] =  (ImageView)findViewById(R.id.imbat26);
		imbat[26] =  (ImageView)findViewById(R.id.imbat27);
		imbat[27] =  (ImageView)findViewById(R.id.imbat28);
		imbat[28] =  (ImageView)findViewById(R.id.imbat29);
		imbat[29] =  (ImageView)findViewById(R.id.imbat30);
		
		imBLEbg = (ImageView)findViewById(R.id.imBLEbg);
		FrontView = (FrameLayout)findViewById(R.id.FrontView);
		FrontDebug = (FrameLayout)findViewById(R.id.FrontDebug);
		RearView = (FrameLayout)findViewById(R.id.RearView);
		tvtitle = (TextView)findViewById(R.id.tvTitle);
		
		FrontView.setVisibility(View.INVISIBLE);
		FrontDebug.setVisibility(View.INVISIBLE);
		RearView.setVisibility(View.INVISIBLE);
		
	}

}
