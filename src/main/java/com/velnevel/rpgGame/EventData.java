/*
 * Computes when a scheduled event fires next from a cron-like string, and tracks how many runs it
 * has left. create fills an event from a four-item array and asks getEventsTime for the first
 * time; update counts a run down and asks again. getEventsTime parses each space-separated field
 * with getEventsTimeChoices into a sorted array of allowed values and keeps one index per field in
 * pos. It walks from year down to second, carrying into the next month or year when no value is
 * left at or after now; weekday schedules get their dates from getEventsWeekDays. Both
 * getEventsTime and getEventsWeekDays rewrite the Calendar passed in.
 */
package com.velnevel.rpgGame;

import java.util.Calendar;
import java.util.TreeSet;

public class EventData {

	/**
	 * The schedule string, kept so update can compute each later time from it.
	 */
	String eventTime;
	String title;
	String msg;
	/**
	 * Epoch milliseconds of the next run, or a negative error code from getEventsTime.
	 */
	long runTime;
	/**
	 * Runs left; 0 (EventRunForever) is never counted down, so such an event goes on while a later
	 * time can still be found.
	 */
	int runTimes;
	
	private EventData(){
		
	}
	
	/**
	 * Reads array[0] as the schedule, [1] as title, [2] as message and [3] as the run count. A
	 * short array, a non-numeric count or a non-numeric schedule field throws into the catch and
	 * gives null.
	 */
	public static EventData create(String[] array, Calendar nowTime){
		try {
			EventData eventData = new EventData();
			eventData.eventTime = array[0];
			long now = nowTime.getTimeInMillis();
			eventData.runTime = getEventsTime(array[0],nowTime);
			eventData.title = array[1];
			eventData.msg = array[2];
			eventData.runTimes = Integer.parseInt(array[3]);
			// An event whose computed time is earlier than now, an error code included, gives null
			// instead of an event; now is read before getEventsTime rewrites nowTime.
			if(eventData.runTime < now){
				eventData = null;
			}
			return eventData;
		} catch (Exception e) {
			System.err.println(e);
			return null;
		}
		
	}
	
	/**
	 * False means the event should stop: either its last counted run is used up, or the next time
	 * is not after now.
	 */
	public boolean update( long now, Calendar nowTime){
		// With runTimes 3, the first two calls leave 2 and 1 and reschedule, and the third reaches
		// 0 and returns false. Unlike create, a parse exception from getEventsTime is not caught
		// here.
		if(runTimes>0){
			runTimes--;
			if(runTimes == 0)
				return false;
		}
		// A negative error code from getEventsTime is also not after now, so it ends the event
		// too.
		runTime = getEventsTime(eventTime,nowTime);
		return (now < runTime);
	}
			
	/**
	 * Row indexes into CrontabLimit and field kinds for getEventsTimeChoices; EventsTimeType_Max
	 * equals the number of rows.
	 */
	static public final byte EventsTimeType_Min = 0;
	static public final byte EventsTimeType_Hour = 1;
	static public final byte EventsTimeType_Day = 2;
	static public final byte EventsTimeType_Week = 3;
	static public final byte EventsTimeType_Month = 4;
	static public final byte EventsTimeType_Year = 5;
	static public final byte EventsTimeType_Sec = 6;
	static public final byte EventsTimeType_Max = 7;
	/**
	 * Run count meaning no limit; see update.
	 */
	static public final int EventRunForever = 0;
	
	/**
	 * Hard {min,max} per field in EventsTimeType order: minute, hour, day, weekday, month, year,
	 * second. getEventsTimeChoices intersects each row with the caller's own bounds.
	 */
	private final static int CrontabLimit[][] = {{0,59},{0,23},{1,31},{0,7},{1,12},{-1,Integer.MAX_VALUE},{0,59}};
	
	/**
	 * getEventsTime returns these in place of a time when a field fails to parse or no matching
	 * time is left. Being negative, they compare below now in create and update.
	 */
	static public final int AddEventsLengthError = -1;
	static public final int AddEventsYearError = -2;
	static public final int AddEventsMonthError = -3;
	static public final int AddEventsWeekError = -4;
	static public final int AddEventsDayError = -5;
	static public final int AddEventsHourError = -6;
	static public final int AddEventsMinError = -7;
	static public final int AddEventsSecError = -8;
	static public final int AddEventsOverrunError = -9;
	static public final int AddEventsWeekSetError = -10;
	static public final int AddEventsOK = 0;
	static public final int AddEventsRunOnce = 1;
	static public final int AddEventsNullError = -20;
	static public final int AddEventsOutOfTimeError = -21;
	static public final int AddEventsNoMethodError = -22;
	static public final int AddEventsSameError = -23;
	static public final int AddEventsCommandError = -24;
	static public final int AddEventsIgnore = -25;
	
	static public long getEventsTime(String command, Calendar Now){
		String[] cmdArray = command.split(" ");
		if(cmdArray.length<6)
			return AddEventsLengthError;
		int nowYear = Now.get(Calendar.YEAR);
		int nowMon = Now.get(Calendar.MONTH);
		int nowDay = Now.get(Calendar.DATE);
		int nowHour = Now.get(Calendar.HOUR_OF_DAY);
		int nowMin = Now.get(Calendar.MINUTE);
		int nowSec = Now.get(Calendar.SECOND);
		int[] arr_year = null, arr_mon=null, arr_day = null, arr_hour = null, arr_min = null, arr_sec=null, arr_week = null;
		int[] pos = new int[6]; // 年月日時分秒只要存指向陣列位置的index
		TreeSet<Integer> choicesList = null;
		// Years are clipped to this year and next, so "*" gives two entries, and carrying past the
		// second gives AddEventsOverrunError.
		arr_year = getEventsTimeChoices(cmdArray[5],nowYear,nowYear+1,EventsTimeType_Year);
		if(arr_year==null)
			return AddEventsYearError;
		// Months are 1..12 here while Calendar.MONTH is 0-based, hence nowMon+1 in the comparisons
		// and -1 when setting the calendar.
		arr_mon = getEventsTimeChoices(cmdArray[4],1,12,EventsTimeType_Month);
		if(arr_mon==null)
			return AddEventsMonthError;
		
		// 已經是今年，且首個月份選項 <= 目前的month，則找出下一個可用的月份
		boolean needUpdate = (arr_year[0]==nowYear && arr_mon[0] <= nowMon+1);
		if(needUpdate){
			int i;
			for(i=0; i<arr_mon.length; i++)
				if(arr_mon[i]>=nowMon+1){
					pos[1] = i;
					break;
				}
			// No month is left this year, so move to next year; pos[1] stays 0, its first chosen
			// month.
			if(i==arr_mon.length){
				if(arr_year.length > 1){
					pos[0] = 1;
				}
				else
					return AddEventsOverrunError;
			}
		}
		int endDayOfMonth;
		// The chosen month's dates that fall on the listed weekdays stand in for the day-of-month
		// field.
		if(!cmdArray[3].equals("*")){
			arr_week = getEventsTimeChoices(cmdArray[3],0,7,EventsTimeType_Week);
			if(arr_week==null)
				return AddEventsWeekError;
			// 0 and 7 both land on Sunday in getEventsWeekDays, so the trailing 7 is dropped and
			// each Sunday is stepped to once.
			if(arr_week.length > 1 && arr_week[0]==0 && arr_week[arr_week.length-1]==7){
				int[] arr_new = new int[arr_week.length-1];
				System.arraycopy(arr_week, 0, arr_new, 0, arr_week.length-1);
				arr_week = arr_new;
			}
			choicesList = new TreeSet<Integer>();
			
			// Today's day only filters the weekdays of this month; a later month starts at its first match.
			int firstPos = getEventsWeekDays(Now, choicesList, arr_week, new int[][]{arr_year,arr_mon}, new int[]{pos[0],pos[1]},
					(arr_year[pos[0]]==nowYear && arr_mon[pos[1]]==nowMon+1) ? nowDay : -1);
			// -1 means no listed weekday remains at or after today in this month, so the next
			// chosen month is listed in full.
			if(firstPos==-1){
				if(pos[1]<arr_mon.length-1)
					pos[1] = pos[1] + 1;
				else if (pos[0]<arr_year.length-1){
					pos[0] ++;
					pos[1] = 0;
				}
				else
					return AddEventsOverrunError;
				firstPos = getEventsWeekDays(Now, choicesList, arr_week, new int[][]{arr_year,arr_mon},new int[]{pos[0],pos[1]},-1);
			}
			// Copies the sorted dates out of the shared set; pollFirst empties it before the next
			// refill.
			arr_day = new int[choicesList.size()];
			for(int i=0;i<arr_day.length;i++)
				arr_day[i] = choicesList.pollFirst();
			pos[2] = firstPos;
		}
		else{
			// Clearing and setting year and month makes getActualMaximum give this month's length,
			// e.g. 29 for a leap February.
			Now.clear();
			Now.set(Calendar.YEAR, arr_year[pos[0]]);
			Now.set(Calendar.MONTH, arr_mon[pos[1]]-1);
			endDayOfMonth = Now.getActualMaximum(Calendar.DATE);
			arr_day = getEventsTimeChoices(cmdArray[2],1,endDayOfMonth,EventsTimeType_Day);
			// A day that this month lacks, such as the 31st in April, is passed over at the end.
			if(arr_day==null)
				arr_day = getEventsTimeChoices(cmdArray[2],1,31,EventsTimeType_Day);
			if(arr_day==null)
				return AddEventsDayError;
			boolean needUpdate2 = (arr_year[0]==nowYear && arr_mon[pos[1]]==nowMon+1 && arr_day[0]<=nowDay);
			if(needUpdate2){
				int i;
				for(i=0; i<arr_day.length; i++)
					if(arr_day[i]>=nowDay){
						pos[2] = i;
						break;
					}
				// No day is left this month, so carry to the next month with pos[2] still 0.
				if(i==arr_day.length)
					if(pos[1]<arr_mon.length-1){
						pos[1]++;
					}
					else if(pos[0]<arr_year.length-1){
						pos[0]++;
						pos[1] = 0;
					}
					else
						return AddEventsOverrunError;
			}
		}
		
		arr_hour = getEventsTimeChoices(cmdArray[1],0,23,EventsTimeType_Hour);
		if(arr_hour==null)
			return AddEventsHourError;
		// Each smaller unit repeats one pattern: while the larger units chosen so far equal now,
		// skip values before now. When none remain, advance the next larger index and reset the
		// smaller ones to 0.
		boolean needUpdate3 = (arr_year[0]==nowYear && arr_mon[pos[1]]==nowMon+1 && arr_day[pos[2]]==nowDay && arr_hour[0]<=nowHour);
		if(needUpdate3){
			int i;
			for(i=0; i<arr_hour.length; i++)
				if(arr_hour[i]>=nowHour){
					pos[3] = i;
					break;
				}
			if(i==arr_hour.length){
				if(pos[2]<arr_day.length-1)
					pos[2]++;
				else{
					// In day-of-month mode the day list is reused for the next month, so only
					// indexes move. In weekday mode the new month's dates are listed again.
					if(cmdArray[3].equals("*"))
						if(pos[1]<arr_mon.length-1){
							pos[1]++;
							pos[2]=0;
						}
						else if(pos[0]<arr_year.length-1){
							pos[0]++;
							pos[1]=0;
							pos[2]=0;
						}
						else
							return AddEventsOverrunError;
					else{
						if(pos[1]<arr_mon.length-1)
							pos[1]++;
						else if (pos[0]<arr_year.length-1){
							pos[0]++;
							pos[1] = 0;
						}
						else
							return AddEventsOverrunError;
						// After a carry the whole month counts, so nowDay is -1, and -1 back means
						// the weekdays produced no date.
						int firstPos = getEventsWeekDays(Now, choicesList, arr_week, new int[][]{arr_year,arr_mon},new int[]{pos[0],pos[1]},-1);
						if(firstPos==-1)
							return AddEventsWeekSetError;
						else{
							arr_day = new int[choicesList.size()];
							for(i=0;i<arr_day.length;i++)
								arr_day[i] = choicesList.pollFirst();
							pos[2] = firstPos;
						}	
					}
				}
			}
		}
		
		arr_min = getEventsTimeChoices(cmdArray[0],0,59,EventsTimeType_Min);
		if(arr_min==null)
			return AddEventsMinError;
		boolean needUpdate4 = (arr_year[0]==nowYear && arr_mon[pos[1]]==nowMon+1 && arr_day[pos[2]]==nowDay && arr_hour[pos[3]]==nowHour && arr_min[0]<=nowMin);
		if(needUpdate4){
			int i;
			for(i=0; i<arr_min.length; i++)
				if(arr_min[i]>=nowMin){
					pos[4] = i;
					break;
				}
			// With every minute past, the carry goes to the next hour, then day, then month or
			// year.
			if(i==arr_min.length){
				if(pos[3]<arr_hour.length-1)
					pos[3]++;
				else if(pos[2]<arr_day.length-1){
					pos[2]++;
					pos[3]=0;
				}
				else{
					if(cmdArray[3].equals("*"))
						if(pos[1]<arr_mon.length-1){
							pos[1]++;
							pos[2]=0;
							pos[3]=0;
						}
						else if(pos[0]<arr_year.length-1){
							pos[0]++;
							pos[1]=0;
							pos[2]=0;
							pos[3]=0;
						}
						else
							return AddEventsOverrunError;
					else{
						if(pos[1]<arr_mon.length-1)
							pos[1]++;
						else if (pos[0]<arr_year.length-1){
							pos[0]++;
							pos[1] = 0;
						}
						else
							return AddEventsOverrunError;
						pos[3]=0;
						int firstPos = getEventsWeekDays(Now, choicesList, arr_week,new int[][]{arr_year,arr_mon},new int[]{pos[0],pos[1]},-1);
						if(firstPos==-1)
							return AddEventsWeekSetError;
						else{
							arr_day = new int[choicesList.size()];
							for(i=0;i<arr_day.length;i++)
								arr_day[i] = choicesList.pollFirst();
							pos[2] = firstPos;
						}
					}
				}
			}
		}
		
		if(cmdArray.length>=7){ // 有定義秒
			arr_sec = getEventsTimeChoices(cmdArray[6],0,59,EventsTimeType_Sec);
			if(arr_sec==null)
				return AddEventsSecError;
		}
		else{ // 預設秒的選項為0
			arr_sec = new int[1];
		}
		
		// Seconds use a strict > below, so when the chosen minute is the current one the current
		// second is skipped too. E.g. "30 10 * * * *" at 10:30:00 finds no second after 0 and
		// moves to the next day at 10:30.
		boolean needUpdate5 = (arr_year[0]==nowYear && arr_mon[pos[1]]==nowMon+1 && arr_day[pos[2]]==nowDay && arr_hour[pos[3]]==nowHour && arr_min[pos[4]]==nowMin && arr_sec[0]<=nowSec);
		if(needUpdate5){
			int i;
			for(i=0; i<arr_sec.length; i++)
				if(arr_sec[i]>nowSec){
					pos[5] = i;
					break;
				}
			if(i==arr_sec.length){
				if(pos[4]<arr_min.length-1)
					pos[4]++;
				else if(pos[3]<arr_hour.length-1){
					pos[3]++;
					pos[4]=0;
				}
				else if(pos[2]<arr_day.length-1){
					pos[2]++;
					pos[3]=0;
					pos[4]=0;
				}
				else{
					if(cmdArray[3].equals("*"))
						if(pos[1]<arr_mon.length-1){
							pos[1]++;
							pos[2]=0;
							pos[3]=0;
							pos[4]=0;
						}
						else if(pos[0]<arr_year.length-1){
							pos[0]++;
							pos[1]=0;
							pos[2]=0;
							pos[3]=0;
							pos[4]=0;
						}
						else
							return AddEventsOverrunError;
					else{
						if(pos[1]<arr_mon.length-1)
							pos[1]++;
						else if (pos[0]<arr_year.length-1){
							pos[0]++;
							pos[1] = 0;
						}
						else
							return AddEventsOverrunError;
						pos[3]=0;
						pos[4]=0;
						int firstPos = getEventsWeekDays(Now, choicesList, arr_week, new int[][]{arr_year,arr_mon},new int[]{pos[0],pos[1]},-1);
						if(firstPos==-1)
							return AddEventsWeekSetError;
						else{
							arr_day = new int[choicesList.size()];
							for(i=0;i<arr_day.length;i++)
								arr_day[i] = choicesList.pollFirst();
							pos[2] = firstPos;
						}
					}
				}
			}
		}
		// The result is rebuilt from the chosen indexes; clear() drops the current fields, so
		// unset ones such as milliseconds are 0.
		Now.clear();
		Now.set(Calendar.YEAR, arr_year[pos[0]]);
		Now.set(Calendar.MONTH, arr_mon[pos[1]]-1);
		// A day that the month lacks, such as the 30th carried into February, moves on to the next
		// chosen month that has it.
		while(arr_day[pos[2]] > Now.getActualMaximum(Calendar.DATE)){
			if(pos[1]<arr_mon.length-1)
				pos[1]++;
			else if(pos[0]<arr_year.length-1){
				pos[0]++;
				pos[1]=0;
			}
			else
				return AddEventsOverrunError;
			pos[2]=0;
			Now.set(Calendar.YEAR, arr_year[pos[0]]);
			Now.set(Calendar.MONTH, arr_mon[pos[1]]-1);
		}
		Now.set(Calendar.DATE, arr_day[pos[2]]);
		Now.set(Calendar.HOUR_OF_DAY, arr_hour[pos[3]]);
		Now.set(Calendar.MINUTE, arr_min[pos[4]]);
		Now.set(Calendar.SECOND, arr_sec[pos[5]]);
		return Now.getTimeInMillis();
	}
				
	/**
	 * Turns one field into its sorted allowed values within the bounds, or null when a value or
	 * range falls outside them or clips to nothing. A non-number throws NumberFormatException.
	 * Accepts *, single numbers, a-b ranges, comma lists and a /step on *, on a range, or on the
	 * last range of a list.
	 */
	static private int[] getEventsTimeChoices(String command,int defaultMin, int defaultMax, int type){
		// The bounds are the overlap of the caller's range and the CrontabLimit row.
		int startTime = Math.max(defaultMin, CrontabLimit[type][0]);
		int endTime = Math.min(defaultMax, CrontabLimit[type][1]);
		if(endTime<startTime)
			return null;
		int[] returnValue;
		int slash = command.indexOf('/');
		int asterisk = command.indexOf('*');
		if(slash>-1){
			int unit = Integer.parseInt(command.substring(slash+1));
			if(unit<2){ // 小於2代表不跳躍, 故將斜線忽略
				command = command.substring(0, slash);
				slash = -1;
			}
			else{ // 有斜線代表從年月日等某個時間起算，每隔指定單位執行一次
				if(asterisk>-1){ // 有星號,故斜線代表自動跳躍，比如 */2 代表每兩個單位執行一次
					returnValue = new int[(endTime-startTime)/unit+1]; // 代表從*取所有值,從startTime起算，一次跳unit
					for(int i=0;i<returnValue.length;i++)
						returnValue[i] = i*unit+startTime;
					return returnValue;
				}
				else{ // 有斜線代表從某個時間起算，每隔指定單位執行一次，比如 1-7/2 代表從1到7每隔2取一次
					// Only the range after the last comma takes the step; earlier items are plain
					// values or ranges.
					int comma = command.lastIndexOf(',');
					int hyphen = command.indexOf('-',comma+1)	;
							
					if(hyphen>0 && comma>-1){ // 代表應該有表列值及連字號
						// Example "1,10-20/5" for minutes: the last range gives 10, 15 and 20, and
						// the first item adds 1, so the result is 1, 10, 15, 20.
						TreeSet<Integer> chooseList = new TreeSet<Integer>();
						int rangeStart = Math.max(startTime, Integer.parseInt(command.substring(comma+1,hyphen)));
						int rangeEnd = Math.min(endTime, Integer.parseInt(command.substring(hyphen+1,slash)));
						if(rangeEnd<rangeStart)
							return null;
						for(int i=0;i<(rangeEnd-rangeStart)/unit+1;i++)
							chooseList.add(rangeStart + i*unit);
						String[] choices = command.split(",");
						for(int i=0;i<choices.length-1;i++){ // 處理最後一項之前的選項
							hyphen = choices[i].indexOf('-');
							if(hyphen>0){
								rangeStart = Math.max(startTime, Integer.parseInt(choices[i].substring(0, hyphen)));
								rangeEnd = Math.min(endTime, Integer.parseInt(choices[i].substring(hyphen+1)));
								if(rangeEnd<rangeStart)
									return null;
								for(int j=rangeStart;j<=rangeEnd;j++)
									chooseList.add(j);
							}
							else{
								int singleNum = Integer.parseInt(choices[i]);
								if(singleNum < startTime || singleNum > endTime)
									return null;
								chooseList.add(singleNum);
							}
						}
						if(chooseList.size()==0){
							return null;
						}
						returnValue = new int[chooseList.size()];
						for(int i=0;i<returnValue.length;i++)
							returnValue[i] = chooseList.pollFirst();
						return returnValue;
					}
					else if(comma>-1){ // 代表只有1,2這種表列值, 且尚有斜線
						command = command.substring(0, slash);
						slash = -1;// 忽略斜線，以表列值處理
					}
					else if(hyphen>0){ // 代表數字範圍內每隔unit執行一次
						// Example "1-7/2" for weekdays: (7-1)/2+1 = 4 values, 1, 3, 5, 7.
						startTime = Math.max(startTime, Integer.parseInt(command.substring(0, hyphen)));
						endTime = Math.min(endTime, Integer.parseInt(command.substring(hyphen+1, slash)));
						if(endTime<startTime){
							return null;
						}
						returnValue = new int[(endTime-startTime)/unit+1]; // 代表從startTime取值至endTime，一次跳unit
						for(int i=0;i<returnValue.length;i++)
							returnValue[i] = i*unit+startTime;
						return returnValue;
					}
					else{ // 代表只有一個數字加斜線，只取該數字
						returnValue = new int[1];
						returnValue[0] = Integer.parseInt(command.substring(0,slash));
						return returnValue;
					}
				}
			}
		}
		// 沒有斜線 (endTime已在上面設定)
		if(slash==-1){
			if(asterisk>-1){ // 有星號，範圍內任何值都允許
				// Every value from startTime to endTime, e.g. 12 entries for months.
				returnValue = new int[endTime-startTime+1];
				for(int i=0;i<returnValue.length;i++)
					returnValue[i] = startTime + i;
			}
			else{
				int comma = command.lastIndexOf(',');
				int hyphen = command.indexOf('-');
				if(comma>-1){ // 有表列值,沒有斜線，例如 1,3,5 or 1,3-5 or 1-3,5,7 or 1-3,5,7-9
					TreeSet<Integer> chooseList = new TreeSet<Integer>();
					String[] choices = command.split(",");
					for(int i=0;i<choices.length;i++){ // 逐一處理每個選項
						hyphen = choices[i].indexOf('-');
						if(hyphen>0){
							int rangeStart = Math.max(startTime, Integer.parseInt(choices[i].substring(0, hyphen)));
							int rangeEnd = Math.min(endTime, Integer.parseInt(choices[i].substring(hyphen+1)));
							// A range that clips to nothing, such as 70-80 for minutes, makes the
							// whole field null.
							if(rangeEnd<rangeStart)
								return null;
							for(int j=rangeStart;j<=rangeEnd;j++)
								chooseList.add(j);
						}
						else{
							int singleNum = Integer.parseInt(choices[i]);
							if(singleNum < startTime || singleNum > endTime)
								return null;
							chooseList.add(singleNum);
						}
					}
					if(chooseList.size()==0){
						return null;
					}
					returnValue = new int[chooseList.size()];
					for(int i=0;i<returnValue.length;i++)
						returnValue[i] = chooseList.pollFirst();
				}
				else if(hyphen>-1){ // 無逗號,有連字號,例如2-5 or 4-37 or 35-67
					// Range ends are clipped rather than rejected: "50-70" for minutes gives
					// 50..59.
					startTime = Math.max(startTime, Integer.parseInt(command.substring(0,hyphen)));
					endTime = Math.min(endTime, Integer.parseInt(command.substring(hyphen+1)));
					if(endTime<startTime)
						returnValue = null;
					else{
						returnValue = new int[endTime-startTime+1];
						for(int i=0;i<returnValue.length;i++){
							returnValue[i] = startTime + i;
						}
					}
				}
				else{ // 無逗號,無連字號,無星號,無斜線 only one number
					returnValue = new int[1];
					returnValue[0] = Integer.parseInt(command);
					// An out-of-range single number gives null, which getEventsTime turns into the
					// error code for that field.
					if(returnValue[0] < startTime || returnValue[0] > endTime)
						return null;
				}
			}
		}
		else returnValue = null;
		return returnValue;
	}
	
	// 依星期選項列出該月所有符合的日期，並回傳第一個 >= nowDay 的日期位置
	private static int getEventsWeekDays(Calendar Now, TreeSet<Integer> days, int[] weekdays, int[][] times, int[] pos, int nowDay){
			Now.clear();
			Now.set(Calendar.YEAR, times[0][pos[0]]);
			Now.set(Calendar.MONTH, times[1][pos[1]]-1);
			Now.set(Calendar.DATE, 1);
			int endDayOfMonth = Now.getActualMaximum(Calendar.DATE);

			// DOW counts Monday as 1 through Sunday as 7, matching weekday values 1..7. A 0 for
			// Sunday still lands right through the +7 step below.
			int DOW = Now.get(Calendar.DAY_OF_WEEK) - 1;
			if(DOW==0)
				DOW=7;
			int i;
			for(i=0;i<weekdays.length && weekdays[i] < DOW;i++);
			int day;
			if(i==weekdays.length){
				// No listed weekday falls on or after the 1st's weekday, so wrap to the first
				// listed one. E.g. with the 1st on a Wednesday (3) and weekdays {1}, this gives
				// -1, and adding 7 makes it 6.
				day = weekdays[0] - DOW+1;
				i=0;
			}
			else{
				day = weekdays[i] - DOW+1;
			}
			if(day < 1){
				day += 7;
			}
			days.clear();
			int firstPos = -1;
			int cnt=0;
			// Steps by the gap to the next listed weekday, wrapping by weekdays[0]+7-last. E.g.
			// with the 1st on a Wednesday and weekdays {1,5}, the dates are 3, 6, 10, 13 and so
			// on.
			while(day <= endDayOfMonth){
				days.add(day);
				// A nowDay of -1 lets the first date qualify, so firstPos is 0 whenever the month
				// has a date.
				if(firstPos==-1 && day >= nowDay)
					firstPos = cnt;
				cnt++;
				if(i == weekdays.length-1){
					day += weekdays[0] + 7 - weekdays[i];
					i=0;
				}
				else{
					day += weekdays[i+1] - weekdays[i];
					i++;
				}
				
			}
			return firstPos;
	}
}
