/*
 * Holds one log record for a car ETA lookup: the API key, purpose and feature code of the request,
 * a UTC time, the job and car, two coordinate points, several integer ETA and distance figures,
 * and a list of EtaDistObj results. The list is built lazily by either addEtaDist overload.
 * parsePgUsedFor derives a short purpose label from usedFor, or from appFeatureCd when usedFor is
 * blank.
 */
package com.sellarel.api.obj.creds.log;

import com.sellarel.StringUtils;
import com.sellarel.driver.utils.EtaDistObj;
import com.sellarel.driver.utils.MatrixResItem;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class LogCarEtaObj {
	
	private String sellarelApiKey; //wsapi key
	
	private String usedFor;
	private LocalDateTime dtmUtc;
	private Integer jobId;
  private String jobRefNum;
  private String carId;

	/**
	 * First coordinate pair; lat2 and lng2 form the second, and each stays null until set.
	 */
	private Double lat1;
	private Double lng1;
	private Double lat2;
	private Double lng2;
 
	/**
	 * These integers are stored exactly as given, with no unit conversion or range checks in this
	 * class.
	 */
	private Integer lsDist;
	private Integer lsEta;
	private Integer googleEta;
	private Integer nxtBlnEta;
        
  /**
   * Null until the first non-null addEtaDist call or setEtaDistList assigns it.
   */
  private List<EtaDistObj> etaDistList; 
  
  private String  appFeatureCd;
  

	public String getSellarelApiKey() {
		return sellarelApiKey;
	}
	
	public void setSellarelApiKey(String sellarelApiKey) {
		this.sellarelApiKey = sellarelApiKey;
	}

	public String getUsedFor() {
		return usedFor;
	}

	public void setUsedFor(String usedFor) {
		this.usedFor = usedFor;
	}

	public LocalDateTime getDtmUtc() {
		return dtmUtc;
	}

	public void setDtmUtc(LocalDateTime dtmUtc) {
		this.dtmUtc = dtmUtc;
	}

	public Integer getJobId() {
		return jobId;
	}

	public void setJobId(Integer jobId) {
		this.jobId = jobId;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getJobRefNum() {
		return jobRefNum;
	}

	public void setJobRefNum(String jobRefNum) {
		this.jobRefNum = jobRefNum;
	}

	public Integer getLsEta() {
		return lsEta;
	}

	public void setLsEta(Integer lsEta) {
		this.lsEta = lsEta;
	}

	public Integer getGoogleEta() {
		return googleEta;
	}

	public void setGoogleEta(Integer googleEta) {
		this.googleEta = googleEta;
	}

	public Integer getNxtBlnEta() {
		return nxtBlnEta;
	}

	public void setNxtBlnEta(Integer nxtBlnEta) {
		this.nxtBlnEta = nxtBlnEta;
	}

	public Integer getLsDist() {
		return lsDist;
	}

	public void setLsDist(Integer lsDist) {
		this.lsDist = lsDist;
	}

	public Double getLat1() {
		return lat1;
	}

	public void setLat1(Double lat1) {
		this.lat1 = lat1;
	}

	public Double getLng1() {
		return lng1;
	}

	public void setLng1(Double lng1) {
		this.lng1 = lng1;
	}

	public Double getLat2() {
		return lat2;
	}

	public void setLat2(Double lat2) {
		this.lat2 = lat2;
	}

	public Double getLng2() {
		return lng2;
	}

	public void setLng2(Double lng2) {
		this.lng2 = lng2;
	}
	
	/**
	 * Returns usedFor cut to at most 10 characters when it is not blank, so "DISPATCH_ETA_CHECK"
	 * becomes "DISPATCH_E". Only a blank usedFor lets appFeatureCd decide, compared
	 * case-insensitively: "feature:ETA_BID" gives "BID", "feature:ETA_BID_LIST" gives "BID_LIST",
	 * and anything else, null included, gives "?".
	 */
	public String parsePgUsedFor() {
		if (!StringUtils.isBlankString(usedFor)) {
			if (usedFor.length() > 10) {
				return usedFor.substring(0,10);
			} else {
				return usedFor;
			}
		}
		if ("feature:ETA_BID".equalsIgnoreCase(appFeatureCd)) {
		  return "BID";
		} else if  ("feature:ETA_BID_LIST".equalsIgnoreCase(appFeatureCd)) {
		  return "BID_LIST";
		} 
		return "?";
	}

	public List<EtaDistObj> getEtaDistList() {
		return etaDistList;
	}

	public void setEtaDistList(List<EtaDistObj> etaDistList) {
		this.etaDistList = etaDistList;
	}
	
	/**
	 * Null entries are dropped, so this path never adds null; the list is created on first use.
	 */
	public void addEtaDist(EtaDistObj obj) {
    if (obj == null) {
      return;
    }
		if (etaDistList==null) {
			etaDistList = new ArrayList<EtaDistObj>();
		}
		etaDistList.add(obj);
	}
	
	/**
	 * Wraps the matrix item in a new EtaDistObj carrying googleMainResult exactly as passed, which
	 * may be null; a null item adds nothing.
	 */
	public void addEtaDist(MatrixResItem matrixResItem, Boolean googleMainResult ) {
    if (matrixResItem == null) {
      return;
    }
		addEtaDist(new EtaDistObj(matrixResItem, googleMainResult)  );
	}

	public String getAppFeatureCd() {
		return appFeatureCd;
	}

	public void setAppFeatureCd(String appFeatureCd) {
		this.appFeatureCd = appFeatureCd;
	}
	
	
  
}
