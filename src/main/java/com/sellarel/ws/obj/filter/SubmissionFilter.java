/*
 * Holds criteria for picking submissions of one lsnId: whether to exclude fully done ones, plus
 * optional lower and upper bounds in milliseconds that are compared against Date.getTime(). Build
 * it from an lsnId or a request map, then test each request time with the two is* checks; an unset
 * bound never rejects anything.
 */
package com.sellarel.ws.obj.filter;

import com.sellarel.ws.utils.WsDtmUtils;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.Map;

public class SubmissionFilter {

	private int lsnId;

	private boolean excludeAllDone = false;

	private Long minDoneReqDtmMillis;

	private Long maxDoneReqDtmMillis;

	public SubmissionFilter() {
	}

	public SubmissionFilter(int lsnId) {
		this.lsnId = lsnId;
	}
	
	/**
	 * lsnId must be an Integer in the map. A missing key fails on unboxing with
	 * NullPointerException and any other type fails the cast; neither is caught here.
	 */
	public SubmissionFilter(Map<String, ?> requestMap) {
		lsnId = (Integer)requestMap.get("lsnId");
		// Only the exact string "Y" turns exclusion on; "y", "yes" or absence leave it false.
		excludeAllDone = "Y".equals(requestMap.get("excludeAllDone"));
		// a missing or malformed date leaves the bound unset
		try {
			LocalDateTime minDoneReqDtm = LocalDateTime.parse((String)requestMap.get("minDoneReqDtm"));
			if (minDoneReqDtm != null) {
				minDoneReqDtmMillis = WsDtmUtils.toMillis(minDoneReqDtm);
			}
		}catch(Exception ignored) {
			
		}
		try {
			LocalDateTime maxDoneReqDtm = LocalDateTime.parse((String)requestMap.get("maxDoneReqDtm"));
			if (maxDoneReqDtm != null) {
				maxDoneReqDtmMillis = WsDtmUtils.toMillis(maxDoneReqDtm);
			}
		}catch(Exception ignored) {
			
		}
	}

	public int getLsnId() {
		return lsnId;
	}

	public boolean isExcludeAllDone() {
		return excludeAllDone;
	}

	public Long getMinDoneReqDtmMillis() {
		return minDoneReqDtmMillis;
	}

	public void setMinDoneReqDtmMillis(Long minDoneReqDtmMillis) {
		this.minDoneReqDtmMillis = minDoneReqDtmMillis;
	}

	public Long getMaxDoneReqDtmMillis() {
		return maxDoneReqDtmMillis;
	}

	public void setMaxDoneReqDtmMillis(Long maxDoneReqDtmMillis) {
		this.maxDoneReqDtmMillis = maxDoneReqDtmMillis;
	}

	/**
	 * True only when the time is strictly earlier. With a minimum of 1000, a time of 999 returns
	 * true but 1000 returns false. A null time or an unset bound returns false.
	 */
	public boolean isBeforeMinDoneReqDtm(Date reqDtm) {
		return reqDtm != null && minDoneReqDtmMillis != null && reqDtm.getTime() < minDoneReqDtmMillis;
	}
	
	/**
	 * True only when the time is strictly later, so a time equal to the maximum passes. A null
	 * time or an unset bound returns false.
	 */
	public boolean isAfterMaxDoneReqDtm(Date reqDtm) {
		return reqDtm != null && maxDoneReqDtmMillis != null && reqDtm.getTime() > maxDoneReqDtmMillis;
	}
	
}
