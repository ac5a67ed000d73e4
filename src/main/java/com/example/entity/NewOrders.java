/*
 * Serializable holder for an account id, a user account id, a car number, a company name and a
 * dtfix time. dtfix is a boxed Long, so it starts as null. A caller that unboxes it into a long
 * before it has been set throws a NullPointerException.
 */
package com.example.entity;

import java.io.Serializable;

public class NewOrders implements Serializable {
	 private int acntid ;
	 private Long dtfix;
	 private String carnumber;
	 private String comname;
	 private int   useacntid ;
	 
	 // get set 方法
	
	 
	public String getComname() {
		return comname;
	}
	public void setComname(String comname) {
		this.comname = comname;
	}
	public String getCarnumber() {
		return carnumber;
	}
	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}
	
	public Long getDtfix() {
		return dtfix;
	}
	public void setDtfix(Long dtfix) {
		this.dtfix = dtfix;
	}
	
	public int getUseacntid() {
		return useacntid;
	}
	public void setUseacntid(int useacntid) {
		this.useacntid = useacntid;
	}
	
	
	
	public int getAcntid() {
		return acntid;
	}
	public void setAcntid(int acntid) {
		this.acntid = acntid;
	}
}
