/*
 * Turns timetable query rows into a grid of KcbModel rows, one per lesson period, each holding
 * course names keyed by weekday name. getJsKcbList and getXsKcbList read two different row
 * layouts. Each decides from the weekdays present whether the grid has five, six or seven columns,
 * and fills missing cells with the empty string. buildBlankGrid is used instead when there is no
 * data, and every row is built through the constructor, which hands its ordered column list to
 * setWeekData.
 */
package com.dortavo.yixuejiao.main.shared.model;

import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**课程表实体类**/
public class KcbModel  {

	private static final String EMPTY_STR = "";
	public static final String WBK = "0";
	/**
	 * Weekday codes in column order; Sunday is coded "0" and sits last, so index 6 lines up with
	 * "sunday" in WEEK_NAMES.
	 */
	public static final String [] WEEK = new String[]{"1","2","3","4","5","6",WBK};
	public static final String [] WEEK_NAMES=new String[]{"monday","tuesday","wednesday","thursday"
		,"friday","saturday","sunday"};
	public static final String [] WEEK_TITLES=new String[]{"周一","周二","周三","周四"
			,"周五","周六","周日"};
	private String jie;
	/**
	 * Keys are WEEK_NAMES entries such as "monday", not the codes in WEEK.
	 */
	private Map<String, String> weekMap=new HashMap<String, String>();
	
	public KcbModel(){
		
	}
	public KcbModel(short jie,List<String> week){
		this();
		setJie(jie+"");//第几节课
		setWeekData(week);//该节课的周一到周日课程名称
	}
	
	public void setJie(String jie) {
		this.jie = jie;
	}
	public String getJie() {
		return jie;
	}
	
	public void set(String week,String course){
		weekMap.put(week,course);
	}
	
	public String get(String week){
		// A weekday never set reads as "" rather than null.
		return weekMap.containsKey(week)?weekMap.get(week):EMPTY_STR;
	}
	

	/**
	 * 设置第N节课的对应周几的课程数据（注意周期不确定的情况）
	 * 将周一到周日的课程信息保存到 weekMap
	 */
	public void setWeekData(List<String> week){
		
		// Needs at least five entries or week.get throws. A six-entry list fills Saturday and
		// leaves Sunday unset, which still reads as "" through get; a five-entry list stores ""
		// for both.
		int i =0;
		/**周一至周五肯定存在**/
		for(;i<5;i++){
			set(WEEK_NAMES[i],week.get(i));
		}
		
		int wkSize=week.size();
		if(wkSize>5){
			set(WEEK_NAMES[i],week.get(i));
			i++;
			if(wkSize>6){
				set(WEEK_NAMES[i],week.get(i));
			}
		}else{
			set(WEEK_NAMES[i++],EMPTY_STR);
			set(WEEK_NAMES[i++],EMPTY_STR);
		}
	}
	
	/**
	 * 教师课表构建
	 */
	public static KcbModelList getJsKcbList(ListWrap<Object[]> listData){
		
		KcbModelList ret;
		
		ArrayList<KcbModel> list=new ArrayList<KcbModel>();
		
		if(listData==null||listData.getList().isEmpty()){
			
			ret=buildBlankGrid(list);
			
			return ret;
		}
		
		List<Object[]> data=listData.getList();
		
		
		HashMap<String, String> xqMap = new HashMap<String, String>();
		
		HashMap<String, String> jieMap = new HashMap<String, String>();
		
		// Teacher rows carry the weekday code at index 2 and periods 1 to J_LIMIT at indexes 3 to
		// 10.
		for (Object[] row : data) {
			String xqj=""+row[2];
			if(!xqMap.containsKey(xqj)){
				xqMap.put(xqj, xqj);
			}
			for (short j = 1; j <= Yxj_b_kc.J_LIMIT; j++) {
				String bj=row[j+2].toString();
				if(!EMPTY_STR.equals(bj)){
					// Key joins weekday code and period, so weekday "3" and period 2 give "32".
					// Blank cells are left out and fall to "" below.
					jieMap.put((xqj+j), bj);
				}
			}
		}
		
		boolean hasSunday = xqMap.containsKey(WEEK[WEEK.length-1]);
		boolean hasSaturday = hasSunday?true:xqMap.containsKey(WEEK[WEEK.length-2]);
		
		// Example: codes "1", "3" and "6" give limit 6, since "0" is absent but "6" is present. A
		// day inside the range with no rows still gets an empty column.
		int limit=hasSunday?7:hasSaturday?6:5;
		
		for (short i = 1; i <= Yxj_b_kc.J_LIMIT; i++) {
			
			List<String> wkList=new ArrayList<String>();
			
			for (int j = 0; j < limit; j++) {
				
				String wk = WEEK[j];
				
				if(xqMap.containsKey(wk)){
					
					String wk_j=wk+i;
					
					if(jieMap.containsKey(wk_j)){
						
						wkList.add(jieMap.get(wk_j));
						
					}else{
						
						wkList.add(EMPTY_STR);
					}
						
				}else{
					
					wkList.add(EMPTY_STR);
				}
			}
			
			// Period i becomes the row label, running from 1 to J_LIMIT.
			list.add(new KcbModel(i,wkList));
		}
		
		
		ret=new KcbModelList(list,limit);
		
		return ret;
	}
	
	
	/**
	 * 空课表构建
	 */
	static KcbModelList buildBlankGrid(ArrayList<KcbModel> list) {
		KcbModelList ret;
		
		List<String> empList=new ArrayList<String>();
		
		// WEEK_NAMES.length-2 is five, so the blank grid has Monday to Friday only.
		for (int i = 0; i < WEEK_NAMES.length-2; i++) {
			empList.add(EMPTY_STR);
		}
		
		// Only a single blank period row is added.
		for (short i = 1; i <= 1; i++) {
			
			// Rows go into the caller's list, which then becomes the grid content.
			list.add(new KcbModel(i,empList));
		}
		
		ret=new KcbModelList(list,WEEK_NAMES.length-2);
		return ret;
	}
	
	
	/**
	 * 学生课表的构建
	 */
	public static KcbModelList getXsKcbList(ListWrap<Object[]> listData){
		
		KcbModelList ret;
		
		ArrayList<KcbModel> list=new ArrayList<KcbModel>();
		
		if(listData==null||listData.getList().isEmpty()){
			
			ret=buildBlankGrid(list);
			
			return ret;
		}
		
		List<Object[]> data=listData.getList();
		
		
		HashMap<String, Object[]> xqMap = new HashMap<String, Object[]>();
		
		for (Object[] row : data) {
			String xqj=row[0].toString();
			// A later row with the same weekday replaces an earlier one.
			xqMap.put(xqj, row);
		}
		
		// The column count follows the weekdays present: five, six with Saturday, seven with
		// Sunday. Row[0] is the weekday and row[i] is period i.
		int limit=xqMap.containsKey(WEEK[WEEK.length-1])?7:xqMap.containsKey(WEEK[WEEK.length-2])?6:5;
		
		
		for (short i = 1; i <= Yxj_b_kc.J_LIMIT; i++) {
			
			List<String> wkList=new ArrayList<String>();
			
			for (int j = 0; j < limit; j++) {
				
				String wk = WEEK[j];
				
				if(xqMap.containsKey(wk)){
					
					Object[] row=xqMap.get(wk);
					
					// Null cells turn into "".
					wkList.add(row[i]==null?EMPTY_STR:row[i].toString());
						
				}else{
					
					wkList.add(EMPTY_STR);
				}
			}
			
			list.add(new KcbModel(i,wkList));
		}
		
		ret=new KcbModelList(list,limit);
		
		return ret;
	}
	
	
	
}
