/*
 * Holds a timetable record keyed by six numeric fields, with ten period slots j1 to j10. hashCode
 * and equals use only the key fields, so records that differ only in their lessons count as equal
 * and collide in hash sets. updateJ and getKcKm map a period number onto the matching slot setter
 * or getter.
 */
package com.dortavo.yixuejiao.main.shared.model;

import eb.io.Serializable;

/**
 * 课表信息
 */

public class Yxj_b_kc implements Serializable {

	/**
	 * Period count that the grid builders in KcbModel loop over, while the slots here go up to
	 * ten.
	 */
	public static final short J_LIMIT=8;
	private static final long serialVersionUID = 1L;
	
	private short xdh,bjh ,njh,zc,xqj;
	private int xxh;
	private String j1,j2,j3,j4
	,j5,j6,j7,j8,j9,j10;
	
	public Yxj_b_kc() {
	}
	/**学段代码**/
	public void setXdh(short xdh) {
		this.xdh = xdh;
	}
	public short getXdh() {
		return xdh;
	}
	/**学校ID**/
	public void setXxh(int xxh) {
		this.xxh = xxh;
	}
	public int getXxh() {
		return xxh;
	}
	/**年级代码**/
	public void setNjh(short njh) {
		this.njh = njh;
	}
	public short getNjh() {
		return njh;
	}
	/**班级代码**/
	public void setBjh(short bjh) {
		this.bjh = bjh;
	}
	public short getBjh() {
		return bjh;
	}
	/**周次**/
	public void setZc(short zc) {
		this.zc = zc;
	}
	public short getZc() {
		return zc;
	}
	/**星期几**/
	public void setXqj(short xqj) {
		this.xqj = xqj;
	}
	public short getXqj() {
		return xqj;
	}
	/**第一节课**/
	public void setJ1(String j1) {
		this.j1 = j1;
	}
	public String getJ1() {
		return j1;
	}
	/**第二节课**/
	public void setJ2(String j2) {
		this.j2 = j2;
	}
	public String getJ2() {
		return j2;
	}
	/**第三节课**/
	public void setJ3(String j3) {
		this.j3 = j3;
	}
	public String getJ3() {
		return j3;
	}
	/**第四节课**/
	public void setJ4(String j4) {
		this.j4 = j4;
	}
	public String getJ4() {
		return j4;
	}
	/**第五节课**/
	public void setJ5(String j5) {
		this.j5 = j5;
	}
	public String getJ5() {
		return j5;
	}
	/**第六节课**/
	public void setJ6(String j6) {
		this.j6 = j6;
	}
	public String getJ6() {
		return j6;
	}
	/**第七节课**/
	public void setJ7(String j7) {
		this.j7 = j7;
	}
	public String getJ7() {
		return j7;
	}
	/**第八节课**/
	public void setJ8(String j8) {
		this.j8 = j8;
	}
	public String getJ8() {
		return j8;
	}
	/**第九节课**/
	public void setJ9(String j9) {
		this.j9 = j9;
	}
	public String getJ9() {
		return j9;
	}
	/**第十节课**/
	public void setJ10(String j10) {
		this.j10 = j10;
	}
	public String getJ10() {
		return j10;
	}
	
	@Override
	public int hashCode() {
		
		// Example: bjh 3, njh 2, xdh 1, xqj 5, xxh 100 and zc 4 give "3~2~1~5~100~4". The "~"
		// keeps neighbouring numbers apart, so 1 then 23 does not match 12 then 3.
		String key=new StringBuilder().append(bjh).append("~")
				.append(njh).append("~").append(xdh).append("~")
				.append(xqj).append("~").append(xxh).append("~")
				.append(zc).toString();
		
		return key.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {

		boolean flag=false;
		
		if(obj instanceof Yxj_b_kc){
			
			Yxj_b_kc target=(Yxj_b_kc) obj;
			
			// Compares the same six fields that hashCode joins, so equal objects always hash
			// alike.
			if(this.bjh==target.getBjh()&&
					this.njh==target.getNjh()&&
					this.xdh==target.getXdh()&&
					this.xqj==target.getXqj()&&
					this.xxh==target.getXxh()&&
					this.zc==target.getZc()){
				
				flag=true;
			}
				
		}
		
		return flag;
	}
	
	public void updateJ(Short jc, String km){
		
		// Unboxing a null jc here throws NullPointerException, and numbers outside 1 to 10 change
		// nothing.
		switch (jc) {
		case 1:
			this.setJ1(km); break;
		case 2:
			this.setJ2(km); break;
		case 3:
			this.setJ3(km); break;
		case 4:
			this.setJ4(km); break;
		case 5:
			this.setJ5(km); break;
		case 6:
			this.setJ6(km); break;
		case 7:
			this.setJ7(km); break;
		case 8:
			this.setJ8(km); break;
		case 9:
			this.setJ9(km); break;
		case 10:
			this.setJ10(km); break;
		default:
			break;
		}
		
		
	}
	
	
	public String getKcKm(Short jc){
		
		// Stays null for a number outside 1 to 10 or for a slot never set.
		String km=null;
		
		switch (jc) {
		case 1:
			km=this.getJ1(); break;
		case 2:
			km=this.getJ2(); break;
		case 3:
			km=this.getJ3(); break;
		case 4:
			km=this.getJ4(); break;
		case 5:
			km=this.getJ5(); break;
		case 6:
			km=this.getJ6(); break;
		case 7:
			km=this.getJ7(); break;
		case 8:
			km=this.getJ8(); break;
		case 9:
			km=this.getJ9(); break;
		case 10:
			km=this.getJ10(); break;
		default:
			break;
		}
		
		return km;
	}
	
}
