/*
 * Carries three lookup lists together in one response: car classes, insurance companies and banks.
 * Each list is null until its setter runs, and it is stored and returned by reference, not copied.
 */
package com.sellarel.ws.obj.driverapi;

import com.sellarel.ws.obj.car.Ws_CarClass;

import java.util.List;

public class WsDriverApiLkupListResponse {

	private List<Ws_CarClass> carClassList;

	private List<WsInsuranceComp> insCompList;
	
	private List<WsBankLkup> bankLkupList;
	
	public WsDriverApiLkupListResponse() {
		super();
	}

	public List<Ws_CarClass> getCarClassList() {
		return carClassList;
	}

	public void setCarClassList(List<Ws_CarClass> carClassList) {
		this.carClassList = carClassList;
	}

	public List<WsInsuranceComp> getInsCompList() {
		return insCompList;
	}

	public void setInsCompList(List<WsInsuranceComp> insCompList) {
		this.insCompList = insCompList;
	}

	public List<WsBankLkup> getBankLkupList() {
		return bankLkupList;
	}

	public void setBankLkupList(List<WsBankLkup> bankLkupList) {
		this.bankLkupList = bankLkupList;
	}

}
