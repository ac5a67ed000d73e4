/*
 * Holds a car's ids, seat count, car number, purchase date, six image-address strings, a service
 * range code, timestamps and a state code. Every field is public and also has a plain getter and
 * setter. Dates and times are kept as Strings, so this class does no parsing or format checking.
 */
package com.example.entity;

public class carInfo {
	public int carid;
	public int acntId;
	public int seating;
	public String carNumber;
	/**
	 * buyDate, addtime and lastModifyTime are free-form Strings, so any text is accepted and unset
	 * values are null.
	 */
	public String buyDate;
	public String runLicenseA;    //行驶证正本图片地址
	public String runLicenseB;    //行驶证副本图片图片地址
	public String tradCardA;      //营运证卡片正本
	public String tradCardB;       //营运证卡片副本
	public String carImgA;        //车体正图片地址
	public String carImgB;         //车体侧图片地址
	/**
	 * tradRange and state are ints with no range checks, and an unset value reads as 0.
	 */
	public int tradRange;        //营运范围服务
	public String addtime;       //信息添加时间，创建时间
	public String lastModifyTime;  //最后修改时间
	public int state;              //当前状态
	public int getCarid() {
		return carid;
	}
	public void setCarid(int carid) {
		this.carid = carid;
	}
	public int getAcntId() {
		return acntId;
	}
	public void setAcntId(int acntId) {
		this.acntId = acntId;
	}
	public int getSeating() {
		return seating;
	}
	public void setSeating(int seating) {
		this.seating = seating;
	}
	/**
	 * The accessors are named getCarNumber and setCarNumber, so the bean property is carNumber,
	 * while Car exposes carnumber.
	 */
	public String getCarNumber() {
		return carNumber;
	}
	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}
	public String getBuyDate() {
		return buyDate;
	}
	public void setBuyDate(String buyDate) {
		this.buyDate = buyDate;
	}
	public String getRunLicenseA() {
		return runLicenseA;
	}
	public void setRunLicenseA(String runLicenseA) {
		this.runLicenseA = runLicenseA;
	}
	public String getRunLicenseB() {
		return runLicenseB;
	}
	public void setRunLicenseB(String runLicenseB) {
		this.runLicenseB = runLicenseB;
	}

	public String getTradCardA() {
		return tradCardA;
	}
	public void setTradCardA(String tradCardA) {
		this.tradCardA = tradCardA;
	}
	public String getTradCardB() {
		return tradCardB;
	}
	public void setTradCardB(String tradCardB) {
		this.tradCardB = tradCardB;
	}
	public String getCarImgA() {
		return carImgA;
	}
	public void setCarImgA(String carImgA) {
		this.carImgA = carImgA;
	}
	public String getCarImgB() {
		return carImgB;
	}
	public void setCarImgB(String carImgB) {
		this.carImgB = carImgB;
	}
	public int getTradRange() {
		return tradRange;
	}
	public void setTradRange(int tradRange) {
		this.tradRange = tradRange;
	}
	
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	
	public String getLastModifyTime() {
		return lastModifyTime;
	}
	public void setLastModifyTime(String lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
}
