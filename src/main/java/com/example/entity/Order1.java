/*
 * Holds an account id, a mobile number, a company name and a legal person name. Its only
 * constructor takes no arguments, so objects are filled in afterwards through the setters.
 */
package com.example.entity;

public  class Order1 {
	private int acntid;
	private String mobile;
	 private String  comname;
	 private String  legalperson ;
	 
	 // 无参构造方法
	 public Order1(){
		 
	 }
	 
	 // get set方法
	 
	
	 public String getComname() {
		return comname;
	}


	public void setComname(String comname) {
		this.comname = comname;
	}


	public String getLegalperson() {
		return legalperson;
	}


	public void setLegalperson(String legalperson) {
		this.legalperson = legalperson;
	}


	public String getMobile() {
		return mobile;
	}


	public void setMobile(String mobile) {
		this.mobile = mobile;
	}


	public int getAcntid() {
		return acntid;
	}


	public void setAcntid(int acntid) {
		this.acntid = acntid;
	}

	 
	 
}
