/*
 * Pairs an option's stored value with its display title, and hides any prefix of the title up to
 * the first '$' when the title is read.
 */
package com.sellarel.tripslink.wsobj.docform;

public class WsDocFieldOption {
  private String stringValue;
  private String displayTitle;

  public WsDocFieldOption() {
    super();
  }

  /**
   * A null source leaves both fields null; the raw title is copied, so its '$' prefix is kept.
   */
  public WsDocFieldOption(WsDocFieldOption o) {
    if (o == null) {
      return;
    }
    this.stringValue = o.stringValue;
    this.displayTitle = o.displayTitle;
  }

  public WsDocFieldOption(String stringValue, String displayTitle) {
    this.stringValue = stringValue;
    this.displayTitle = displayTitle;
  }

  public String getStringValue() {
    return stringValue;
  }

  public void setStringValue(String stringValue) {
    this.stringValue = stringValue;
  }

  /**
   * Drops everything through the first '$': "grp$Yes" gives "Yes", "$" gives "", and a title with
   * no '$' comes back whole.
   */
  public String getDisplayTitle() {
    if (displayTitle == null) {
      return null;
    }
    int i = displayTitle.indexOf('$');
    if (i >= 0) {
      return displayTitle.substring(i + 1);
    }
    return displayTitle;
  }

  public void setDisplayTitle(String displayTitle) {
    this.displayTitle = displayTitle;
  }
}
