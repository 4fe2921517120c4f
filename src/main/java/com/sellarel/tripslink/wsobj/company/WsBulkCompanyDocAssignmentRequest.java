/*
 * Holds a request to assign document types in bulk: lists of company short names, lsn ids and doc
 * type ids, plus one set of settings (required flag, sort sequence, priority, ask group, region
 * flag) carried alongside them. It is a plain holder with no validation, and each setter stores
 * the reference it is given, so later changes to a caller's list show through the getter.
 */
package com.sellarel.tripslink.wsobj.company;

import java.util.List;

public class WsBulkCompanyDocAssignmentRequest {

   private List<String> compShortNames; // request for multiple companies.
   /**
    * Each list may be null or empty; nothing here checks sizes or lines up positions across the
    * three lists.
    */
   private List<Integer> lsnIds;
  private List<Integer> docTypeIds;
  /**
   * Boxed types, so a setting the request leaves out stays null rather than becoming false or 0.
   */
  private Boolean isRequired;
  private Integer sortSeq;
  private String priority;
  private Integer askGrpId;
  private Boolean assignToRegion;

    public List<String> getCompShortNames() {
        return compShortNames;
    }

    public void setCompShortNames(List<String> compShortNames) {
        this.compShortNames = compShortNames;
    }


  public List<Integer> getLsnIds() {
    return lsnIds;
  }

  public void setLsnIds(List<Integer> lsnIds) {
    this.lsnIds = lsnIds;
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
}
