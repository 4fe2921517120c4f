/*
 * Holds a request to assign documents to one company and one lsn id, with a single doc type id, a
 * list of doc type ids, the same settings as the bulk request, and a task type. Setters store
 * values as given with no checks, and nothing here decides which of docTypeId and docTypeIds wins
 * when both are set.
 */
package com.sellarel.tripslink.wsobj.company;

import java.util.List;

public class WsCompanyDocAssignmentRequest {

  private String compShortName;
  private Integer lsnId;
  private Integer docTypeId;
  /**
   * Sits beside docTypeId: either, both or neither may be filled, and each setter leaves the other
   * untouched.
   */
  private List<Integer> docTypeIds;
  /**
   * Boxed, so null marks a value left out of the request, distinct from false or 0.
   */
  private Boolean isRequired;
  private Integer sortSeq;
  private String priority;
  private Integer askGrpId;
  private Boolean assignToRegion;
  private String taskType;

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

  public Integer getDocTypeId() {
    return docTypeId;
  }

  public void setDocTypeId(Integer docTypeId) {
    this.docTypeId = docTypeId;
  }

  public List<Integer> getDocTypeIds() {
    return docTypeIds;
  }

  public void setDocTypeIds(List<Integer> docTypeIds) {
    this.docTypeIds = docTypeIds;
  }

  public Boolean getIsRequired() {
    return isRequired;
  }

  public void setIsRequired(Boolean isRequired) {
    this.isRequired = isRequired;
  }

  public Integer getSortSeq() {
    return sortSeq;
  }

  public void setSortSeq(Integer sortSeq) {
    this.sortSeq = sortSeq;
  }

  public String getPriority() {
    return priority;
  }

  public void setPriority(String priority) {
    this.priority = priority;
  }

  public Integer getAskGrpId() {
    return askGrpId;
  }

  public void setAskGrpId(Integer askGrpId) {
    this.askGrpId = askGrpId;
  }

  public Boolean getAssignToRegion() {
    return assignToRegion;
  }

  public void setAssignToRegion(Boolean assignToRegion) {
    this.assignToRegion = assignToRegion;
  }

  public String getTaskType() {
    return taskType;
  }

  public void setTaskType(String taskType) {
    this.taskType = taskType;
  }
}
