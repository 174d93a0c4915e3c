/*
 * Parses a group-change notice from JSON with Gson and checks it. A notice holds a type code from
 * 0 to 4, a group name and a list of member ids.
 */
package com.jalverix.guishui.im.imservice.entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TGroupNotify {

	private int type;//0 建群  1 入群  2、修改群名称 3、撤回成员  4、解散群
	private String name;//群名称
	private List<String> users=new ArrayList<>();//成员ID


	public TGroupNotify(int type, String name, List<String> users) {
		this.type=type;
		this.name=name;
		this.users=users;
	}

	/**
	 * Returns null for an invalid notice. Types 0 and 1 need at least one user, type 2 needs a
	 * name, and any type outside 0..4 fails; for example {"type":1,"users":[]} gives null.
	 */
	public static TGroupNotify check(String content){
		TGroupNotify tGroupNotify= new Gson().fromJson(content,TGroupNotify.class);
		boolean valid=true;
		if((tGroupNotify.getType()==0||tGroupNotify.getType()==1)&&(tGroupNotify.getUsers()==null||tGroupNotify.getUsers().size()<=0))
			valid=false;
		if(tGroupNotify.getType()==2&&tGroupNotify.getName()==null)
			valid=false;
		if((tGroupNotify.getType()>4||tGroupNotify.getType()<0))
			valid=false;
		return valid?tGroupNotify:null;
	}


	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getUsers() {
		return users;
	}

	public void setUsers(List<String> users) {
		this.users = users;
	}
}
