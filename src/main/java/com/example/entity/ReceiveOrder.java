/*
 * Order record received from elsewhere that keeps almost every value as a String, including the
 * account id, seat count, prices and the carneedinginfoid id. Only the two times are boxed Longs
 * and waytype is an int. Numbers therefore arrive unparsed, and callers must convert them and
 * handle malformed text themselves.
 */
package com.example.entity;

import java.io.Serializable;

public class ReceiveOrder implements Serializable {
	 /**
	  * acntid and seating are Strings here, whereas the other entities use ints for these, so
	  * values must be converted when moving between them.
	  */
	 private String acntid ;
	 private String acntname;
	 private String mobile;
	 private String seating;
	 private String carneedinginfoid;
	 private String comname;
	 private String extrainfo;
	 /**
	  * timestart and timeend are boxed Longs that start as null, and unboxing them before they are
	  * set throws a NullPointerException.
	  */
	 private Long  timestart;
	 private Long  timeend;
	 private String posstart;
	private String posdest;
	private String price;
	private String fixprice;
	/**
	 * waytype is the only primitive field, so an unset value reads as 0.
	 */
	private int waytype;
	 
	 // get set 方法
	 
	public String getComname() {
		return comname;
	}
	public void setComname(String comname) {
		this.comname = comname;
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
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getFixprice() {
		return fixprice;
	}
	public void setFixprice(String fixprice) {
		this.fixprice = fixprice;
	}
	public String getAcntname() {
		return acntname;
	}
	public void setAcntname(String acntname) {
		this.acntname = acntname;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getSeating() {
		return seating;
	}
	public void setSeating(String seating) {
		this.seating = seating;
	}
	/**
	 * JavaBeans tools see the property carneedinginfoId, while the field is named
	 * carneedinginfoid. Field-based and accessor-based binding therefore use different key names.
	 */
	public String getCarneedinginfoId() {
		return carneedinginfoid;
	}
	public void setCarneedinginfoId(String carneedinginfoId) {
		this.carneedinginfoid = carneedinginfoId;
	}
	public String getAcntid() {
		return acntid;
	}
	public void setAcntid(String acntid) {
		this.acntid = acntid;
	}
	/**
	 * As with carneedinginfoId, the bean property here is extraInfo while the field is extrainfo.
	 */
	public String getExtraInfo() {
		return extrainfo;
	}
	public void setExtraInfo(String extraInfo) {
		this.extrainfo = extraInfo;
	}
	public Long getTimestart() {
		return timestart;
	}
	public void setTimestart(Long timestart) {
		this.timestart = timestart;
	}
	public Long getTimeend() {
		return timeend;
	}
	public void setTimeend(Long timeend) {
		this.timeend = timeend;
	}

	public int getWaytype() {
		return waytype;
	}
	public void setWaytype(int waytype) {
		this.waytype = waytype;
	}
}
