/*
 * Holds an IM id and key pair, set by the constructor and changeable through setters; companyId
 * has only a getter.
 */
package com.jalverix.guishui.im.imservice.entity;

public class TImInfo {

	private String companyId;
	private String imId;
	private String imKey;

	public TImInfo(String imid,String imKey){
	   this.imId=imid;
	   this.imKey=imKey;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getImId() {
		return imId;
	}

	public void setImId(String imId) {
		this.imId = imId;
	}

	public String getImKey() {
		return imKey;
	}

	public void setImKey(String imKey) {
		this.imKey = imKey;
	}
}
