/*
 * Formats and compares times. converTime turns a timestamp in seconds into a relative label, and
 * the getCurrent methods format the present moment. The date helpers read year, month and day from
 * fixed positions in text such as 2012-11-05; getSeveralDaysBeforeTarget combines them with the
 * current Calendar date to count the days left until a target.
 */
package com.syrezo.wedding.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	public TimeUtil(){}
	
	/**
	 * 将秒级时间戳转换为相对时间描述
	 * @param timestamp 数据格式如1352112000
	 * @return 超过两天返回格式 如11月05日 15:20
	 */
    public static String converTime(long timestamp){
        long currentSeconds = System.currentTimeMillis()/1000;
         
        // A timestamp in the future gives a negative gap, which falls through to the last branch.
        long timeGap = (currentSeconds - timestamp);//与现在时间相差秒数
        String timeStr = null;  
        // Thresholds are checked from largest down; a gap of 90000 gives 90000 / 86400 = 1 day,
        // and a gap of exactly 86400 goes to the hour branch as 24 hours.
        if(timeGap > 172800){//2天
            timeStr = getTime(timestamp);
        }else if(timeGap > 86400){//1天
        	timeStr = timeGap / 86400 + "天前";
        }else if(timeGap > 3600){//1小时-
        	timeStr = timeGap / 3600 + "小时前";
        }else if(timeGap > 60){//1分钟-59分钟
        	timeStr = timeGap / 60 + "分钟前";
        }else{//1秒钟-59秒钟
        	timeStr = "刚刚";
        }
        return timeStr;
    }
    
    public static String getTime(long timeData){
    	SimpleDateFormat simpleDateFormat=new SimpleDateFormat("MM月dd日 HH:mm");
    	// The argument is in seconds and Date takes milliseconds, hence the factor of 1000; the
    	// pattern leaves out the year.
    	return simpleDateFormat.format(new Date(timeData*1000L));
    }
    
    /**
     * 获取当前时间MM月dd日 HH:mm
     */
    public static String getCurrentTime(){
    	SimpleDateFormat formalter = new SimpleDateFormat("MM月dd日 HH:mm");
		java.util.Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		return formalter.format(curDate);
    }
    
    /**
     * 获取当前时间yyyy年MM月dd日
     */
    public static String getCurretnAllTime(){
    	SimpleDateFormat formalter = new SimpleDateFormat("yyyy年MM月dd日");
		java.util.Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		return formalter.format(curDate);
    }
    
    /**
     * 获取当前时间戳（毫秒）
     */
    public static long getTimestamp(){
    	// The value is in milliseconds since the epoch, the same as System.currentTimeMillis().
    	java.util.Date curDate = new Date(System.currentTimeMillis());
    	return curDate.getTime();
    }
    
    public static String number2Week(String number){
    	String week = "";
    	// Numbers 1 to 7 run from Sunday to Saturday, the numbering of Calendar.DAY_OF_WEEK; other
    	// numbers give an empty string, and non-numeric text throws NumberFormatException.
    	switch (Integer.parseInt(number)) {
		case 1:
			week = "星期日";
			break;
		case 2:
			week = "星期一";
			break;
		case 3:
			week = "星期二";
			break;
		case 4:
			week = "星期三";
			break;
		case 5:
			week = "星期四";
			break;
		case 6:
			week = "星期五";
			break;
		case 7:
			week = "星期六";
			break;
		default:
			break;
		}
    	return week;
    }
    
    /**
     * 距离目标时间0-2天
     */
    public static int getSeveralDaysBeforeTarget(String time){
    	// Returns 0 to 2 when the target is today or one of the next two days, otherwise -1; only
    	// the same month, the next month and the December to January rollover are handled.
    	int day = -1;
    	int currentYear = getCurrentYear();
    	int currentMonth = getCurrentMonth();
    	int currentDay = getCurrentDay();
    	
    	int targetYear = String2Year(time);
    	int targetMonth = String2Month(time);
    	int targetDay = String2Day(time);
    	
    	if(currentYear ==   targetYear){
    		if(currentMonth == targetMonth){
    			if(currentDay > targetDay - 3 && currentDay <= targetDay){
    				day = targetDay - currentDay;
    				return day;
    			}
    		}else if(currentMonth + 1 == targetMonth){
    			if(targetDay - 3 < 0){
    				if(currentDay > manydaysInDate(currentYear, currentMonth) + targetDay -3){
    					// 3 - (3 - targetDay) is just targetDay; for example, on 31 January with a
    					// target of 1 February, 31 > 31 + 1 - 3 = 29, so day = 1 + 31 - 31 = 1.
    					day = 3 - (3 - targetDay) + manydaysInDate(currentYear, currentMonth) - currentDay ;
    					return day;
    				}
    			}
    		}
    	}else if(currentYear + 1 == targetYear){
    		// A current month 11 greater than the target month can only be December to January,
    		// and December always has 31 days.
    		if(currentMonth - targetMonth == 11){
    			if(targetDay - 3 < 0){
    				if(currentDay > 31 + targetDay -3){
    					day = 3 - (3 - targetDay) + 31 - currentDay ;
    					return day;
    				}
    			}
    		}
    	}
    	return day;
    }
    
    public static int manydaysInDate(String date){
    	int year = String2Year(date);
    	int month = String2Month(date);
    	
    	//2月份多少天
    	if(month == 2){
    		// The leap-year test relies on && binding tighter than ||.
    		if(year % 4 == 0 && year % 100 != 0 || year % 400 == 0 ){
    			if(month == 2){
    				return 29;
    			}
    		}
    		else return 28;
    	}
    	//1、3、5、7、8、10、12多少天
    	if(month == 1||month == 3||month == 5||month == 7||month == 8||
    			month == 10||month == 12){
    		return 31;
    	}else if(month == 4||month == 6||month == 9||month == 11){
    		return 30;
    	}
    	// A month outside 1 to 12 gives 0.
    	return 0;
    }
    
    public static int manydaysInDate(int year,int month){
    	//2月份多少天
    	if(month == 2){
    		if(year % 4 == 0 && year % 100 != 0 || year % 400 == 0 ){
    			if(month == 2){
    				return 29;
    			}
    		}
    		else return 28;
    	}
    	//1、3、5、7、8、10、12多少天
    	if(month == 1||month == 3||month == 5||month == 7||month == 8||
    			month == 10||month == 12){
    		return 31;
    	}else if(month == 4||month == 6||month == 9||month == 11){
    		return 30;
    	}
    	return 0;
    }
    
    public static int String2Year(String data){
		// The year is characters 0 to 3, the month 5 to 6 and the day 8 to 9; shorter text makes
		// substring throw StringIndexOutOfBoundsException.
		return Integer.parseInt(data.substring(0, 4));
	}
	
	public static int String2Month(String data){
		return Integer.parseInt(data.substring(5, 7));
	}

    public static int String2Day(String data){
    	return Integer.parseInt(data.substring(8,10));
    }
	public static int getCurrentYear(){
    	Calendar calendar = Calendar.getInstance();
    	return calendar.get(Calendar.YEAR);
    }
	
	public static int  getCurrentMonth(){
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so 1 is added to match the months 1 to 12 parsed from
		// text.
		return calendar.get(Calendar.MONTH)+1;
	}
	
	public static int getCurrentDay(){
    	Calendar calendar = Calendar.getInstance();
    	return  calendar.get(Calendar.DATE);
    }
	
}
