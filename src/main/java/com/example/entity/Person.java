/*
 * Serializable value object holding a person's name, phone, header and address so it can be passed
 * between screens; the constructor sets every field and only name, phone and address have getters.
 */
package com.example.entity;

import java.io.Serializable;

/**
 * 个人资料：我的资料界面传给修改资料界面
 */
public class Person implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;// 车主姓名
	private String phone;// 手机号
	private String header;// 头像
	private String address;// 联系地址

	public Person(String name, String phone, String header, String address) {
		this.name = name;
		this.phone = phone;
		this.header = header;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}
}
