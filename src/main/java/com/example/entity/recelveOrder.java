/*
 * Holds one ride order as plain mutable data: the hotel name, the start and destination places,
 * the departure time as an unparsed string, the number of seats needed, the order number and the
 * user id. Each field has a matching getter and setter with no checks, so any value, including
 * null strings or negative counts, is stored exactly as given.
 */
package com.example.entity;

public class recelveOrder {
	private String hotalName;// 酒店名称
	private String posStart;// 起始地
	private String posDest;// 目的地
	private String starttime; // 出发时间
	private int seating;// 所需座位数
	private int carNeedingInfoId;// 订单号
	private int acntID;// 用户id


	public String getHotalName() {
		return hotalName;
	}

	public void setHotalName(String hotalName) {
		this.hotalName = hotalName;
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

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public int getSeating() {
		return seating;
	}

	public void setSeating(int seating) {
		this.seating = seating;
	}

	public int getCarNeedingInfoId() {
		return carNeedingInfoId;
	}

	public void setCarNeedingInfoId(int carNeedingInfoId) {
		this.carNeedingInfoId = carNeedingInfoId;
	}

	public int getAcntID() {
		return acntID;
	}

	public void setAcntID(int acntID) {
		this.acntID = acntID;
	}

	
}
