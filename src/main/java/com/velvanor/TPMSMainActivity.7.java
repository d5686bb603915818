package com.velvanor;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TPMSMainActivity extends Activity implements GestureDetector.OnGestureListener {
    public static String TireFRID[] = new String[2];
    public static String TireID[] = new String[30];
    public static String mTireID[] = new String[30];
    private static FrameLayout TireV[] = new FrameLayout[30];
    private static int mTimerIni = 0;
    public static boolean checkID = false;
    public static Boolean TireSwitch[] = new Boolean[30];
    private Database mDB;

    private static ArrayList TireDataList = new ArrayList();

    private static byte[] TXTpmsPacket = {0x53, 0, 0, 0, 0, 0, 0, 0, 0x0a};
    private static byte[] TXTpmsPacketTmp = {0, 0, 0, 0, 0, 0, 0};

    private static byte[] TpmsPacket = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static byte[] RxTpmsPacket = {0, 0, 0, 0, 0, 0, 0, 0, 0};

    private static ArrayList tireCount = new ArrayList();
    public static String swrev_str[] = new String[3];

    public static int mState = 20;
    public static int HPres[] = new int[2];
    public static int LPres[] = new int[2];
    public static int Temp[] = new int[2];
    boolean MainChange, mBLEinit;

    public static TPMSMainActivity currentActobj;

    Timer mCmdA9Timer, mCmdD0Timer, mCmdABTimer;
    TimerTask CmdA9task, CmdD0task, CmdABtask;
    static Byte CmdA9Post, CmdD0Post, CmdABPost;

    private static boolean inBounds(byte no, int count) {
        int n = no & 0xff;
        return n >= 1 && n <= count;
    }

    private void handleTpmsPacket() {
        Log.i("TPMSMain", "handleTpmsPacket " + TpmsPacket[1] + " " + TpmsPacket[3]);
        String str="\r\nRX CMD :";

        for (int i = 0; i < TXTpmsPacket.length; i++) {
            str = str + String.format(" %02x", TpmsPacket[i]);
        }
        DebugText(currentActobj, str, Color.BLUE);

        if((TpmsPacket[1]==(byte)0xB5) && inBounds(TpmsPacket[3], TireID.length) && (TireID[TpmsPacket[3]-1]!=null)) {
            Log.i("TPMSMain", "handleTpmsPacket "+mTireID[TpmsPacket[3]-1]);

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss");
            String filepath = df.format(new Date())+",";

            filepath+=String.format("%02x,",TpmsPacket[3]);
            filepath+=TireID[TpmsPacket[3]-1].replace("\n","")+",";
            filepath+=String.format("%d,",(TpmsPacket[4]&0xff)-50);
            filepath+=String.format("%d,",(TpmsPacket[5]&0xff)*6);
            filepath+=String.format("%02x\n",TpmsPacket[6]);

            currentActobj.writeCmdLogFile(filepath);
        }

        int code;
        byte carType, tireNo;
        boolean inRange;

        switch (TpmsPacket[1]) {
            case (byte) 0xC1:
            case (byte) 0xF1:
                // nothing to do for these codes
                break;
            case (byte) 0xFD: // getSwVersion
                Log.e("RDTPMSVersion", ByteArray(TXTpmsPacket)+","+ByteArray(RxTpmsPacket));
                if(TXTpmsPacket[2]!=RxTpmsPacket[2]) return;
                if(TpmsPacket[2]==0) {
                    Arrays.fill(swrev_str, null);
                    swrev_str[0] = String.format("20%02x/%02x/%02x v%01x.%01x",
                            TpmsPacket[3], TpmsPacket[4], TpmsPacket[5],
                            ((TpmsPacket[6] & 0xf0) >> 4) & 0x0f, TpmsPacket[6] & 0x0f);
                    Log.i("TPMSMain", "Version 0 " + swrev_str[0] + " " + swrev_str[1] + " " + swrev_str[2]);
                    SendTpmsCMDED((byte) 1);
                } else if(TpmsPacket[2]==0x01) {
                    swrev_str[1] = String.format("20%02x/%02x/%02x v%01x.%01x",
                            TpmsPacket[3], TpmsPacket[4], TpmsPacket[5],
                            ((TpmsPacket[6] & 0xf0) >> 4) & 0x0f, TpmsPacket[6] & 0x0f);
                    Log.i("TPMSMain", "Version 0 " + swrev_str[1]);
                    SendTpmsCMDED((byte) 2);
                } else {
                    swrev_str[2] = String.format("20%02x/%02x/%02x v%01x.%01x",
                            TpmsPacket[3], TpmsPacket[4], TpmsPacket[5],
                            ((TpmsPacket[6] & 0xf0) >> 4) & 0x0f, TpmsPacket[6] & 0x0f);
                    Log.i("TPMSMain", "Version 0 " + swrev_str[2]);
                    SendTpmsCMDAB((byte) 1);
                    mTimerIni = 0;
                    stopCmdTimer();
                }
                break;
            case (byte) 0xD0: // TireFRID
                if (!inBounds(TpmsPacket[2], TireFRID.length))
                    break;
                if((TpmsPacket[2]==0x01) && (mState!=50))
                    Arrays.fill(TireFRID, null);

                if((TpmsPacket[3]==(byte)0xff) && (TpmsPacket[4]==(byte)0xff) &&
                    (TpmsPacket[5]==(byte)0xff) && (TpmsPacket[6]==(byte)0xff))
                    TireFRID[TpmsPacket[2]-1]="";
                else
                    TireFRID[TpmsPacket[2]-1] = (char)Integer.parseInt(String.format("%x", TpmsPacket[3]), 16) +
                            "" + (char)Integer.parseInt(String.format("%x", TpmsPacket[4]), 16) +
                            "" + (char)Integer.parseInt(String.format("%x", TpmsPacket[5]), 16) +
                            "" + (char)Integer.parseInt(String.format("%x", TpmsPacket[6]), 16);

                Log.e("TPMSMain","TireFRID "+(TpmsPacket[2]-1)+ " "+TireFRID[TpmsPacket[2]-1]);
                if(mState!=50) {
                    if (TpmsPacket[2] == 0x01) {
                        if (swrev_str[2] != "") {
                            SendTpmsCMDD0((byte) 2);
                        } else {
                            SendTpmsCMDD1((byte) 1);
                        }
                    } else {
                        SendTpmsCMDD1((byte) 1);
                    }
                }
                break;
            case (byte) 0xD1: // RDTPMSTireID
                if (!inBounds(TpmsPacket[3], TireID.length))
                    break;
                TireID[TpmsPacket[3] - 1] = String.format("%02x%x\n%x%02x",TpmsPacket[4],(TpmsPacket[5]&0xf0)>>4,
                        TpmsPacket[5]&0xf,TpmsPacket[6]);
                mTireID[TpmsPacket[3] - 1] = String.format("%02x%x%x%02x",TpmsPacket[4],(TpmsPacket[5]&0xf0)>>4,
                        TpmsPacket[5]&0xf,TpmsPacket[6]);
                Log.i("TPMSMain", "RDTPMSTireID1 " + String.format("%02x%x%x%02x",TpmsPacket[4],
                        (TpmsPacket[5]&0xf0)>>4, TpmsPacket[5]&0xf,TpmsPacket[6]));
                Log.i("TPMSMain", "RDTPMSTireID " + TpmsPacket[3]);

                // count tires that belong to the queried module (1: tires 1-14, 2: tires 15 and up)
                carType = TXTpmsPacket[2];
                tireNo = TpmsPacket[3];
                inRange = carType == 2 ? tireNo >= 15 : (carType == 1 && tireNo <= 14);
                if (!tireCount.contains(tireNo) && inRange)
                    tireCount.add(TpmsPacket[3]);
                if (!tireCountBool(carType, (byte) 0xD1))
                    return;

                if (TpmsPacket[3] == 14) {
                    if (mState == 50) {
                        checkID = true;
                    } else if (swrev_str[2] != "") {
                        SendTpmsCMDD1((byte) 2);
                    } else {
                        SendTpmsCMDA9((byte) 1);
                    }
                } else if (TpmsPacket[3] == 30) {
                    if (mState == 50) {
                        checkID = true;
                    } else {
                        SendTpmsCMDA9((byte) 1);
                    }
                }
                break;
            case (byte) 0xF0: // send current time once the tire list is complete
                Log.e("TPMSMain", "mState " + String.valueOf(mState));
                if(mState==27) {
                    byte time[] = new byte[4];

                    time[0] = 0x01;

                    Calendar ca = Calendar.getInstance();
                    String timeNow = String.format("%02d", ca.get(Calendar.HOUR_OF_DAY));
                    String timeMin = String.format("%02d", ca.get(Calendar.MINUTE));
                    String timeSec = String.format("%02d", ca.get(Calendar.SECOND));

                    time[1] = (byte) (((Integer.parseInt(timeNow.substring(0, 1)) << 4) & 0xF0 |
                            Integer.parseInt(timeNow.substring(1, 2)) & 0x0F));
                    time[2] = (byte) (((Integer.parseInt(timeMin.substring(0, 1)) << 4) & 0xF0 |
                            Integer.parseInt(timeMin.substring(1, 2)) & 0x0F));
                    time[3] = (byte) (((Integer.parseInt(timeSec.substring(0, 1)) << 4) & 0xF0 |
                            Integer.parseInt(timeSec.substring(1, 2)) & 0x0F));

                    SendTpmsCMDE0(time);
                    mBLEinit = false;
                    LoadUIInterface();
                    mState = 50;
                    setUiState();
                }
                break;
            case (byte) 0xB0:
                TXTpmsPacketTmp[0] = (byte) 0xC1;
                System.arraycopy(TpmsPacket, 2, TXTpmsPacketTmp, 1, 5);
                SendTpmsCMD(TXTpmsPacketTmp);
                if (mState == 50 && inBounds(TpmsPacket[2], TireFRID.length)) {
                    MessageActivity.TireBodyIDCK = true;
                    TireFRID[TpmsPacket[2]-1] = (char)Integer.parseInt(String.format("%x", TpmsPacket[3]), 16) +
                            "" + (char)Integer.parseInt(String.format("%x", TpmsPacket[4]), 16) +
                            "" + (char)Integer.parseInt(String.format("%x", TpmsPacket[5]), 16) +
                            "" + (char)Integer.parseInt(String.format("%x", TpmsPacket[6]), 16);
                    CmdD0Post = TpmsPacket[2];
                    mCmdD0Timer = new Timer();
                    CmdD0task = new TimerTask() {
                        @Override
                        public void run() {
                            Log.i("TPMSMain", "CmdD0task");
                            SendTpmsCMDD0(CmdD0Post);
                            mCmdD0Timer.cancel();
                            mCmdD0Timer = null;
                            CmdD0task = null;
                        }
                    };
                    mCmdD0Timer.schedule(CmdD0task, 1000);
                }
                break;
            case (byte) 0xB1: {
                MessageActivity.TireLearnCK = true;

                TXTpmsPacketTmp[0] = (byte) 0xC1;
                System.arraycopy(TpmsPacket, 2, TXTpmsPacketTmp, 1, 5);
                SendTpmsCMD(TXTpmsPacketTmp);
                if (!inBounds(TpmsPacket[3], TireID.length))
                    break;

                TireID[TpmsPacket[3]-1]=String.format("%02x%x\n%x%02x",TpmsPacket[4],(TpmsPacket[5]&0xf0)>>4,
                        TpmsPacket[5]&0xf,TpmsPacket[6]);
                mTireID[TpmsPacket[3]-1]=String.format("%02x%x%x%02x",TpmsPacket[4],(TpmsPacket[5]&0xf0)>>4,
                        TpmsPacket[5]&0xf,TpmsPacket[6]);

                code = (TpmsPacket[3]&0xff)-1;

                byte pktTemp[]=new byte[9];
                System.arraycopy(TpmsPacket, 0,pktTemp, 0, 9);
                pktTemp[1]=(byte)0xB7;
                pktTemp[4]=(byte)0xfe;
                pktTemp[5]=(byte)0xfe;
                pktTemp[6]=(byte)0xfe;
                TireDataList.remove(code);
                TireDataList.add(code, pktTemp);

                SetTireInfo(pktTemp);
                break;
            }
            case (byte) 0xB2: {
                MessageActivity.TireIDCK = true;

                TXTpmsPacketTmp[0] = (byte) 0xC1;
                System.arraycopy(TpmsPacket, 2, TXTpmsPacketTmp, 1, 5);
                SendTpmsCMD(TXTpmsPacketTmp);
                if (!inBounds(TpmsPacket[3], TireID.length))
                    break;

                TireID[TpmsPacket[3] - 1] = String.format("%02x%x\n%x%02x",TpmsPacket[4],(TpmsPacket[5]&0xf0)>>4,
                        TpmsPacket[5]&0xf,TpmsPacket[6]);
                mTireID[TpmsPacket[3] - 1] = String.format("%02x%x%x%02x",TpmsPacket[4],(TpmsPacket[5]&0xf0)>>4,
                        TpmsPacket[5]&0xf,TpmsPacket[6]);

                code = (TpmsPacket[3] & 0xff) - 1;

                byte pktTemp[]=new byte[9];
                System.arraycopy(TpmsPacket, 0,pktTemp, 0, 9);
                pktTemp[1]=(byte)0xB7;
                pktTemp[4]=(byte)0xfe;
                pktTemp[5]=(byte)0xfe;
                pktTemp[6]=(byte)0xfe;
                TireDataList.remove(code);
                TireDataList.add(code, pktTemp);

                SetTireInfo(pktTemp);
                break;
            }
            case (byte) 0xB3: { //RDTPMSTireChange 更换车胎
                TXTpmsPacketTmp[0] = (byte) 0xC1;
                System.arraycopy(TpmsPacket, 2, TXTpmsPacketTmp, 1, 5);
                SendTpmsCMD(TXTpmsPacketTmp);

                if (!MessageActivity.TireChangeCK && inBounds(TpmsPacket[3], TireID.length)
                        && inBounds(TpmsPacket[4], TireID.length)) {
                    byte first = TpmsPacket[3];
                    byte second = TpmsPacket[4];
                    String idTemp = TireID[first - 1];
                    String mIdTemp = mTireID[first - 1];
                    TireID[first - 1] = TireID[second - 1];
                    mTireID[first - 1] = mTireID[second - 1];
                    TireID[second - 1] = idTemp;
                    mTireID[second - 1] = mIdTemp;

                    int firstIndex = (first & 0xff) - 1;
                    int secondIndex = (second & 0xff) - 1;
                    Log.i("TPMSMain", "TPMSTireChange " + firstIndex + " " + secondIndex);
                    TireDataList.remove(firstIndex);
                    TireDataList.add(firstIndex, resetTire(TpmsPacket[2], TpmsPacket[3]));
                    TireDataList.remove(secondIndex);
                    TireDataList.add(secondIndex, resetTire(TpmsPacket[2], TpmsPacket[4]));
                    SetTireInfo((byte[]) TireDataList.get(firstIndex));
                    SetTireInfo((byte[]) TireDataList.get(secondIndex));
                }
                Delay(500);
                MessageActivity.TireChangeCK = true;
                break;
            }
            case (byte) 0xB5: {   //RDTPMS 0xb5.周期性的接收所有胎的胎压、温度和电池电量状态
                if (!inBounds(TpmsPacket[3], TireID.length))
                    break;
                code=(TpmsPacket[3]&0xff)-1;
                TireDataList.remove(code);
                byte pktTemp[]=new byte[9];

                System.arraycopy(TpmsPacket, 0,pktTemp, 0, 9);
                TireDataList.add(code, pktTemp);
                if(!MainChange) {
                    if(TireSwitch[code])
                        SetTireInfo(TpmsPacket);
                }
                break;
            }
            case (byte) 0xB6: {
                if (!inBounds(TpmsPacket[3], TireID.length))
                    break;
                code=(TpmsPacket[3]&0xff)-1;
                TireDataList.remove(code);
                byte pktTemp[]=new byte[9];

                System.arraycopy(TpmsPacket, 0,pktTemp, 0, 9);
                TireDataList.add(code, pktTemp);

                carType = TXTpmsPacket[2];
                tireNo = TpmsPacket[3];
                inRange = carType == 2 ? tireNo >= 15 : (carType == 1 && tireNo <= 14);
                if (!tireCount.contains(tireNo) && inRange)
                    tireCount.add(TpmsPacket[3]);
                if (!tireCountBool(carType, (byte) 0xB6))
                    return;

                if (mState == 27) {
                    if (swrev_str[2] != "" && TpmsPacket[3] == 14) {
                        SendTpmsCMDA6((byte) 2, (byte) 0xff);
                    } else if (TpmsPacket[3] == 14 || TpmsPacket[3] == 30) {
                        byte date[] = new byte[4];

                        date[0] = 0x00;

                        Calendar ca = Calendar.getInstance();
                        String dateYear = String.format("%04d", ca.get(Calendar.YEAR));
                        String dateMonth = String.format("%02d", ca.get(Calendar.MONTH) + 1);
                        String dateDay = String.format("%02d", ca.get(Calendar.DAY_OF_MONTH));

                        date[1] = (byte) ((Integer.parseInt(dateYear.substring(2, 3)) & 0x0F) << 4 |
                                Integer.parseInt(dateYear.substring(3, 4)) & 0x0F);
                        date[2] = (byte) ((Integer.parseInt(dateMonth.substring(0, 1)) & 0x0F) << 4 |
                                Integer.parseInt(dateMonth.substring(1, 2)) & 0x0F);
                        date[3] = (byte) ((Integer.parseInt(dateDay.substring(0, 1)) & 0x0F) << 4 |
                                Integer.parseInt(dateDay.substring(1, 2)) & 0x0F);
                        Log.i("TPMSMain", String.format("SendTpmsCMDE0 %02x %02x %02x %02x",
                                date[0], date[1], date[2], date[3]));

                        if ((TpmsPacket[2] == 1 && tireCount.size() == 14)
                                || (TpmsPacket[2] == 2 && tireCount.size() == 16)) {
                            SendTpmsCMDE0(date);
                        }
                    }
                }
                if(!MainChange) {
                    if(TireSwitch[code])
                        SetTireInfo(TpmsPacket);
                }
                if (swrev_str[2] != "") {
                    if (TpmsPacket[3] == 14 && mState == 50 && ((TpmsPacket[2] == 1 && tireCount.size() == 14)
                            || (TpmsPacket[2] == 2 && tireCount.size() == 16))) {
                        SendTpmsCMDA6((byte) 2, (byte) 0xff);
                    }
                }
                break;
            }
            case (byte) 0xB7: {
                if (!inBounds(TpmsPacket[3], TireID.length))
                    break;
                code=(TpmsPacket[3]&0xff)-1;
                TireDataList.remove(code);
                byte pktTemp[]=new byte[9];

                System.arraycopy(TpmsPacket, 0,pktTemp, 0, 9);
                TireDataList.add(code, pktTemp);
                if(!MainChange) {
                    if(TireSwitch[code])
                        SetTireInfo(TpmsPacket);
                }
                break;
            }
            case (byte) 0xB8:
                MessageActivity.TireTPMSCK = true;

                TXTpmsPacketTmp[0] = (byte) 0xC1;
                System.arraycopy(TpmsPacket, 2, TXTpmsPacketTmp, 1, 5);
                SendTpmsCMD(TXTpmsPacketTmp);

                if (mState == 50 && mCmdA9Timer == null) {
                    CmdA9Post = TpmsPacket[2];
                    mCmdA9Timer = new Timer();
                    CmdA9task = new TimerTask() {
                        @Override
                        public void run() {
                            Log.i("TPMSMain", "CmdA9task");
                            SendTpmsCMDA9(CmdA9Post);
                            mCmdA9Timer.cancel();
                            mCmdA9Timer = null;
                            CmdA9task = null;
                        }
                    };
                    mCmdA9Timer.schedule(CmdA9task, 1000);
                }
                if (!TPMSTPMSSettingActivity.ResetID) {
                    TPMSTPMSSettingActivity.ResetID = true;
                }
                break;
            case (byte) 0xB9:  //RDTPMSTireAlert 周期性的接收胎的告警信息
                int index;

                if (!inBounds(TpmsPacket[2], Temp.length))
                    break;
                Temp[TpmsPacket[2] - 1] = (TpmsPacket[3] & 0xff) - 50;
                mDB.setTemp(TpmsPacket[2] - 1, Temp[TpmsPacket[2] - 1]);
                HPres[TpmsPacket[2] - 1] = TpmsPacket[4] & 0xff;
                mDB.setHPres(TpmsPacket[2] - 1, HPres[TpmsPacket[2] - 1]);
                LPres[TpmsPacket[2] - 1] = TpmsPacket[5] & 0xff;
                mDB.setLPres(TpmsPacket[2] - 1, LPres[TpmsPacket[2] - 1]);

                Log.i("TPMSMain", "RDTPMSTireAlert " + Temp[0] + " " + HPres[0] + " " + LPres[0]);
                if(mState==50) {
                    if(TXTpmsPacketTmp[1]==0x02) {
                        index=14;
                        code=16;
                    } else {
                        index=0;
                        code=14;
                    }
                    for(int i=index; i<index+code; i++) {
                        SetTireInfo((byte[]) TireDataList.get(i));
                    }
                } else {
                    if (TpmsPacket[2] == 0x01) {
                        if (swrev_str[2] != "") {
                            SendTpmsCMDA9((byte) 2);
                        } else {
                            SendTpmsCMDA6((byte) 1, (byte) 0xff);
                        }
                    } else {
                        SendTpmsCMDA6((byte) 1, (byte) 0xff);
                    }
                }
                break;
            case (byte) 0xBA:
                MessageActivity.TireDeployCK = true;

                TXTpmsPacketTmp[0] = (byte) 0xC1;
                System.arraycopy(TpmsPacket, 2, TXTpmsPacketTmp, 1, 5);
                SendTpmsCMD(TXTpmsPacketTmp);

                if (mState == 50) {
                    CmdABPost = TpmsPacket[2];
                    mCmdABTimer = new Timer();
                    CmdABtask = new TimerTask() {
                        @Override
                        public void run() {
                            Log.i("TPMSMain", "CmdABtask");
                            SendTpmsCMDAB(CmdABPost);
                            mCmdABTimer.cancel();
                            mCmdABTimer = null;
                            CmdABtask = null;
                        }
                    };
                    mCmdABTimer.schedule(CmdABtask, 1000);
                }
                break;
            case (byte) 0xBB:  //RDTPMSTireDeploy 从主模块胎定位中获取胎号信息
                if(TpmsPacket[2] == 0x01) {
                    if(mState!=50) {
                        for (int i = 0; i < 4; i++) {
                            code = (TpmsPacket[i + 3] & 0xf0) >> 4;
                            Log.i("TPMSMain", "RDTPMSTireDeploy " + i + " " + String.format("%x", code));
                            if (i == 0) {
                                TireSwitch[0] = ((code & 0x01) == 1 ? true : false);
                                TireSwitch[1] = ((code & 0x08) == 8 ? true : false);
                            } else {
                                TireSwitch[(i - 1) * 4 + 2] = ((code & 0x01) == 1 ? true : false);
                                TireSwitch[(i - 1) * 4 + 3] = ((code & 0x02) == 2 ? true : false);
                                TireSwitch[(i - 1) * 4 + 4] = ((code & 0x04) == 4 ? true : false);
                                TireSwitch[(i - 1) * 4 + 5] = ((code & 0x08) == 8 ? true : false);
                            }
                        }
                        if (swrev_str[2] != "") {
                            SendTpmsCMDAB((byte) 2);
                        } else {
                            Delay(200);
                            SendTpmsCMDD0((byte) 1);
                        }
                    } else {
                        for (int i = 0; i < 4; i++) {
                            code = (TpmsPacket[i + 3] & 0xf0) >> 4;
                            Log.i("TPMSMain", "RDTPMSTireDeploy " + i + " " + String.format("%x", code));
                            if (i == 0) {
                                if (TireSwitch[0] != ((code & 0x01) == 1 ? true : false)) {
                                    TireDataList.remove(0);
                                    TireDataList.add(0, resetTire(TpmsPacket[2], (byte) 0x01));
                                    SetTireInfo((byte[]) TireDataList.get(0));
                                }
                                TireSwitch[0] = ((code & 0x01) == 1 ? true : false);
                                if (TireSwitch[1] != ((code & 0x08) == 8 ? true : false)) {
                                    TireDataList.remove(1);
                                    TireDataList.add(1, resetTire(TpmsPacket[2], (byte) 0x02));
                                    SetTireInfo((byte[]) TireDataList.get(1));
                                }
                                TireSwitch[1] = ((code & 0x08) == 8 ? true : false);
                            } else {
                                if (TireSwitch[(i - 1) * 4 + 2] != ((code & 0x01) == 1 ? true : false)) {
                                    TireDataList.remove((i - 1) * 4 + 2);
                                    TireDataList.add((i - 1) * 4 + 2, resetTire(TpmsPacket[2], (byte) ((i - 1) * 4 + 3)));
                                    SetTireInfo((byte[]) TireDataList.get((i - 1) * 4 + 2));
                                }
                                TireSwitch[(i - 1) * 4 + 2] = ((code & 0x01) == 1 ? true : false);

                                if (TireSwitch[(i - 1) * 4 + 3] != ((code & 0x02) == 2 ? true : false)) {
                                    TireDataList.remove((i - 1) * 4 + 3);
                                    TireDataList.add((i - 1) * 4 + 3, resetTire(TpmsPacket[2], (byte) ((i - 1) * 4 + 4)));
                                    SetTireInfo((byte[]) TireDataList.get((i - 1) * 4 + 3));
                                }
                                TireSwitch[(i - 1) * 4 + 3] = ((code & 0x02) == 2 ? true : false);

                                Log.i("TPMSMain", "RDTPMSTireDeploy 4 " + TireSwitch[(i - 1) * 4 + 4] + " " + ((code & 0x04) == 4 ? true : false));
                                if (TireSwitch[(i - 1) * 4 + 4] != ((code & 0x04) == 4 ? true : false)) {
                                    TireDataList.remove((i - 1) * 4 + 4);
                                    TireDataList.add((i - 1) * 4 + 4, resetTire(TpmsPacket[2], (byte) ((i - 1) * 4 + 5)));
                                    SetTireInfo((byte[]) TireDataList.get((i - 1) * 4 + 4));
                                }
                                TireSwitch[(i - 1) * 4 + 4] = ((code & 0x04) == 4 ? true : false);

                                if (TireSwitch[(i - 1) * 4 + 5] != ((code & 0x08) == 8 ? true : false)) {
                                    TireDataList.remove((i - 1) * 4 + 5);
                                    TireDataList.add((i - 1) * 4 + 5, resetTire(TpmsPacket[2], (byte) ((i - 1) * 4 + 6)));
                                    SetTireInfo((byte[]) TireDataList.get((i - 1) * 4 + 5));
                                }
                                TireSwitch[(i - 1) * 4 + 5] = ((code & 0x08) == 8 ? true : false);
                            }
                        }
                    }
                } else {
                    if(mState!=50) {
                        for (int i = 0; i < 4; i++) {
                            code = (TpmsPacket[i + 3] & 0xf0) >> 4;
                            TireSwitch[(i) * 4 + 14] = ((code & 0x01) == 1 ? true : false);
                            TireSwitch[(i) * 4 + 15] = ((code & 0x02) == 2 ? true : false);
                            TireSwitch[(i) * 4 + 16] = ((code & 0x04) == 4 ? true : false);
                            TireSwitch[(i) * 4 + 17] = ((code & 0x08) == 8 ? true : false);
                        }
                        SendTpmsCMDD0((byte) 1);
                    } else {
                        for (int i = 0; i < 4; i++) {
                            code = (TpmsPacket[i + 3] & 0xf0) >> 4;
                            if (TireSwitch[(i) * 4 + 14] != ((code & 0x01) == 1 ? true : false)) {
                                TireDataList.remove((i) * 4 + 14);
                                TireDataList.add((i) * 4 + 14, resetTire(TpmsPacket[2], (byte) ((i) * 4 + 15)));
                                SetTireInfo((byte[]) TireDataList.get((i) * 4 + 14));
                            }
                            TireSwitch[(i) * 4 + 14] = ((code & 0x01) == 1 ? true : false);
                            if (TireSwitch[(i) * 4 + 15] != ((code & 0x02) == 2 ? true : false)) {
                                TireDataList.remove((i) * 4 + 15);
                                TireDataList.add((i) * 4 + 15, resetTire(TpmsPacket[2], (byte) ((i) * 4 + 16)));
                                SetTireInfo((byte[]) TireDataList.get((i) * 4 + 15));
                            }
                            TireSwitch[(i) * 4 + 15] = ((code & 0x02) == 2 ? true : false);
                            if (TireSwitch[(i) * 4 + 16] != ((code & 0x04) == 4 ? true : false)) {
                                TireDataList.remove((i) * 4 + 16);
                                TireDataList.add((i) * 4 + 16, resetTire(TpmsPacket[2], (byte) ((i) * 4 + 17)));
                                SetTireInfo((byte[]) TireDataList.get((i) * 4 + 16));
                            }
                            TireSwitch[(i) * 4 + 16] = ((code & 0x04) == 4 ? true : false);
                            if (TireSwitch[(i) * 4 + 17] != ((code & 0x08) == 8 ? true : false)) {
                                TireDataList.remove(((i) * 4 + 17));
                                TireDataList.add(((i) * 4 + 17), resetTire(TpmsPacket[2], (byte) ((i) * 4 + 18)));
                                SetTireInfo((byte[]) TireDataList.get(((i) * 4 + 17)));
                            }
                            TireSwitch[(i) * 4 + 17] = ((code & 0x08) == 8 ? true : false);
                        }
                    }
                }
                for(int i=0; i<TireSwitch.length; i++) {
                    if(!TireSwitch[i]) {
                        TireV[i].setVisibility(View.INVISIBLE);
                    } else {
                        TireV[i].setVisibility(View.VISIBLE);
                    }
                }

                break;
            default:
                Log.e("TPMSMain", "wrong handleTpmsPacket Code");
                break;
        }
    }
}
