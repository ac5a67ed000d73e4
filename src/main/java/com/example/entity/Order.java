/*
 * Serializable order record with start and destination positions, a contact name and phone number,
 * a company name, several long times, and int ids for the order, user account, service account,
 * state and seat count. Each field with accessors is read and written only through its plain
 * getter and setter. Because every time is a primitive long, an unset time reads as 0 and not
 * null, unlike the boxed Long dtfix in NewOrders.
 */
package com.example.entity;

import java.io.Serializable;

public class Order implements Serializable {
	 private int id;
	 private String posstart ;
	 private String posdest ;
	/**
	 * timestart and time are separate fields with separate accessors, and setting one never
	 * changes the other.
	 */
	private  long timestart ;
	 private String phonenum ;
	private  long time;
	 private String comname;
	 private String contact;
	 private int  carneedID;

	/**
	 * dtorder, dtfix and lastmodifytime are primitive longs, so absent values are
	 * indistinguishable from 0.
	 */
	private  long dtorder;
	private  long  dtfix;
	private  long lastmodifytime;
	 private int  state ;
	 /**
	  * useacntid and servacntid are two independent account ids, and nothing here links them or
	  * requires them to differ.
	  */
	 private int  useacntid ;
	 private int  servacntid ;
	 private int seating;

	 // get set方法

	 public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUseacntid() {
		return useacntid;
	}
	public void setUseacntid(int useacntid) {
		this.useacntid = useacntid;
	}
	public int getServacntid() {
		return servacntid;
	}
	public void setServacntid(int servacntid) {
		this.servacntid = servacntid;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getSeating() {
		return seating;
	}
	public void setSeating(int seating) {
		this.seating = seating;
	}
	public long getTimestart() {
		return timestart;
	}
	public void setTimestart(long timestart) {
		this.timestart = timestart;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getPosstart() {
		return posstart;
	}
	public void setPosstart(String posstart) {
		this.posstart = posstart;
	}
	public String getPosdest() {
		return posdest;
	}
	public void setPosdest(String posdest) {
		this.posdest = posdest;
	}
	public String getPhonenum() {
		return phonenum;
	}
	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}
	
	public String getComname() {
		return comname;
	}
	public void setComname(String comname) {
		this.comname = comname;
	}
	public long getDtorder() {
		return dtorder;
	}
	public void setDtorder(long dtorder) {
		this.dtorder = dtorder;
	}

	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}

	public long getDtfix() {
		return dtfix;
	}
	public void setDtfix(long dtfix) {
		this.dtfix = dtfix;
	}

	public long getLastmodifytime() {
		return lastmodifytime;
	}
	public void setLastmodifytime(long lastmodifytime) {
		this.lastmodifytime = lastmodifytime;
	}
}
