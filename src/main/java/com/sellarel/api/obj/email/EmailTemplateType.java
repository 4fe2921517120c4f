package com.sellarel.api.obj.email;

/**
 * Each constant carries a numeric id, a template file name, the placeholder tag it fills, and
 * whether it is a parent template. Some ids have an empty file name or tag.
 */
public enum EmailTemplateType {

	JOB_CONF(1, "confirmation.htm", "<%ConfirmationHTML%>", true), CANCEL(2, "cancel.htm", "", true),
	ON_LOCATION(3, "onLocation.htm", "", true), RECEIPT(4, "receipt.htm", "", true),
	RE_CONFIRMED(5, "reconfirmed.htm", "", true), PICK_UP(6, "pickup.htm", "", true),
	DROP_OFF(7, "dropoff.htm", "", true), LATE_CANCEL(8, "lateCancel.htm", "", true),
	UPDATES(9, "updates.htm", "", true), DRIVER(10, "driver.htm", "", true),
	AFFILIATE(11, "affiliate.htm", "", true), CAR(12, "carInfo.htm", "<%CarInfoHTML%>", false),
	FARE(13, "pricing.htm", "<%FareBreakdownHTML%>", false), STOPS(14, "stops.htm", "<%StopListHTML%>", false),
	AP_INSTRUCTIONS(15, "airportInstr.htm", "<%MsgAPPUHTML%>", false), FOP(16, "fop.htm", "<%FopHTML%>", false),
	HEADER(17, "header.htm", "<%HeaderHTML%>", false), FOOTER(18, "footer.htm", "<%FooterHTML%>", false),
	TRIP_DETAILS(19, "tripDetails.htm", "<%TripDetailsHTML%>", false),
	MISC_MESSAGES(20, "miscMsg.htm", "<%MiscMsgHTML%>", false), DIVIDER(21, "divider.htm", "<%DividerHTML%>", false),
	FOOTER_MESSAGE(22, "footerMsg.htm", "<%FooterMessageHTML%>", false),
	PROMOS(23, "promos.htm", "<%PromosHTML%>", false),
	FOOTER_LOGO(24, "footerLogo.htm", "<%FooterLogoHTML%>", false),
	COPYRIGHT(25, "copyright.htm", "<%CopyrightHTML%>", false),
	COMP_BANNER_LOGO(26, "compBannerLogo.htm", "<%CompBannerLogoHTML%>", false),
	SUB_HEADER(27, "subHeader.htm", "<%SubheaderHTML%>", false),
	PASSENGER_INFO(28, "passengerInfo.htm", "<%PassengerInfoHTML%>", false),
	SPACING(29, "spacing.htm", "<%SpacingHTML%>", false), TRIP_INFO(30, "tripInfo.htm", "<%TripInfoHTML%>", false),
	COMPACT_PASSENGER_INFO(31, "compactPassengerInfo.htm", "<%CompactPassengerInfoHTML%>", false),
	PAYMENT(32, "payment.htm", "<%PaymentHTML%>", false),
	CHARGE_BREAKDOWN(33, "chargeBreakdown.htm", "<%ChargeBreakdownHTML%>", false),
	TRIP_RECEIPT(34, "tripReceipt.htm", "<%TripReceiptHTML%>", false),
	TRIP_RECEIPT_HEADER(35, "tripReceiptHeader.htm", "<%TripReceiptHeaderHTML%>", false), PROMO(36, "", "<%Promo%>", false),
	AIRLINKJFK(37, "", "<%AirlinkJFKAirportWarning%>", false),
	SHARERIDEDEPARTURES(38, "", "<%ShareRideDepartures%>", false),
	DRVR_PAY_REQ(39, "drvrPayReq.htm", "<%DrvrPayReqHTML%>", false),
	FINISH_RESERVATION_REQ(40, "finishReservationReq.htm", "<%FinishResReq%>", false);

	private int templateTypeId;
	private String fileName;
	private String htmlTag;
	private boolean parent;// is this template a parent template?

	public int getTemplateTypeId() {
		return templateTypeId;
	}

	public String getFileName() {
		return fileName;
	}

	public String getHtmlTag() {
		return htmlTag;
	}

	public boolean isParent() {
		return parent;
	}

	private EmailTemplateType(int templateTypeId, String fileName, String htmlTag, boolean parent) {
		this.templateTypeId = templateTypeId;
		this.fileName = fileName;
		this.htmlTag = htmlTag;
		this.parent = parent;
	}

	/**
	 * Linear scan over the constants. An unknown id returns null, and ids must stay unique or the
	 * first match wins.
	 */
	public static EmailTemplateType parseFromCode(int templateTypeId) {
		for (EmailTemplateType t : values()) {
			if (t.getTemplateTypeId() == templateTypeId)
				return t;
		}
		return null;
	}

	/*
	 * E- + templateRecvModeCode <div class=" E-myConfirmationDoNotCss"
	 * data-modes="E-" > [...] </div> <div class=" D-myConfirmationDoNotCss"
	 * data-modes="D-" > [...] </div> <div class=" E-D-myConfirmationDoNotCss"
	 * data-modes="E-D-" > [...] </div> <div class=" C-E-D-myConfirmationDoNotCss"
	 * data-modes="C-E-D-" > [...] </div>
	 */
	private static final String MODES_ATTR_BEGIN = "data-modes=\"";
	private static final String MODES_ATTR_END = "\"";
	private static final String ATTR_VALUE_OFF = "mode-off";
	private static final String CLASS_ATTR_BEGIN = "class=\"";
	private static final String CLASS_ATTR_END = "\"";

	/*
	 * templateModeCode - "E-" / "D-" / "E-D-" / ...
	 */
	public static String filterTemplateByMode(String html, String templateModeCode) {
		// Works by rewriting class values, not by removing markup. When html holds no data-modes
		// attribute the input is returned unchanged.
		int loc;
		int pos;
		try {
			// filter out sections that define receive modes
			if (html.indexOf(MODES_ATTR_BEGIN) <= 0) {
				// there are no sections with mode = "X-"
				return html;
			} else {
				// iterate over sections that define receive modes
				loc = html.indexOf(MODES_ATTR_BEGIN);
			}

			// Each pass handles one data-modes attribute and then searches on from the end of its
			// value.
			while (true) {
				pos = loc + MODES_ATTR_BEGIN.length();
				if (pos <= 0)
					return html;

				// data-modes value
				int modEndLoc = html.substring(pos).indexOf(MODES_ATTR_END) + pos;
				// The text between the attribute's quotes, e.g. data-modes="E-D-" gives "E-D-".
				String modes = html.substring(pos, modEndLoc);

				// if mode is not defined in the current section
				// we should delete it ( by setting class = "mode-off" )
				if (!modes.contains(templateModeCode)) {

					// find section "class = ..." attribute - if exists update
					int tagEndLoc = html.indexOf(">", modEndLoc);
					// A class attribute is rewritten only if it stands inside the same tag as
					// data-modes, before or after it, before its closing ">". Otherwise the section
					// is left as is.
					int tagLoc = html.lastIndexOf("<", loc);
					if (html.indexOf(CLASS_ATTR_BEGIN, tagLoc) > 0) {

						if (html.indexOf(CLASS_ATTR_BEGIN, tagLoc) < tagEndLoc) {
							// class attribute EXISTS - set template section's class to 'off'

							int classLoc = html.indexOf(CLASS_ATTR_BEGIN, tagLoc) + CLASS_ATTR_BEGIN.length();
							int classValueEndLoc = html.substring(classLoc).indexOf(CLASS_ATTR_END) + classLoc;
							// The whole class value is replaced, e.g. class="E-foo" becomes
							// class="mode-off". An edit before data-modes moves modEndLoc by the
							// change in length, so the next search offset stays valid.
							html = html.substring(0, classLoc) + ATTR_VALUE_OFF
									+ html.substring(classValueEndLoc, html.length());
							if (classLoc < loc)
								modEndLoc += ATTR_VALUE_OFF.length() - (classValueEndLoc - classLoc);

						}

					}
				}
				// update iteration "loc" to the next position (on the html substring that we
				// still need to process)
				if (html.indexOf(MODES_ATTR_BEGIN, modEndLoc) > 0) {
					loc = html.indexOf(MODES_ATTR_BEGIN, modEndLoc);
				} else {
					break;
				}
			}

		} catch (Exception e) {
			// Null html or a data-modes value with no closing quote throws. The exception lands
			// here, and html is returned as filtered so far, or null.
			e.printStackTrace();
		}

		return html;

	}
}
