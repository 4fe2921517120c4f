package com.sellarel.tripslink.wsobj.company;

/**
 * A document assigned to a company.
 */
public class WsCompanyAssignedDocument {
}
