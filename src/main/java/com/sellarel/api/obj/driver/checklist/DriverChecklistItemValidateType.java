/*
 * Lists the validation rules a checklist item can carry, each stored as a one-letter code.
 */
package com.sellarel.api.obj.driver.checklist;

public enum DriverChecklistItemValidateType {
		
		REQUIRED ("R"), //any
		REQUIRED_YES ("Y"); //only for yes/check type items
	
	  private String code;
	  
		DriverChecklistItemValidateType(String code) {
	    this.code = code;
	  }
		
		
	  public String getCode() {
	    return code;
	  }
	  
	  
	  /**
	   * Exact, case-sensitive match on the code; "r", an unknown code or null all return null.
	   */
	  public static DriverChecklistItemValidateType parseCode (String codeIn) {
	    for (DriverChecklistItemValidateType obj : DriverChecklistItemValidateType.values()) {
	      if (obj.getCode().equals(codeIn)) { 
	        return obj;
	      }
	    }
	    return null;
	    
	  }


	
}
