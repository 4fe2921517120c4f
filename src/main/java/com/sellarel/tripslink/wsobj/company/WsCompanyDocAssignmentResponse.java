/*
 * Carries the outcome of a document assignment for one company and lsn id: the documents added and
 * removed, a message, a success flag and two counts. All fields start null and are filled only
 * through setters. The counts are stored apart from the lists, so nothing here keeps totalAssigned
 * equal to assignedDocuments.size() or totalRemoved equal to removedDocuments.size().
 */
package com.sellarel.tripslink.wsobj.company;

import java.util.List;

public class WsCompanyDocAssignmentResponse {

  private String compShortName;
  private Integer lsnId;
  private Integer docUserId;
  private List<WsCompanyAssignedDocument> assignedDocuments;
  /**
   * Uses the same element type as assignedDocuments, so one document shape describes both added
   * and removed entries.
   */
  private List<WsCompanyAssignedDocument> removedDocuments;
  private String message;
  /**
   * Boxed Boolean, so an unset result reads as null, not false, and callers that unbox it must
   * allow for that.
   */
  private Boolean success;
  private Integer totalAssigned;
  private Integer totalRemoved;

  public String getCompShortName() {
    return compShortName;
  }

  public void setCompShortName(String compShortName) {
    this.compShortName = compShortName;
  }

  public Integer getLsnId() {
    return lsnId;
  }

  public void setLsnId(Integer lsnId) {
    this.lsnId = lsnId;
  }

  public Integer getDocUserId() {
    return docUserId;
  }

  public void setDocUserId(Integer docUserId) {
    this.docUserId = docUserId;
  }

  public List<WsCompanyAssignedDocument> getAssignedDocuments() {
    return assignedDocuments;
  }

  public void setAssignedDocuments(List<WsCompanyAssignedDocument> assignedDocuments) {
    this.assignedDocuments = assignedDocuments;
  }

  public List<WsCompanyAssignedDocument> getRemovedDocuments() {
    return removedDocuments;
  }

  public void setRemovedDocuments(List<WsCompanyAssignedDocument> removedDocuments) {
    this.removedDocuments = removedDocuments;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public Boolean getSuccess() {
    return success;
  }

  public void setSuccess(Boolean success) {
    this.success = success;
  }

  public Integer getTotalAssigned() {
    return totalAssigned;
  }

  public void setTotalAssigned(Integer totalAssigned) {
    this.totalAssigned = totalAssigned;
  }

  public Integer getTotalRemoved() {
    return totalRemoved;
  }

  public void setTotalRemoved(Integer totalRemoved) {
    this.totalRemoved = totalRemoved;
  }
}
