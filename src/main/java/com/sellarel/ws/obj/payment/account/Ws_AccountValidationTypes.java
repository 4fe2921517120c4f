package com.sellarel.ws.obj.payment.account;

import com.sellarel.ws.obj.Ws_Base;

import java.util.List;

/**
 * How a company account checks who may use it: the validation steps, the employee's contacts an
 * employee step may use, and whether the account has no password at all.
 */
public class Ws_AccountValidationTypes extends Ws_Base {
    public enum AccountValidationType {
        EMPLOYEE_ID, EMPLOYEE, PASSWORD, EMAIL_DOMAIN
    }

    public enum EmployeeValidationType {
        EMAIL, PHONE_NUMBER
    }

    private String acctId;
    private String compId;
    private List<AccountValidationType> accountValidationTypes;
    private List<EmployeeValidationType> employeeValidationTypes;
    private boolean passwordNA;

    public String getAcctId() {
        return acctId;
    }

    public String getCompId() {
        return compId;
    }

    public List<AccountValidationType> getAccountValidationTypes() {
        return accountValidationTypes;
    }

    public List<EmployeeValidationType> getEmployeeValidationTypes() {
        return employeeValidationTypes;
    }

    public void setEmployeeValidationTypes(List<EmployeeValidationType> employeeValidationTypes) {
        this.employeeValidationTypes = employeeValidationTypes;
    }

    public boolean isPasswordNA() {
        return passwordNA;
    }
}
