/*
 * Maps checklist screen kinds to numeric ids; no constant uses 3.
 */
package com.sellarel.api.obj.driver.checklist;

import java.util.Objects;

public enum DriverChecklistScreenType  {

  
  ROUTE_START(1),
  ROUTE_END(2),	
	
  MAS_DAILY_VEHICLE_INSPECTION(4),
  RIDE_HEALTH(5);
  
  
	/**
	Screen Type - 
	   1 - Route Start, 
	   2 - Route End, 
	   4 - MAS Daily Vehicle Inspection 
	   5 - Ride Health
*/
  private Integer id;
  
	DriverChecklistScreenType(Integer id) {
    this.id = id;
  }
	
  public Integer getId() {
    return id;
  }
  
  
  /**
   * Compares with Objects.equals, so a null id matches no constant and returns null, as does any
   * unlisted id such as 3.
   */
  public static DriverChecklistScreenType parseId (Integer idIn) {
    for (DriverChecklistScreenType obj : DriverChecklistScreenType.values()) {
      if (Objects.equals(obj.getId(), idIn)) { 
        return obj;
      }
    }
    return null;
    
  }

 
}
