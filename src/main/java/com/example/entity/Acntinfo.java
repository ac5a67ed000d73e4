/*
 * Holds an account's numeric id, mobile number and name, with one getter and setter per field and
 * no validation.
 */
package com.example.entity;

public class Acntinfo {
	 private int acntid ;
	 private String mobile;
	 private String acntname ;

	 // get set方法
	  
	public int getAcntid() {
		return acntid;
	}
	public void setAcntid(int acntid) {
		this.acntid = acntid;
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
