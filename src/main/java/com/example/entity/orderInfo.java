/*
 * Serializable order record with int ids for the order, user account, service account, needed car,
 * state and seat count, alongside positions, company, contact and phone. All date fields are
 * Strings except lastModifyTime, which is a long, so most times are passed through unparsed. Each
 * field has only a plain getter and setter, with no cross-field checks. No serialVersionUID is
 * declared, so the serialized form changes whenever the fields change.
 */
package com.example.entity;

import java.io.Serializable;

public class orderInfo implements Serializable {
	 private int id;
	 private int useAcntID ;
	 private int servAcntID ;
	 private int state ;
	 private String  posStart;
	 private String  posDest ;
	 /**
	  * startTime and endTime are Strings here, whereas Order stores its start time as a long.
	  */
	 private String  startTime ;
	 private String  endTime ;
	 private int seating ;
	 private int carNeedID ;
	 /**
	  * fixprice is a String, so any numeric use must parse it and handle null or malformed text.
	  */
	 private String fixprice;
	 private String  comname;
	 private String  dtOrder ;
	 private String  dtFix ;
	 /**
	  * dt10pec and dt100pec are two separate String fields with their own accessors.
	  */
	 private String  dt10pec ;
	 private String dt100pec;
	 private String  dtCancelAuto ;
	 private String  dtFinish ;
	 private String  dtDelete ;
	 /**
	  * lastModifyTime is the only numeric time field, and it reads as 0 until it is set.
	  */
	 private long lastModifyTime;
	    /**
	     * phoneNum and contact are plain Strings with no format check, and they are null until
	     * set.
	     */
	    private String  phoneNum ;
		private String  contact;
	
	 // get set方法

	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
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
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public int getSeating() {
		return seating;
	}
	public void setSeating(int seating) {
		this.seating = seating;
	}
	
	
	public int getCarNeedID() {
		return carNeedID;
	}
	public void setCarNeedID(int carNeedID) {
		this.carNeedID = carNeedID;
	}
	public String getFixprice() {
		return fixprice;
	}
	public void setFixprice(String fixprice) {
		this.fixprice = fixprice;
	}
	public String getComname() {
		return comname;
	}
	public void setComname(String comname) {
		this.comname = comname;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUseAcntID() {
		return useAcntID;
	}
	public void setUseAcntID(int useAcntID) {
		this.useAcntID = useAcntID;
	}
	public int getServAcntID() {
		return servAcntID;
	}
	public void setServAcntID(int servAcntID) {
		this.servAcntID = servAcntID;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getDtOrder() {
		return dtOrder;
	}
	public void setDtOrder(String dtOrder) {
		this.dtOrder = dtOrder;
	}
	public String getDtFix() {
		return dtFix;
	}
	public void setDtFix(String dtFix) {
		this.dtFix = dtFix;
	}
	public String getDt10pec() {
		return dt10pec;
	}
	public void setDt10pec(String dt10pec) {
		this.dt10pec = dt10pec;
	}
	public String getDt100pec() {
		return dt100pec;
	}
	public void setDt100pec(String dt100pec) {
		this.dt100pec = dt100pec;
	}
	public String getDtCancelAuto() {
		return dtCancelAuto;
	}
	public void setDtCancelAuto(String dtCancelAuto) {
		this.dtCancelAuto = dtCancelAuto;
	}
	public String getDtFinish() {
		return dtFinish;
	}
	public void setDtFinish(String dtFinish) {
		this.dtFinish = dtFinish;
	}
	public String getDtDelete() {
		return dtDelete;
	}
	public void setDtDelete(String dtDelete) {
		this.dtDelete = dtDelete;
	}

	public long getLastModifyTime() {
		return lastModifyTime;
	}
    public void setLastModifyTime(long lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}
}
