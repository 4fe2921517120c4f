/*
 * Catalogs the document field codes and, for each, its value kind and where it is stored: a table
 * for local driver data, a parallel table for submitted requests, and a column when the value has
 * one of its own. WsDocFieldType gives each kind its database data type and whether it holds an
 * image. WsDocFieldCd binds every code to one kind and to a table pair. Both enums offer a parse
 * that turns a name string back into a constant, returning null instead of throwing when nothing
 * matches.
 */
package com.sellarel.ws.obj.driverapi;

public class WsDocFields {

    /**
     * Value kinds. Only DATE is stored with the DATE data type, and only IMG and SELFIE_IMG are
     * flagged as images, so ADDRESS, BOOLEAN and the rest all store as STRING.
     */
    public enum WsDocFieldType {

        TEXT(WsDocFieldDbDataType.STRING, false), DATE(WsDocFieldDbDataType.DATE, false), ADDRESS(WsDocFieldDbDataType.STRING, false), IMG(WsDocFieldDbDataType.STRING, true), SELFIE_IMG(WsDocFieldDbDataType.STRING, true), DOC_CHOICE(WsDocFieldDbDataType.STRING, false), BOOLEAN(WsDocFieldDbDataType.STRING, false), LINK(WsDocFieldDbDataType.STRING, false), GENERIC(WsDocFieldDbDataType.STRING, false),

        ;

        private WsDocFieldType(WsDocFieldDbDataType dataType, boolean image) {
            this.dataType = dataType;
            this.image = image;
        }

        public enum WsDocFieldDbDataType {
            STRING, DATE
        }

        private WsDocFieldDbDataType dataType;
        private boolean image;

        /**
         * Matches the exact, case-sensitive constant name, so "IMG" yields IMG while "img" or
         * "Img" yield null; a null input returns null before the loop.
         */
        public static WsDocFieldType parse(String inputStr) {

            if (inputStr == null) {
                return null;
            }
            for (WsDocFieldType val : WsDocFieldType.values()) {
                if (val.name().contentEquals(inputStr)) {
                    return val;
                }

            }
            return null;
        }

        public WsDocFieldDbDataType getDataType() {
            return dataType;
        }

        public boolean isImage() {
            return image;
        }

    }
    /**
     * Table pairs: each DRVR_ name is a local table and its SUBMIT_REQ_ twin the submission
     * counterpart, one pair per storage group (doc fields, docs, geo addresses).
     */
    public static final String LSN_DRVR_DOC_FLD_TBL = "DRVR_DOC_FLD";
    public static final String LSN_SUBMIT_REQ_DOC_FLD_TBL = "SUBMIT_REQ_DOC_FLD";
    public static final String LSN_DRVR_DOC_TBL = "DRVR_DOC";
    public static final String LSN_SUBMIT_REQ_DOC_TBL = "SUBMIT_REQ_DOC";
    public static final String LSN_DRVR_GEO_ADDR_TBL = "DRVR_GEO_ADDR";
    public static final String LSN_SUBMIT_REQ_GEO_ADDR_TBL = "SUBMIT_REQ_GEO_ADDR";

    /**
     * Each code picks a constructor by how its value is stored. Kind only means the doc field
     * tables. Kind plus tables is used for whole addresses. Kind, tables and column means a value
     * kept in one column of the doc or geo address tables.
     */
    public enum WsDocFieldCd {
        AddressCity(WsDocFieldType.TEXT, LSN_DRVR_GEO_ADDR_TBL, LSN_SUBMIT_REQ_GEO_ADDR_TBL, "city_nme"),
        AddressState(WsDocFieldType.TEXT, LSN_DRVR_GEO_ADDR_TBL, LSN_SUBMIT_REQ_GEO_ADDR_TBL, "state_cd"),
        AddressStreet(WsDocFieldType.TEXT, LSN_DRVR_GEO_ADDR_TBL, LSN_SUBMIT_REQ_GEO_ADDR_TBL, "addr1_txt"),
        AddressStreetLn2(WsDocFieldType.TEXT, LSN_DRVR_GEO_ADDR_TBL, LSN_SUBMIT_REQ_GEO_ADDR_TBL, "addr2_txt"),
        BankAcctOwner(WsDocFieldType.TEXT), BankAcctRoutingNum(WsDocFieldType.TEXT), BankAcctType(WsDocFieldType.TEXT), BankCheckImg(WsDocFieldType.IMG), BankName(WsDocFieldType.TEXT), CarClass(WsDocFieldType.TEXT), CarClassList(WsDocFieldType.TEXT), CarColor(WsDocFieldType.TEXT), CarMake(WsDocFieldType.TEXT), CarModel(WsDocFieldType.TEXT), CarOwner(WsDocFieldType.TEXT), CarRegistrationImg(WsDocFieldType.IMG), CarTLCLicenseImg(WsDocFieldType.IMG), CarYear(WsDocFieldType.TEXT), Cedula(WsDocFieldType.TEXT), CedulaImg(WsDocFieldType.IMG), CertLiabilityImg(WsDocFieldType.IMG), CollisionImg(WsDocFieldType.IMG), DecInsuranceImg(WsDocFieldType.IMG), DOB(WsDocFieldType.DATE), DoesNotApply(WsDocFieldType.BOOLEAN), DocChoice(WsDocFieldType.TEXT),
        DocNumber(WsDocFieldType.TEXT, LSN_DRVR_DOC_TBL, LSN_SUBMIT_REQ_DOC_TBL, "doc_number"),
        DriverLicenseImg(WsDocFieldType.IMG), DriverLicenseImgBack(WsDocFieldType.IMG), DriverTLCLicenseImg(WsDocFieldType.IMG), EIN(WsDocFieldType.TEXT), EinImg(WsDocFieldType.IMG), Email(WsDocFieldType.TEXT),
        ExpDt(WsDocFieldType.DATE, LSN_DRVR_DOC_TBL, LSN_SUBMIT_REQ_DOC_TBL, "exp_dtm"),
        ExternalDoc(
                WsDocFieldType.LINK), FirstName(WsDocFieldType.TEXT), GenericField1(WsDocFieldType.GENERIC), GenericField2(WsDocFieldType.GENERIC), GenericField3(
                        WsDocFieldType.GENERIC
        ), GenericField4(WsDocFieldType.GENERIC), GenericField5(WsDocFieldType.GENERIC), GenericField6(WsDocFieldType.GENERIC), GenericField7(
                WsDocFieldType.GENERIC
        ), GenericField8(WsDocFieldType.GENERIC), GenericField9(WsDocFieldType.GENERIC),
        HomeAddress(WsDocFieldType.ADDRESS, LSN_DRVR_GEO_ADDR_TBL, LSN_SUBMIT_REQ_GEO_ADDR_TBL), InspectionStickerImg(WsDocFieldType.IMG), InsuranceComapnyId(WsDocFieldType.TEXT), InsuranceCompanyCd(WsDocFieldType.TEXT), InsuredName(WsDocFieldType.TEXT), IssuedDt(WsDocFieldType.DATE),
        IssuedState(WsDocFieldType.TEXT, LSN_DRVR_DOC_TBL, LSN_SUBMIT_REQ_DOC_TBL, "issued_state"),
        LastName(WsDocFieldType.TEXT), LicenseClass(WsDocFieldType.TEXT), NameTitle(WsDocFieldType.TEXT), NickName(WsDocFieldType.TEXT), PlateNumber(WsDocFieldType.TEXT), PlateNumberTlc(WsDocFieldType.TEXT), PlateState(WsDocFieldType.TEXT), PlateType(WsDocFieldType.TEXT),
        PostalCode(WsDocFieldType.TEXT, LSN_DRVR_GEO_ADDR_TBL, LSN_SUBMIT_REQ_GEO_ADDR_TBL, "postal_cd"),
        ProfileImg(WsDocFieldType.IMG),
        Province(WsDocFieldType.TEXT, LSN_DRVR_GEO_ADDR_TBL, LSN_SUBMIT_REQ_GEO_ADDR_TBL, "province"),
        SSN(WsDocFieldType.TEXT), SsnImg(WsDocFieldType.IMG), SelfieImg(WsDocFieldType.SELFIE_IMG), Signature(WsDocFieldType.TEXT), TLCBaseNumber(WsDocFieldType.TEXT), TLCCarFirstName(WsDocFieldType.TEXT), TLCCarLastName(WsDocFieldType.TEXT), TLCDriverFirstName(WsDocFieldType.TEXT), TLCDriverLastName(WsDocFieldType.TEXT), Vin(WsDocFieldType.TEXT), VinLkup(WsDocFieldType.TEXT), WAV(WsDocFieldType.BOOLEAN),
        WorkAddress(WsDocFieldType.ADDRESS, LSN_DRVR_GEO_ADDR_TBL, LSN_SUBMIT_REQ_GEO_ADDR_TBL),

        ;

        /**
         * Compares against toString(), which is the enum name here, case-sensitively. A null input
         * matches nothing and returns null, as does an unknown name such as "dob" where "DOB"
         * would match.
         */
        public static WsDocFieldCd parse(String inputStr) {

            for (WsDocFieldCd val : WsDocFieldCd.values()) {

                if (val.toString().equals(inputStr)) {
                    return val;
                }

            }

            return null;

        }

        private WsDocFieldType fieldType;
        private String localTableName;
        private String submissionTableName;
        /**
         * Null for every code built without the four-argument constructor, for example HomeAddress
         * or FirstName, so getColumnName can return null.
         */
        private String columnName;

        WsDocFieldCd(WsDocFieldType fieldType, String localTableName, String submissionTableName, String columnName) {
            this.fieldType = fieldType;
            this.localTableName = localTableName;
            this.submissionTableName = submissionTableName;
            this.columnName = columnName;
        }

        /**
         * Used by HomeAddress and WorkAddress: the whole address maps to the geo address tables
         * with no single column.
         */
        WsDocFieldCd(WsDocFieldType fieldType, String localTableName, String submissionTableName) {
            this.fieldType = fieldType;
            this.localTableName = localTableName;
            this.submissionTableName = submissionTableName;
        }

        /**
         * Default storage: the value goes to the doc field tables for both local and submission
         * data, and columnName stays null.
         */
        WsDocFieldCd(WsDocFieldType fieldType) {
            this.fieldType = fieldType;
            this.localTableName = LSN_DRVR_DOC_FLD_TBL;
            this.submissionTableName = LSN_SUBMIT_REQ_DOC_FLD_TBL;
        }

        public WsDocFieldType getDocFieldType() {
            return fieldType;
        }

        public String getColumnName() {
            return columnName;
        }

        public String getLocalTableName() {
            return localTableName;
        }

        public String getSubmissionTableName() {
            return submissionTableName;
        }

    }

    /**
     * name() keeps the leading underscore, e.g. _BACK yields "_BACK"; ordinal() runs 0 to 3 in
     * declared order.
     */
    public enum LsnFileNameSuffix {
        _FRONT, _BACK, _THIRD, _FOURTH
    }

}
