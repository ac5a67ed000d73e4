/*
 * Holds a car entry's ids, car number, seat count, start and destination positions, times and a
 * state code. It has fields named like EmptyCar's, but keeps all four times as Strings and uses
 * camel-case names such as acntID and posStart. Data copied between the two therefore has to be
 * converted field by field. Unlike EmptyCar, it is not Serializable and has no mobile or account
 * name.
 */
package com.example.entity;

public class emptyCarInfo {
	public int emptyCarInfoID ;
	public String carNumber ;
	public int seating;
	public int acntID ;
	public int carid ;
	public String posStart;
	public String posDest;
	/**
	 * The time values are Strings, so ordering them or comparing them with EmptyCar's long times
	 * requires parsing by the caller.
	 */
	public String timeStart;
	public String timeEnd ;
	public  String lastModifytime;
	public String pubtime;
	public int state;

	 // get set方法
	  
	public int getEmptyCarInfoID() {
		return emptyCarInfoID;
	}

	public void setEmptyCarInfoID(int emptyCarInfoID) {
		this.emptyCarInfoID = emptyCarInfoID;
	}
	
	/**
	 * By JavaBeans rules, getAcntID gives the property name acntID, which differs from EmptyCar's
	 * acntid.
	 */
	public int getAcntID() {
		return acntID;
	}
	
	public void setAcntID(int acntID) {
		this.acntID = acntID;
	}
	
	public int getCarid() {
		return carid;
	}

	public void setCarid(int carid) {
		this.carid = carid;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public int getSeating() {
		return seating;
	}

	public void setSeating(int seating) {
		this.seating = seating;
	}

	public String getPosStart() {
		return posStart;
	}

	public void setPosStart(String posStart) {
		this.posStart = posStart;
	}

	public String getPosDest() {
		return posDest;
	}

	public void setPosDest(String posDest) {
		this.posDest = posDest;
	}

	public String getTimeStart() {
		return timeStart;
	}

	public void setTimeStart(String timeStart) {
		this.timeStart = timeStart;
	}

	public String getTimeEnd() {
		return timeEnd;
	}

	public void setTimeEnd(String timeEnd) {
		this.timeEnd = timeEnd;
	}
	public String getLastModifytime() {
		return lastModifytime;
	}

	public void setLastModifytime(String lastModifytime) {
		this.lastModifytime = lastModifytime;
	}

	public String getPubtime() {
		return pubtime;
	}

	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}



}
