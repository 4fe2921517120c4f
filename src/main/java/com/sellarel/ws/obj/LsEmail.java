/*
 * Defines the placeholder vocabulary for HTML email templates as three tag sets, one per email
 * kind: job confirmation, driver pay request and finish-reservation request. Each constant pairs a
 * literal delimited tag with an EmailDataType and a format pattern. Each enum derives its bare tag
 * name and its format-carrying form from the shared static helpers, passing its own data type so
 * Url tags get their own delimiters. ParseAndReplaceHtml declares typed getters keyed by an
 * EmailTag and two methods that rewrite boolean conditions in an html string. Every lookup here is
 * a linear scan that returns null on no match.
 */
package com.sellarel.ws.obj;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

public class LsEmail {

	/**
	 * Each constant stores the string used to look it up, which need not match the constant name:
	 * CancelTrip is stored as "canceledTrip" and CreditCard as "creditcard". Callers must
	 * therefore pass these stored strings to parse, not name().
	 */
	public static enum EmailMode {
		 Dev("dev")
		,Airport("airport")
		,Cash("cash")
		,CreditCard("creditcard")
		,Voucher("voucher")
		,ShowPayment("showPayment")
		,CancelTrip("canceledTrip")
		;
		 
		private String mode;
		
		private EmailMode(String mode) {
	        this.mode = mode;
	    }

		/**
		 * Compares the stored strings exactly and case-sensitively, so "ShowPayment" does not
		 * match "showPayment". A null or unknown input falls through the loop and yields null,
		 * because equals(null) is false and no stored mode is null.
		 */
		public static EmailMode parse(String mode) {
	        for (EmailMode emailMode : values()) {
	            if (emailMode.mode.equals(mode)) {
	                return emailMode;
	            }
	        }
	        return null;
	    }
		
		public String getModeName(){
			return this.mode;
		}
	}
	
	
	
	public enum EmailDataType {
		/**
		 * Url is the only type whose tags use the "_%...%_" delimiters. Every other type is
		 * written as "<%...%>", and the two helpers below branch on this alone.
		 */
		Int,String,Date,Double,Time,DateTime,Url
	}
	
	
	// Strips the opening and closing delimiters ("<%...%>" or "_%...%_" for Url) from a tag
	public static String getEmailTagName(EmailDataType dataType,String tag){
		String newTag;
		// Worked examples: Url "_%PassengerLinkUrl%_" becomes "PassengerLinkUrl", and "<%JobId%>"
		// becomes "JobId". String.replace removes every occurrence, not only the ends. A null
		// dataType takes the non-Url branch, and a null tag throws NullPointerException.
		if (dataType == EmailDataType.Url){
			newTag = tag.replace("_%", "");
		}else{
			newTag = tag.replace("<%", "");
		}
		
		if (dataType == EmailDataType.Url){
			newTag = newTag.replace("%_", "");
		}else{
			newTag = newTag.replace("%>", "");
		}
		return newTag;
	}
	
	
	// Replaces the closing delimiter with ";" to get the tag form that carries a format
	public static String getEmailTagFormatName(EmailDataType dataType,String tag){
		String newTag;
		// The opening delimiter is kept, so "<%Fare%>" becomes "<%Fare;" and
		// "_%PassengerLinkUrl%_" becomes "_%PassengerLinkUrl;". Only the closing delimiter
		// matching the data type is replaced.
		if (dataType == EmailDataType.Url){
			newTag = tag.replace("%_", ";");
		}else{
			newTag = tag.replace("%>", ";");
		}
		
		return newTag;
	}
	
	
	/**
	 * Common contract for the three tag enums. getAllValues lets code holding any single constant
	 * walk its whole tag set without knowing which enum it belongs to.
	 */
	public static interface EmailTag {

		public EmailDataType getDataType();

		public String getFormat();

		public String getTag();

		public String getTagName();
		
		public String getTagFormatName();

		public EmailTag[] getAllValues();
	}
	
	/**
	 * Typed accessors take an EmailTag so one implementation can serve any of the tag sets. The
	 * return types mirror EmailDataType: int for Int, Double for Double, and java.time types for
	 * Date, Time and DateTime.
	 */
	public static interface ParseAndReplaceHtml {

		public String getTagAsString(EmailTag fld);
		
		public int getTagAsInt(EmailTag fld);
		
		public Double getTagAsDouble(EmailTag fld);

		public LocalDate getTagAsDate(EmailTag fld);
		
		public LocalTime getTagAsTime(EmailTag fld);
		
		public LocalDateTime getTagAsDateTime(EmailTag fld);

		/**
		 * Both replace methods take the html and return a new string rather than changing an
		 * argument, since Java strings are immutable. The boolean chooses which side of a
		 * condition is kept.
		 */
		public String replaceTagBooleanCondition(String html, boolean replaceBoolWithTrueValues);
		
		public String replaceModeBooleanCondition(String html, boolean replaceBoolWithTrueValues);
		
	}

	/**
	 * Tags for job confirmation emails. Only the Time and DateTime constants carry a non-empty
	 * format; every other constant passes "". The literal "<%CompName%>" also appears in
	 * DrvrPayReqEmailTag, so the enum whose parse is called decides which constant a tag resolves
	 * to.
	 */
	public static enum JobConfEmailTag implements EmailTag {
		JobId("<%JobId%>", EmailDataType.Int, ""),
		Passenger("<%Psngr%>", EmailDataType.Int, ""),
		Luggage("<%Lgg%>", EmailDataType.Int, ""),
		TotalJobsCount("<%TtlJobsCnt%>", EmailDataType.Int, ""),
		CompName("<%CompName%>", EmailDataType.String, ""),
		CompWebsiteUrl("<%CompWebsiteURL%>", EmailDataType.String, ""),
		CompanyBannerLogo("<%CompanyBannerLogo%>", EmailDataType.String, ""),
		PublicBookingUrl("<%publicBookingUrl%>", EmailDataType.String, ""),
		SysComp("<%SysComp%>", EmailDataType.String, ""),
		CompId("<%CompId%>", EmailDataType.String, ""),
		CompPhone("<%CompPhone%>", EmailDataType.String, ""), 
		EmailCompPhoneNum1("<%EmailCompPhoneNum1%>", EmailDataType.String, ""),
		EmailCompPhoneNum2("<%EmailCompPhoneNum2%>", EmailDataType.String, ""),
		PuPhoneNum("<%PuPhoneNum%>", EmailDataType.String, ""),
		CellPhoneNum("<%CellPhoneNum%>", EmailDataType.String, ""),
		DriverPhone("<%DriverPhone%>", EmailDataType.String, ""),
		CustFirstName("<%CfstNm%>", EmailDataType.String, ""),
		CustLastName("<%ClstNm%>", EmailDataType.String, ""),
		CarType("<%CarType%>", EmailDataType.String, ""), 
		JobDirections("<%JobDirections%>", EmailDataType.String, ""),
		PuAddr("<%PuAddr%>", EmailDataType.String, ""),
		DoAddr("<%DoAddr%>", EmailDataType.String, ""),
		JobComments("<%Comments%>", EmailDataType.String, ""),
		Fop("<%Fop%>", EmailDataType.String, ""), 
		CouponCode("<%CouponCode%>", EmailDataType.String, ""),
		CouponNum("<%CouponNum%>", EmailDataType.String, ""),
		
		
		PickUp("<%From%>", EmailDataType.String, ""),
		PuStreet("<%PUStreet%>", EmailDataType.String, ""),
		PuCity("<%PUCity%>", EmailDataType.String, ""),
		PuState("<%PUState%>", EmailDataType.String, ""),
		PuZip("<%PUZip%>", EmailDataType.String, ""),
		
		
		PuPrimary("<%PuPrimary%>", EmailDataType.String, ""),
		PuSecondary("<%PuSecondary%>", EmailDataType.String, ""),
		Stops("<%Stops%>", EmailDataType.String, ""),
		DropOff("<%To%>", EmailDataType.String, ""),
		DoStreet("<%DOStreet%>", EmailDataType.String, ""),
		DoCity("<%DOCity%>", EmailDataType.String, ""),
		DoState("<%DOState%>", EmailDataType.String, ""),
		DoZip("<%DOZip%>", EmailDataType.String, ""),
		DoPrimary("<%DoPrimary%>", EmailDataType.String, ""),
		DoSecondary("<%DoSecondary%>", EmailDataType.String, ""),
		SpecialRequests("<%SpecialRequests%>", EmailDataType.String, ""),
		PaymentMethod("<%PaymentMethod%>", EmailDataType.String, ""),
		CouponCodeComment("<%CouponCodeComment%>", EmailDataType.String, ""),
		CcFourDigits("<%CCfnl4%>", EmailDataType.String, ""),
		AcctName("<%AcctNme%>", EmailDataType.String, ""),
		AcctNum("<%AcctNum%>", EmailDataType.String, ""),
		MsgAPPU("<%MsgAPPU%>", EmailDataType.String, ""),
		PassengerName("<%PassengerName%>", EmailDataType.String, ""),
		Phone("<%Phone%>", EmailDataType.String, ""),
		MiscHeader("<%MiscHeader%>", EmailDataType.String,""),
		TollsHeader("<%TollsHeader%>", EmailDataType.String,""),
		FeesHeader("<%FeesHeader%>", EmailDataType.String,""),
		StopsPrimary("<%StopsPrimary%>", EmailDataType.String, ""),
		StopsSecondary("<%StopsSecondary%>", EmailDataType.String, ""),
		MiscItemLabel("<%MiscItemLabel%>", EmailDataType.String,""),
		TollsItemLabel("<%TollsItemLabel%>", EmailDataType.String,""),
		FeesItemLabel("<%FeesItemLabel%>", EmailDataType.String,""),
		Promo("<%Promo%>", EmailDataType.String, ""),
		AirlinkJfFKAirportWarnings("<%AirlinkJFKAirportWarning%>", EmailDataType.String, ""),
		SharedRideDepartures("<%ShareRideDepartures%>", EmailDataType.String, ""),
		DriverFirstName("<%DfstNm%>", EmailDataType.String, ""),
		DriverLastName("<%DlstNm%>", EmailDataType.String, ""),
		
		/**
		 * These five are the only constants in this enum with a pattern. PickUpTime and
		 * DropOffTime carry a time-only pattern, while the three DateTime constants carry a day,
		 * month name, year and time pattern.
		 */
		PickUpTime("<%PickUpTime%>", EmailDataType.Time, "h:mm a"),
		DropOffTime("<%DropOffTime%>", EmailDataType.Time, "h:mm a"),
		DateTime("<%DateTime%>", EmailDataType.DateTime, "dd MMMM yyyy - h:mm a"),
		FirstJobDt("<%FstJobDt%>", EmailDataType.DateTime, "dd MMMM yyyy - h:mm a"),
		LastJobDt("<%LstJobDt%>", EmailDataType.DateTime, "dd MMMM yyyy - h:mm a"),
		
		
		Fare("<%Fare%>", EmailDataType.Double, ""),

		
		AmountDue("<%AmountDue%>", EmailDataType.Double, ""),
		TotalAmountDue("<%TotalAmountDue%>", EmailDataType.Double, ""),
		Paid("<%Paid%>", EmailDataType.Double, ""),
		SalesTax("<%SalesTax%>", EmailDataType.Double, ""),
		StopsCharge("<%StopsCharge%>",EmailDataType.Double, ""),
		
		
		
		ChildSeatFee("<%ChildSeatFee%>", EmailDataType.Double, ""),
		Toll("<%Toll%>", EmailDataType.Double, ""),
		ParkingFee("<%ParkingFee%>", EmailDataType.Double, ""),
		CongFee("<%CongFee%>", EmailDataType.Double, ""),
		AccessFee("<%AccessFee%>", EmailDataType.Double, ""),
		Misc("<%Misc%>", EmailDataType.Double, ""),
		FuelCharge("<%FuelCharge%>", EmailDataType.Double, ""),
		MeetAndGreet("<%MeetAndGreet%>", EmailDataType.Double, ""),
		Gratuity("<%Gratuity%>", EmailDataType.Double, ""),
		
		ProcFeeAmt("<%ProcFeeAmt%>", EmailDataType.Double, ""),
		CouponAmt("<%CouponAmt%>", EmailDataType.Double, ""),

		
		Discount("<%Discount%>", EmailDataType.Double, ""),
		BasicFare("<%BasicFare%>", EmailDataType.Double, ""),
		TollsAndFees("<%TotalTollsAndFees%>", EmailDataType.Double, ""),
		SalesTaxFlat("<%SalesTaxFlat%>", EmailDataType.Double, ""),
		Coupon("<%Coupon%>", EmailDataType.Double, ""),
		MiscTotal("<%MiscTotal%>", EmailDataType.Double, ""),
		TollsTotal("<%TollsTotal%>", EmailDataType.Double, ""),
		FeesTotal("<%FeesTotal%>", EmailDataType.Double, ""),
		
		MiscItemAmt("<%MiscItemAmt%>", EmailDataType.Double, ""),
		TollsItemAmt("<%TollsItemAmt%>", EmailDataType.Double, ""),
		FeesItemAmt("<%FeesItemAmt%>", EmailDataType.Double, ""),
		
		
		JobsTotalAmt("<%JobsTtlAmt%>", EmailDataType.Double, ""), 
		JobsDueAmt("<%JobsDueAmt%>", EmailDataType.Double, ""),
		TransAmt("<%TransAmt%>", EmailDataType.Double, ""),
		DueAmt("<%DueAmt%>", EmailDataType.Double, ""),
		
		
		
		/**
		 * This is the only Url-typed constant in the file. Its name and format name are therefore
		 * derived by stripping or replacing the underscore delimiters rather than the
		 * angle-bracket ones.
		 */
		PassengerLinkUserUrl("_%PassengerLinkUrl%_", EmailDataType.Url, "")

		;

		/**
		 * The constructor overwrites all three initial values for every constant. As declared, no
		 * constant ends up with a null dataType or format.
		 */
		private String tag = "";
		private EmailDataType dataType = null;
		private String format = null;

		private JobConfEmailTag(String tag, EmailDataType dataType, String format) {
			this.tag = tag;
			this.dataType = dataType;
			this.format = format;
		}

		@Override
		public String getTag() {
			return tag;
		}

		@Override
		public String getTagName() {
			return getEmailTagName(this.dataType, this.tag);
		}

		@Override
		public EmailDataType getDataType() {
			return dataType;
		}

		@Override
		public String getFormat() {
			return format;
		}

		/**
		 * Matches the full delimited literal exactly, so "<%JobId%>" resolves to JobId but "JobId"
		 * alone returns null. Lookups for bare names go through parseByName instead.
		 */
		public static JobConfEmailTag parse(String tag) {
			for (JobConfEmailTag t : JobConfEmailTag.values()) {
				if (t.tag.equals(tag)) {
					return t;
				}
			}
			return null;
		}

		/**
		 * Recomputes each constant's bare name through getEmailTagName on every iteration, so each
		 * call costs a string replacement per constant until a match. For example, "Psngr"
		 * resolves to Passenger, because the name comes from the tag literal, not the constant
		 * name.
		 */
		public static JobConfEmailTag parseByName(String tag) {
			for (JobConfEmailTag t : JobConfEmailTag.values()) {
				if (t.getTagName().equals(tag)) {
					return t;
				}
			}
			return null;
		}

		@Override
		public String getTagFormatName() {
			return getEmailTagFormatName(this.dataType, this.tag);
		}

		/**
		 * Enum values() returns a new array on each call, so callers may modify the result without
		 * affecting the enum.
		 */
		@Override
		public EmailTag[] getAllValues(){
			return JobConfEmailTag.values();
		}
	}
	
	/**
	 * Tags for driver payment request emails. RequestDate is the only Date-typed constant in the
	 * file and uses a month/day/year pattern. RequestTime shares the time pattern used by the job
	 * confirmation tags.
	 */
	public static enum DrvrPayReqEmailTag implements EmailTag {
		DrvrId("<%DrvrId%>", EmailDataType.String, ""), 
		DrvrName("<%DrvrNme%>", EmailDataType.String, ""), 
		CarId("<%CarId%>", EmailDataType.String, ""),
		
		RequestDate("<%RqstDt%>", EmailDataType.Date, "MM/dd/yyyy"),
		RequestTime("<%RqstTm%>", EmailDataType.Time, "h:mm a"),
		

		CompName("<%CompName%>", EmailDataType.String, ""),

		PendingRequestNum("<%PndgRqstNum%>", EmailDataType.Int, ""), 
		PendingRequestAmt("<%PndgRqstAmt%>", EmailDataType.Double, ""),
		
		TripsNum("<%TripsNum%>", EmailDataType.Int, ""),
		RequestAmt("<%RqstAmt%>", EmailDataType.Double, ""),

		MiscTransTotal("<%MscTrxnTotal%>", EmailDataType.String, ""),
		PayItemTotal("<%PyItemTotalAmt%>", EmailDataType.Double, "")
		;
		
 
		private String tag = "";
		private EmailDataType dataType = null;
		private String format = null;

		/**
		 * Same three-field layout as JobConfEmailTag, so both enums' getters, parse and
		 * parseByName behave identically.
		 */
		private DrvrPayReqEmailTag(String tag, EmailDataType dataType, String format) {
			this.tag = tag;
			this.dataType = dataType;
			this.format = format;
		}

		@Override
		public String getTag() {
			return tag;
		}

		@Override
		public String getTagName() {
			return getEmailTagName(this.dataType, this.tag);
		}

		@Override
		public EmailDataType getDataType() {
			return dataType;
		}

		@Override
		public String getFormat() {
			return format;
		}

		/**
		 * Exact, case-sensitive match on the delimited literal; returns null when no constant
		 * matches.
		 */
		public static DrvrPayReqEmailTag parse(String tag) {
			for (DrvrPayReqEmailTag t : DrvrPayReqEmailTag.values()) {
				if (t.tag.equals(tag)) {
					return t;
				}
			}
			return null;
		}

		/**
		 * Resolves a bare name such as "DrvrNme" to DrvrName by deriving each constant's name and
		 * comparing it. No constant here is Url-typed, so every name is derived by stripping "<%"
		 * and "%>".
		 */
		public static DrvrPayReqEmailTag parseByName(String tag) {
			for (DrvrPayReqEmailTag t : DrvrPayReqEmailTag.values()) {
				if (t.getTagName().equals(tag)) {
					return t;
				}
			}
			return null;
		}

		@Override
		public String getTagFormatName() {
			return getEmailTagFormatName(this.dataType, this.tag);
		}

		@Override
		public EmailTag[] getAllValues(){
			return DrvrPayReqEmailTag.values();
		}

	}

	 
	/**
	 * Tags for finish-reservation request emails: two String tags with empty formats. Their
	 * derived names are "RetargetCode" and "WebUrl".
	 */
	public static enum FinishResReqEmailTag implements EmailTag {
		RetargetCode("<%RetargetCode%>", EmailDataType.String, ""),
		WebUrl("<%WebUrl%>", EmailDataType.String, "")
		;
		
		private String tag = "";
		private EmailDataType dataType = null;
		private String format = null;

		private FinishResReqEmailTag(String tag, EmailDataType dataType, String format) {
			this.tag = tag;
			this.dataType = dataType;
			this.format = format;
		}

		@Override
		public String getTag() {
			return tag;
		}

		@Override
		public String getTagName() {
			return getEmailTagName(this.dataType, this.tag);
		}

		@Override
		public String getTagFormatName() {
			return getEmailTagFormatName(this.dataType, this.tag);
		}
		
		@Override
		public EmailDataType getDataType() {
			return dataType;
		}

		@Override
		public String getFormat() {
			return format;
		}

		/**
		 * Linear scan over the two constants. Unknown or null input returns null.
		 */
		public static FinishResReqEmailTag parse(String tag) {
			for (FinishResReqEmailTag t : FinishResReqEmailTag.values()) {
				if (t.tag.equals(tag)) {
					return t;
				}
			}
			return null;
		}

		/**
		 * Matches derived bare names; for example "WebUrl" returns WebUrl and anything else
		 * returns null.
		 */
		public static FinishResReqEmailTag parseByName(String tag) {
			for (FinishResReqEmailTag t : FinishResReqEmailTag.values()) {
				if (t.getTagName().equals(tag)) {
					return t;
				}
			}
			return null;
		}

		@Override
		public EmailTag[] getAllValues(){
			return FinishResReqEmailTag.values();
		}
	 
	}
	

}
