/*
 * Holds one alarm's settings: the chosen modes as spinner strings, the selected days, the tune and
 * volume, the set hour and minute, and whether it is running.
 */
package org.zalravia.conf;

import android.net.Uri;

public class AlarmProfile {
	public int id ;   
	

	public String alarmmodeSpinnerStr="";//闹钟模式
	public boolean [] days;//选择哪几天
	public    String daysmodeSpinnerStr="";//哪几天的模式
	public String intervalModesStr="";//间隔模式
	public int musicId ; 
	public float vol ; //选择的铃声和音量
	public Uri myUri ;
	public int hour ;//设置的时间
	public int mm ;
	
	
	public String whosvoiceSpinnerStr="";
	/**
	 * Stays -1 until a due time is assigned.
	 */
	public long timeInMillis =-1;//当前到期时间  	
	public boolean isStarted;//记录当前是不是启动状态
	public String alarmNameTextStr="";
	
	
	public AlarmProfile(int id){
		this.id = id ;
	}
}
