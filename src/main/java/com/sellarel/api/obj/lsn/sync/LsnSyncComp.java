/*
 * Holds one company's sync settings and a result message, updateMsg. The three initUpdateMsg
 * methods write updateMsg as one of three fixed codes, optionally followed by a detail in square
 * brackets. parseUpdateMsgResultCd and parseUpdateMsgDetail split that text back into code and
 * detail. Both parse methods assume this form, whether updateMsg came from an init method or from
 * setUpdateMsg.
 */
package com.sellarel.api.obj.lsn.sync;

public class LsnSyncComp {

	private String sysComp;
	private String compId;
	private String compName;
	private String urlJlimoApi;
	private String urlDriverApi;
	private String lsnApiKey;
	private String tlcBaseNum;
	private Boolean enabled;
	private Integer homeNodeBlngId;

	/**
	 * Format is code or code[detail], e.g. initUpdateMsg_Error("timeout") gives "error[timeout]".
	 */
	private String updateMsg; // see constants below
	private final static String UPDMSG_inSync = "inSync";
	private final static String UPDMSG_updated = "updated";
	private final static String UPDMSG_error = "error";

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

	public String getCompName() {
		return compName;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public String getUrlJlimoApi() {
		return urlJlimoApi;
	}

	public void setUrlJlimoApi(String urlJlimoApi) {
		this.urlJlimoApi = urlJlimoApi;
	}

	public String getUrlDriverApi() {
		return urlDriverApi;
	}

	public void setUrlDriverApi(String urlDriverApi) {
		this.urlDriverApi = urlDriverApi;
	}

	public String getLsnApiKey() {
		return lsnApiKey;
	}

	public void setLsnApiKey(String lsnApiKey) {
		this.lsnApiKey = lsnApiKey;
	}

	public String getTlcBaseNum() {
		return tlcBaseNum;
	}

	public void setTlcBaseNum(String tlcBaseNum) {
		this.tlcBaseNum = tlcBaseNum;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public Integer getHomeNodeBlngId() {
		return homeNodeBlngId;
	}

	public void setHomeNodeBlngId(Integer homeNodeBlngId) {
		this.homeNodeBlngId = homeNodeBlngId;
	}

	public String getUpdateMsg() {
		return updateMsg;
	}

	public void setUpdateMsg(String updateMsg) {
		this.updateMsg = updateMsg;
	}

	/**
	 * A null detail gives the bare code "inSync", while an empty string gives "inSync[]".
	 */
	public void initUpdateMsg_InSync(String detail) {
		updateMsg = UPDMSG_inSync + (detail == null ? "" : "[" + detail + "]");
	}

	public void initUpdateMsg_Updated(String detail) {
		updateMsg = UPDMSG_updated + (detail == null ? "" : "[" + detail + "]");
	}

	public void initUpdateMsg_Error(String detail) {
		updateMsg = UPDMSG_error + (detail == null ? "" : "[" + detail + "]");
	}

	/**
	 * Cuts at the first "[", so "error[a[b]]" gives "error". With no "[" after the start, a bare
	 * known code is returned as is; any other text, including one starting with "[", gives "???".
	 */
	public String parseUpdateMsgResultCd() {
		if (updateMsg == null)
			return null;
		int openLoc = updateMsg.indexOf("[");
		if (openLoc > 0)
			return updateMsg.substring(0, openLoc);

		if (UPDMSG_inSync.equals(updateMsg) || UPDMSG_updated.equals(updateMsg) || UPDMSG_error.equals(updateMsg)) {
			return updateMsg;
		} else {
			return "???";
		}
	}

	/**
	 * Takes the text between the first "[" and the last character, assuming the message ends with
	 * "]": "error[a[b]]" gives "a[b]". A bare known code gives "", and other text without a
	 * bracket is returned whole.
	 */
	public String parseUpdateMsgDetail() {
		if (updateMsg == null)
			return null;
		int openLoc = updateMsg.indexOf("[");
		if (openLoc > 0)
			return updateMsg.substring(openLoc + 1, updateMsg.length() - 1);

		if (UPDMSG_inSync.equals(updateMsg) || UPDMSG_updated.equals(updateMsg) || UPDMSG_error.equals(updateMsg)) {
			return "";
		} else {
			return updateMsg;
		}
	}

}
