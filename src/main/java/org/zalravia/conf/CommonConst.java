/*
 * Holds app-wide constants and mutable static settings shared across classes: log tag, key names,
 * UI strings, spinner labels, default volume indexes, resource URIs and message flags. Nested
 * classes group the labels of each spinner, and IntervalModes pairs each label with its length in
 * milliseconds. The non-final statics act as process-wide state that any class can change, and
 * SoundPlayer reads defAlarmVol and defRingVol as the levels it passes to its threads.
 */
package org.zalravia.conf;

import android.app.KeyguardManager;

public class CommonConst {
    /**
     * Shared log tag; SoundPlayer logs each playback step under it.
     */
    public  static  final  String TAG ="lzkjApp" ;
	public  static final String  listInfo1="info" ;
	public  static final String  listInfo2="info1" ;
	
	public  static final int adHeight = 50 ;
	public  static final int adDisplayInteval= 30 ;
	
	public  static final int maxStartTimes = 7 ;
	public  static final int maxClickAdTimes = 3 ;
	public  static final String startTimes = "startTimes"; 
	public  static final String clickAdTimes = "clickAdTimes"; 
	
	public static final String alarmStartTime = "alarmStartTime" ;
	public static final String removeAd = "removeAd" ;
	
	public static float heightRate = 0 ; 
	
	public static final float standerHeightPix  = 320;
	public static int relWidth = 0;
	public static int relHeight = 0;
	 
	
	
	public static final CharSequence  OK ="设置" ;
	public static final CharSequence  Chancel ="取消" ;
	
	public static final String  input ="请输入" ;
	public static final String  alarmNotStart="闹钟未开启";
	public static final String  alarmStart="闹钟已开启";
	/**
	 * Not final, so the value 4 can be changed at runtime by any class.
	 */
	public static int   TEXT_MAX =4;
	
	public static final String alarmId="alarmId" ;
	public static final String alarmStarted ="alarmStarted";
	/**
	 * Resource URIs in the same android.resource form that SoundPlayer.getUriFromId builds;
	 * def_music2 alone is not final.
	 */
	public static final String def_music = "android.resource://org.zalravia.alarmlady/raw/def_music";
	public static final String def_music_ontime = "android.resource://org.zalravia.alarmlady/raw/alarm_on_time";
	public static  String def_music2 = "android.resource://org.zalravia.alarmlady/raw/deftwo";
	
	
	/**
	 * 闹钟响铃模式
	 * */
	public static  class AlarmModes {
		public static final String Always ="响铃N次";
		public static final String FiveTimes="响铃五次";
		public static final String  OneTime="仅响铃一次";
		public static final String ThireTimes="响铃三次";
		
	}
	/**
	 * 闹钟铃声播放模式
	 * */
	public static  class VoiceModes {
		public static final String Female ="语音报时";
		public static final String Male="2013精选铃声";
		public static final String ManualSelect="自选铃声";
		public static final String ManualSelectMusic="自选歌曲";
		public static final String Shake="仅震动";
	}
	
	
	
	/**
	 * 闹钟重复模式
	 * */
	public static  class DaysModes{
		public static final String EveryDay="每天";
		public static final String ManualSelect="手动选择";
		public static final String WorkDay="周一至周五";
		public static final String oneTime="单次闹钟";
	}
	
	/**
	 * 星期名称
	 * */
	public static  class Days {
		public static final String Monday ="星期一";
		public static final String Tusday="星期二";
		public static final String Wednesday="星期三";
		public static final String  Thursday="星期四";
		public static final String Friday="星期五";
		public static final String Saturday="星期六";
		public static final String Sunday="星期天";

	}
	public static final int removeRequirePointTotalInt = 59;
	
	/**
	 * Volume indexes, not fractions, unlike the vol arguments that SoundPlayer multiplies by the
	 * stream maximum.
	 */
	public static int defMusicVol=10;
	public static int defAlarmVol=10;
	public static int defRingVol=10;
	
	/**
	 * Holds 48 flags, true only at the even positions 16 through 46, which makes 16 true entries.
	 * The array is a non-final static, so a change to any element is seen by every user.
	 */
	public static   boolean[] defIntTimeSelectedItems =
			new boolean[]{false,false,false,false,false,false,false,false,false,false,
			false,false,false,false,false,false,true,false,true,false,
			true,false,true,false,true,false,true,false,true,false,
			true,false,true,false,true,false,true,false,true,false,
			true,false,true,false,true,false,true,false,};
	
	/**
	 * Equals IntervalModes.thirelong; both are 180000 ms.
	 */
	public static final long interval =180000; //3*60*1000;
	
	public static float onTimeReportVol = 0.4f ; 
	/**
	 * Null until assigned elsewhere; as a static it outlives any single activity.
	 */
	public static KeyguardManager.KeyguardLock mKeyguardLock  = null;
	
	public static String logFileName  = "log.txt";
	public static final String MY_SDCARD_DIR = "Alarm_lzkj";
	public static final String MY_SDCARD_LOG_DIR = "log";
	
	public static final String whichAd = "WHICH_AD";
	public static String DOMOB_PID  = "DOMOB_PID";
	public static final String YOUMI_APPID = "YOUMI_APPID";
	public static final String YOUMI_APPSEC =  "YOUMI_APPSEC";

	public static final String WAPS_ID = "WAPS_ID";

	
	/**
	 * These value fields have no initializer, so they stay null until assigned at runtime.
	 */
	public static String YOUMI_APPID_VALUE; 
	public static String YOUMI_APPSEC_VALUE; 
	public static String WAPS_ID_value;

	public static String DOMOB_PID_Value; 
	public static String Adwo_PID_Value; 
	//定义了最大的创建闹钟的数量20
	public static int  maxManagedAlarms = 20;
	
	
	public static String myad_addr  = "myad_addr";
	public static  String myad_pic_addr = "myad_pic_addr";

	public static String myad_addr_value = "test"; 
	public static String myad_pic_addr_value = "test"; 


	public static int errorCode = -1;
	public static int successCode = 0;
	public static int alarmSettingReqId = 9;

	
	/**
	 * Four distinct compile-time constants, 0 to 3, so a handler can use them as switch cases.
	 */
	public static  final int MSG_FLAG_ONEXCEPTION = 0;
	public static  final int MSG_FLAG_ONSTART = 1;
	public static  final int MSG_FLAG_ONFINISH = 2;
	public static  final int MSG_FLAG_ONFINISH_FOR_ADD = 3;
	
	

	public static String Alarm_ID="Alarm_ID" ;
	
	/**
	 * Each label is paired with its length in milliseconds; ten gives 10*60*1000 = 600000, and
	 * zerolong is 0 for continuous ringing. The products are computed in int before widening to
	 * long, and the largest, 1800000, fits easily.
	 */
	public static class IntervalModes {
		public static final String  twenty ="每次间隔二十分钟";
		public static final long  twentylong =20*60*1000;
		
		public static final String  ten ="每次间隔十分钟";
		public static final long  tenlong =10*60*1000;
		
		public static final String  five ="每次间隔五分钟";
		public static final long  fivelong =5*60*1000;
		
		public static final String  thire ="每次间隔三分钟";
		public static final long  thirelong =3*60*1000;
		
		public static final String  one ="每次间隔一分钟";
		public static final long  onelong =1*60*1000;
		
		public static final String  half ="每次间隔三十秒钟";
		public static final long  halflong =30*1000;
		
		public static final String  thirty ="每次间隔三十分钟";
		public static final long  thirtylong =30*60*1000;
		
		public static final String  fifteen ="每次间隔十五分钟";
		public static final long  fifteenlong =15*60*1000;
		
		public static final String zero = "无间隔(连续响铃)";
		public static final long  zerolong = 0;
		
	};
	
	/**
	 * 闹钟响铃名称
	 * */
	public static  class AlarmNameModes {
		public static final String SpecName ="开会提醒";
		public static final String NormalName="常用叫醒";
		public static final String WekName="特殊叫醒";
		public static final String  InputName="手动输入";
	}
	/**
	 * 闹钟铃声内容
	 * */
	public static class Music{ 
		public static final String Monday="天空之城";
		public static final String Tusday="水晶闹钟";
		public static final String Wednesday="清脆音乐";
		public static final String  Thursday="可爱的大猫和小猫";
		public static final String Friday="可爱闹铃";
		public static final String Saturday="经典床头闹铃";
		public static final String Sunday="非常逼真的汽车鸣笛";
		public static final String Eight = "费玉清经典";
		public static final String nine = "周杰伦叫你起床";
		
		/**
		 * Returns display names for indexes 0 to 8 and falls back to index 0 for any other value,
		 * matching SoundPlayer.getUriFromId.
		 */
		public static String getStrigFromInt(int i) {
			if(i == 0)
				return "天空之城";
			else if(i == 1)
				return "水晶闹钟";
			else if(i == 2)
				return "清脆音乐";
			else if(i == 3)
				return "可爱的大猫和小猫";
			else if(i == 4)
				return "可爱闹铃";
			else if(i == 5)
				return "经典床头闹铃";
			else if(i == 6)
				return "非常逼真的汽车鸣笛";
			else if(i == 7)
				return "费玉清经典";
			else if(i ==8 )
				return "周杰伦叫你起床";
			else
				return "天空之城";
		}
	}
}
