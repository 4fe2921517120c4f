/*
 * Response bean carrying a company's system code, id and name, an error message, and several
 * endpoint URLs: main, backup, JSON web service, driver API and one more API. It has no logic
 * beyond getters and setters, so every field stays null until a constructor or setter fills it.
 */
package com.sellarel.api.obj.custapp;

public class CustAppLinksResp {

  private String sysComp;
  private String compId;
private String wsJsonUrl;
private String errMsg;
private String jlimoApiUrl;
private String compName;
private String mainUrl;
  private String backupUrl;
  private String driverApiUrl;
  
	/**
	 * Leaves every field null, for callers that fill the object through setters.
	 */
	public CustAppLinksResp() {
		super();
	}
	
	/**
	 * Sets only the two company identifiers; the name, every URL and errMsg remain null.
	 */
	public CustAppLinksResp(String sysComp, String compId) {
		super();
    this.sysComp = sysComp;
    this.compId = compId;
	}

  public String getSysComp() {
    return sysComp;
  }

  public void setSysComp(String sysComp) {
    this.sysComp = sysComp;
  }

  public String getCompId() {
    return compId;
  }

  public void setCompId(String compId) {
    this.compId = compId;
  }

	public String getWsJsonUrl() {
		return wsJsonUrl;
	}

	public void setWsJsonUrl(String wsJsonUrl) {
		this.wsJsonUrl = wsJsonUrl;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getJlimoApiUrl() {
		return jlimoApiUrl;
	}

	public void setJlimoApiUrl(String jlimoApiUrl) {
		this.jlimoApiUrl = jlimoApiUrl;
	}

	public String getCompName() {
		return compName;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

  public String getMainUrl() {
    return mainUrl;
  }

  public void setMainUrl(String mainUrl) {
    this.mainUrl = mainUrl;
  }

  public String getBackupUrl() {
    return backupUrl;
  }

  public void setBackupUrl(String backupUrl) {
    this.backupUrl = backupUrl;
  }

  public String getDriverApiUrl() {
    return driverApiUrl;
  }

  public void setDriverApiUrl(String driverApiUrl) {
    this.driverApiUrl = driverApiUrl;
  }
	
	
  
}
