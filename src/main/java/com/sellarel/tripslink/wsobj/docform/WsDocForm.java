/*
 * Describes one document form: its ids, title, status and review details, and its fields and
 * containers. Fields live in a string-keyed LinkedHashMap, next to a separate list of relevant
 * fields, a list of containers and a transient container map. The copy constructor makes a partial
 * deep copy. It duplicates the field map, both lists and each element through their own copy
 * constructors, but carries over only the type id, title, empty flag and error. Every other
 * accessor reads or writes a field as given.
 */
package com.sellarel.tripslink.wsobj.docform;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class WsDocForm {
  private Integer docId;
  private Integer docGroupId;
  private Integer askGrpId;
  /**
   * Primitive ints, so an unset type id or parent type id reads as 0, not null.
   */
  private int parentDocTypeId;
  private int docTypeId;
  private String title;

  /**
   * Starts true, so a new form counts as empty until setEmpty(false) is called.
   */
  private boolean empty = true;
  private String error;
  private Integer multiDoc;

  private Integer sortSeq;
  private String priority;

  private String submitReqDocStatCd;
  private String submitReplyDocStatCd;
  private Boolean pushedToJlimo;
  private String reviewMsg;
  private String jlimoDocStatusCd;
  private String docTypeCode;
  private String reviewBy;
  private LocalDateTime reviewDtm;

  private Integer jlimoDocSubmitId;
  private LocalDateTime lastUpdated;

  /**
   * Insertion-ordered, so fields iterate in the order they were put in, and the copy constructor
   * keeps that order.
   */
  private LinkedHashMap<String, WsDocField> docFields;
  private List<WsDocField> relevantDocFields;
  private List<WsDocContainer> docContainers;

  /**
   * Transient, so Java serialization skips it; the copy constructor does not copy it either, which
   * leaves it null in the copy.
   */
  private transient HashMap<String, WsDocContainer> htContainers;

  public WsDocForm() {
    super();
  }

  public WsDocForm(WsDocForm o) {
    if (o == null) {
      return;
    }
    // Fields not set below, such as docId, sortSeq, priority, the status codes and the review
    // details, keep their defaults in the copy: null for boxed types and 0 for parentDocTypeId.
    this.docTypeId = o.docTypeId;
    // Reads through getTitle, so every '$' is removed: a source title "A$B" becomes "AB" in the
    // copy.
    this.title = o.getTitle();
    this.empty = o.empty;
    this.error = o.error;
    if (o.docFields != null) {
      // Capacity is size / 0.75 + 1 with a floor of 16, so filling the map does not cross the
      // default load factor: 30 entries give 41, and 10 entries give 16.
      this.docFields =
          new LinkedHashMap<String, WsDocField>(Math.max(16, (int) (o.docFields.size() / .75f) + 1)); // size of hashmap
      for (Map.Entry<String, WsDocField> entry : o.docFields.entrySet()) {
        // Each value is copied with its own copy constructor; a null value stays null under its
        // key.
        this.docFields.put(entry.getKey(), entry.getValue() == null ? null : new WsDocField(entry.getValue()));
      }
    }

    if (o.relevantDocFields != null) {
      // Builds new lists of per-element copies, and null elements stay null in place.
      this.relevantDocFields = o.relevantDocFields.stream().map(d -> {
        return d == null ? null : new WsDocField(d);
      }).collect(Collectors.toList());
    }

    if (o.docContainers != null) {
      this.docContainers = o.docContainers.stream().map(d -> {
        return d == null ? null : new WsDocContainer(d);
      }).collect(Collectors.toList());
    }
  }

  public Integer getDocId() {
    return docId;
  }

  public void setDocId(Integer docId) {
    this.docId = docId;
  }

  public int getDocTypeId() {
    return docTypeId;
  }

  public int getParentDocTypeId() {
    return parentDocTypeId;
  }

  public void setParentDocTypeId(int parentDocTypeId) {
    this.parentDocTypeId = parentDocTypeId;
  }

  public String getPriority() {
    return priority;
  }

  public void setPriority(String priority) {
    this.priority = priority;
  }

  public void setDocTypeId(int docTypeId) {
    this.docTypeId = docTypeId;
  }

  /**
   * Removes every '$', unlike WsDocFieldOption, which drops the part before the first one: "Tax$
   * Form" reads as "Tax Form".
   */
  public String getTitle() {
    if (title == null) {
      return null;
    }
    return title.replace("$", "");
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getSubmitReqDocStatCd() {
    return submitReqDocStatCd;
  }

  public void setSubmitReqDocStatCd(String submitReqDocStatCd) {
    this.submitReqDocStatCd = submitReqDocStatCd;
  }

  public String getSubmitReplyDocStatCd() {
    return submitReplyDocStatCd;
  }

  public void setSubmitReplyDocStatCd(String submitReplyDocStatCd) {
    this.submitReplyDocStatCd = submitReplyDocStatCd;
  }

  public String getJlimoDocStatusCd() {
    return jlimoDocStatusCd;
  }

  public void setJlimoDocStatusCd(String jlimoDocStatusCd) {
    this.jlimoDocStatusCd = jlimoDocStatusCd;
  }

  public Integer getJlimoDocSubmitId() {
    return jlimoDocSubmitId;
  }

  public void setJlimoDocSubmitId(Integer jlimoDocSubmitId) {
    this.jlimoDocSubmitId = jlimoDocSubmitId;
  }

  public String getReviewMsg() {
    return reviewMsg;
  }

  public void setReviewMsg(String reviewMsg) {
    this.reviewMsg = reviewMsg;
  }

  public LocalDateTime getLastUpdated() {
    return lastUpdated;
  }

  public void setLastUpdated(LocalDateTime lastUpdated) {
    this.lastUpdated = lastUpdated;
  }

  /**
   * Returns the stored map itself, so changes made by a caller change this form.
   */
  public LinkedHashMap<String, WsDocField> getDocFields() {
    return docFields;
  }

  public void setDocFields(LinkedHashMap<String, WsDocField> docFields) {
    this.docFields = docFields;
  }

  public List<WsDocField> getRelevantDocFields() {
    return relevantDocFields;
  }

  public void setRelevantDocFields(List<WsDocField> relevantDocFields) {
    this.relevantDocFields = relevantDocFields;
  }

  public List<WsDocContainer> getDocContainers() {
    return docContainers;
  }

  public void setDocContainers(List<WsDocContainer> docContainers) {
    this.docContainers = docContainers;
  }

  public HashMap<String, WsDocContainer> getHtContainers() {
    return htContainers;
  }

  public void setHtContainers(HashMap<String, WsDocContainer> htContainers) {
    this.htContainers = htContainers;
  }

  public boolean isEmpty() {
    return empty;
  }

  public void setEmpty(boolean empty) {
    this.empty = empty;
  }

  public LocalDateTime getReviewDtm() {
    return reviewDtm;
  }

  public void setReviewDtm(LocalDateTime reviewDtm) {
    this.reviewDtm = reviewDtm;
  }

  public String getReviewBy() {
    return reviewBy;
  }

  public void setReviewBy(String reviewBy) {
    this.reviewBy = reviewBy;
  }

  /**
   * Reads the same field as getPushedToJlimo, and is boxed, so it may return null.
   */
  public Boolean isPushedToJlimo() {
    return pushedToJlimo;
  }

  public void setPushedToJlimo(Boolean pushedToJlimo) {
    this.pushedToJlimo = pushedToJlimo;
  }

  public Integer getSortSeq() {
    return sortSeq;
  }

  public void setSortSeq(Integer sortSeq) {
    this.sortSeq = sortSeq;
  }

  public Integer getAskGrpId() {
    return askGrpId;
  }

  public void setAskGrpId(Integer askGrpId) {
    this.askGrpId = askGrpId;
  }

  public String getDocTypeCode() {
    return docTypeCode;
  }

  public void setDocTypeCode(String docTypeCode) {
    this.docTypeCode = docTypeCode;
  }

  public Integer getDocGroupId() {
    return docGroupId;
  }

  public void setDocGroupId(Integer docGroupId) {
    this.docGroupId = docGroupId;
  }

  public Boolean getPushedToJlimo() {
    return pushedToJlimo;
  }

  public Integer getMultiDoc() {
    return multiDoc;
  }

  public void setMultiDoc(Integer multiDoc) {
    this.multiDoc = multiDoc;
  }

  public String getError() {
    return error;
  }

  public void setError(String error) {
    this.error = error;
  }

}
