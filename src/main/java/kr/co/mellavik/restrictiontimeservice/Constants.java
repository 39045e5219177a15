package kr.co.mellavik.restrictiontimeservice;

public class Constants {
	/**
	 * Both switches are static final, so changing one needs a rebuild rather than a runtime
	 * setting.
	 */
	public static final boolean RUN_ANALYTICS = true;

	public static final boolean RUN_BUGSENSE = true;

	/**
	 * Ends with a slash, while every endpoint path below starts without one, so plain string
	 * joining yields a single separator.
	 */
	public static final String URL_HEADER = "https://api.example:8192/OpenAPI/";

	public static final String BUGSENSE_APIKEY = "YOUR_BUGSENSE_APIKEY";

	public static final String MY_BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";

	public static final String MY_FRONT_AD_UNIT_ID = "YOUR_FRONT_AD_UNIT_ID";

	/**
	 * The string value, not the constant name, is the parameter key, so PARAMETER_NEW_PW reads as
	 * NewPassword and PARAMETER_CODE as CertificationCode.
	 */
	public static final String PARAMETER_DEVICE_ID = "DeviceID";

	public static final String PARAMETER_APP_NAME = "ApplicationName";

	public static final String PARAMETER_MEMBER_ID = "MemberID";

	public static final String PARAMETER_PASSWORD = "Password";

	public static final String PARAMETER_NEW_PW = "NewPassword";

	public static final String PARAMETER_PAY_RUBY = "Ruby";

	public static final String PARAMETER_PAY_TYPE = "PayTypeSeq";

	public static final String PARAMETER_EMAIL = "Email";

	public static final String PARAMETER_COUNTRY_CODE = "CountriesCode";

	public static final String PARAMETER_TOKEN_ID = "TokenID";

	public static final String PARAMETER_CODE = "CertificationCode";

	public static final String PARAMETER_KEY = "Key";

	public static final String PARAMETER_VALUE = "Value";

	public static final String PARAMETER_PUSH_ID = "PushID";

	/**
	 * Each preference key equals its constant's name; two constants sharing a value would read and
	 * write the same stored entry.
	 */
	public static final String PREF_NOTICE = "PREF_NOTICE";

	public static final String PREF_GUIDE_FLAG = "PREF_GUIDE_FLAG";

	public static final String PREF_SEED = "PREF_SEED";

	public static final String PREF_RUBY = "PREF_RUBY";

	public static final String PREF_PW_IS_NOT = "PREF_PW_IS_NOT";

	public static final String PREF_NOTICE_ID = "PREF_NOTICE_ID";

	public static final String PREF_LIMIT_TIME = "PREF_LIMIT_TIME";

	public static final String PREF_SERVER_VERSION = "PREF_SERVER_VERSION";

	public static final String PREF_EMAIL_REGIST = "PREF_EMAIL_REGIST";

	public static final String PREF_ALWAYS_IS_NOT = "PREF_ALWAYS_IS_NOT";

	public static final String PREF_ID = "PREF_ID";

	public static final String PREF_APP_PW = "PREF_APP_PW";

	public static final String PREF_ID_TOKEN = "PREF_ID_TOKEN";

	public static final String PREF_FIRST_INSTALL_01 = "PREF_FIRST_INSTALL_01";

	public static final String PREF_FIRST_INSTALL_02 = "PREF_FIRST_INSTALL_02";

	/**
	 * Held as the string "10", so a caller that needs a number has to parse it.
	 */
	public static final String DEFAULT_RUBY = "10";

	/**
	 * Notice type codes are strings, so compare them with equals rather than as integers.
	 */
	public static final String NOTICE_TYPE_NOMAL = "1";

	public static final String NOTICE_TYPE_WARNING = "2";

	public static final String URL_CHECK_ID = "Member/CheckedMemberID";

	public static final String URL_MEMBER_JOIN = "Member/Register";

	public static final String URL_MEMBER_LOGIN = "Member/DefaultLogin";

	public static final String URL_NOTICE = "Notice/SelectNewNoticeApplication";

	public static final String URL_PAY_INSERT_LOG = "Pay/InsertPayInfoLog";

	public static final String URL_PAY_INFO = "Pay/Select";

	public static final String URL_PAY = "Pay/Insert";

	public static final String URL_MEMBER_UPDATE = "Member/Update";

	public static final String URL_MEMBER_DELETE = "Member/Delete";

	public static final String URL_CONFIRM_EMAIL = "Certification/CheckedCertification";

	public static final String URL_SEND_EMAIL = "Certification/SendCertification";

	public static final String URL_TOKEN_LOGIN = "Member/TokenLogin";

	/**
	 * Passed to the GCMBaseIntentService constructor in GCMIntentService.
	 */
	public static final String GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";

}
