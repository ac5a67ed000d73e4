/*
 * Serializable record that combines a car entry's ids, seat count, start and destination
 * positions, and four long time values with a state code and an account's mobile and name. Every
 * field is public and has a plain getter and setter, with no checks between fields. No
 * serialVersionUID is declared, so Java derives one from the class shape, and adding or changing
 * fields changes the serialized form.
 */
package com.example.entity;

import java.io.Serializable;

public class EmptyCar implements Serializable {
	 /**
	  * emptycarinfoid, acntid and carid are primitive ints, so an unset id reads as 0 rather than
	  * null.
	  */
	 public int emptycarinfoid ;
	 public String carnumber ;
	 public int seating;
	 public int acntid ;
	 public int carid ;
	 public String posstart;
	 public String posdest;
	 /**
	  * The time values are primitive longs, so an unset time reads as 0. The class does not check
	  * that timestart precedes timeend.
	  */
	 public  long timestart;
	 public long timeend;
	 public long lastmodifytime;
	 public long pubtime;
	 public int state;
	 /**
	  * mobile and acntname are carried alongside the car fields, so one object holds both the car
	  * data and the account contact details.
	  */
	 public String mobile ;
	 public String acntname;

	 // get set方法
	  
	public int getEmptycarinfoid() {
		return emptycarinfoid;
	}

	public void setEmptycarinfoid(int emptycarinfoid) {
		this.emptycarinfoid = emptycarinfoid;
	}

	public String getCarnumber() {
		return carnumber;
	}

	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}

	public int getAcntid() {
		return acntid;
	}

	public void setAcntid(int acntid) {
		this.acntid = acntid;
	}

	public int getCarid() {
		return carid;
	}

	public void setCarid(int carid) {
		this.carid = carid;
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

	public long getTimestart() {
		return timestart;
	}

	public void setTimestart(long timestart) {
		this.timestart = timestart;
	}

	public long getTimeend() {
		return timeend;
	}

	public void setTimeend(long timeend) {
		this.timeend = timeend;
	}
	public int getSeating() {
		return seating;
	}

	public void setSeating(int seating) {
		this.seating = seating;
	}
	public long getLastmodifytime() {
		return lastmodifytime;
	}

	public void setLastmodifytime(long lastmodifytime) {
		this.lastmodifytime = lastmodifytime;
	}

	public long getPubtime() {
		return pubtime;
	}

	public void setPubtime(long pubtime) {
		this.pubtime = pubtime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAcntname() {
		return acntname;
	}

	public void setAcntname(String acntname) {
		this.acntname = acntname;
	}


}
