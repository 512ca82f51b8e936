/*
 * Holds the library's result codes as String constants, each *_CODE paired with a *_MESG text that
 * describes it. The values fall into ranges: one-digit codes for library loading, initialization,
 * null objects, missing phonebook data and save-data capacity; "0000" for success; 4000–4005 for
 * transport failures; 5000–5004 for response parsing; three-digit HTTP status texts; and 1000-,
 * 2000-, 3000- and 9000-series codes grouped as server errors. Because codes are strings they are
 * compared with equals, so "0000" and "0" are different codes. FileManager passes SUCCESS_CODE or
 * ERR_UNKNOWN_CODE to a DownloadReceiver.
 */
package com.skt.gamecenter.exception;

public class ErrorCode {
	
	/**
	 * Codes 1 to 6 are single-digit strings, so they cannot clash with the three- and four-digit
	 * codes declared below.
	 */
	public static final String ERR_LIB_NOT_LOADED_CODE = "1";
	public static final String ERR_LIB_NOT_LOADED_MESG = "GameCenter Library Is Not Loaded.";
	
	public static final String ERR_LIB_NOT_INIT_CODE = "2";
	public static final String ERR_LIB_NOT_INIT_MESG = "GameCenter Is Not Initialzed.";
	
	public static final String ERR_LIB_LOAD_FAILED_CODE = "3";
	public static final String ERR_LIB_LOAD_FAILED_MESG = "Library Load Failed.";
	
	public static final String ERR_INVALID_OBJECT_CODE = "4";
	public static final String ERR_INVALID_OBJECT_MESG = "Object Is Null.";
	
	public static final String ERR_PHONEBOOK_NO_DATA_CODE = "5";
	public static final String ERR_PHONEBOOK_NO_DATA_MESG = "Phonebook Is No Data.";
	
	public static final String ERR_SAVEDATA_EXCEED_CAPACITY_CODE = "6";
	public static final String ERR_SAVEDATA_EXCEED_CAPACITY_MESG = "SaveData exceeded capacity.";
	
	
	/**
	 * SUCCESS_CODE is the only code here that means success; every other pair in this class
	 * describes a failure.
	 */
	public static final String SUCCESS_CODE = "0000";
	public static final String SUCCESS_MESG = "SUCCESS";
	
	public static final String ERR_NETWORK_CODE = "4003";
	public static final String ERR_NETWORK_MESG = "Network Error.";
	
	/**
	 * The HTTP codes are the status numbers written as three-digit strings, kept apart from the
	 * four-digit ranges.
	 */
	public static final String ERR_HTTP_NOT_FOUND_CODE = "404";
	public static final String ERR_HTTP_NOT_FOUND_MESG = "NOT FOUND";
	
	public static final String ERR_HTTP_UNAUTHORIZED_CODE = "401";
	public static final String ERR_HTTP_UNAUTHORIZED_MESG = "UNAUTHORIZED";
	
	public static final String ERR_HTTP_INTERNAL_SERVER_ERROR_CODE = "500";
	public static final String ERR_HTTP_INTERNAL_SERVER_ERROR_MESG = "INTERNAL SERVER ERROR";
	
	/**
	 * ERR_UNKNOWN_CODE is what FileManager.getDownLoadFile passes to its receiver for any
	 * exception, whatever its cause.
	 */
	public static final String ERR_UNKNOWN_CODE = "9999";
	public static final String ERR_UNKNOWN_MESG = "UNKNOWN ERROR";
	
	/**
	 * Transport codes run from 4000 to 4005; ERR_NETWORK_CODE (4003) is declared above, out of
	 * numeric order.
	 */
	public static final String ERR_INVALID_SVR_URL_PARAM_CODE = "4000";
	public static final String ERR_INVALID_SVR_URL_PARAM_MESG = "Invalid Server Url Parameter.";
	
	public static final String ERR_NETWORK_IO_CODE = "4001";
	public static final String ERR_NETWORK_IO_MESG = "Network IO Error.";
	
	public static final String ERR_TIMEOUT_CODE = "4002";
	public static final String ERR_TIMEOUT_MESG = "Connection Timeout";
	
	public static final String ERR_LOGIN_FAIL_CODE = "4004";
	public static final String ERR_LOGIN_FAIL_MESG = "Login Failed.";
	
	public static final String ERR_LOGOUT_FAIL_CODE = "4005";
	public static final String ERR_LOGOUT_FAIL_MESG = "Logout Failed.";
	
	/**
	 * Parsing codes 5000 to 5004 cover an XML reply whose method name, required nodes or structure
	 * do not match the request, or that could not be parsed or read at all.
	 */
	public static final String ERR_PARSING_METHOD_DISMATCH_CODE = "5000";
	public static final String ERR_PARSING_METHOD_DISMATCH_MESG = "Received method name is dismatching error with request method name.";
	
	public static final String ERR_PARSING_NODE_NOT_EXIST_CODE = "5001";
	public static final String ERR_PARSING_NODE_NOT_EXIST_MESG = "Essential node or Data for ResultStatus is not exist.";
	
	public static final String ERR_PARSING_UNESSENTIAL_NODE_CODE = "5002";
	public static final String ERR_PARSING_UNESSENTIAL_NODE_MESG = "Undefined node is exist Or defined node is not exist.";
	
	public static final String ERR_PARSING_INTERNAL_CODE = "5003";
	public static final String ERR_PARSING_INTERNAL_MESG = "XML Parsing Failed.";
	
	public static final String ERR_PARSING_INTERNAL_IO_CODE = "5004";
	public static final String ERR_PARSING_INTERNAL_IO_MESG = "XML Bad File Number.";
	//---------------------------------------------------------------------------------------------------------//
	
	//SERVER ERROR CODE
	public static final String ERR_SERVER_IDP_CONNECT_FAIL_CODE = "3000";
	/**
	 * Codes 3000 to 3005 are failures connecting to other services or sending email or SMS.
	 */
	public static final String ERR_SERVER_IDP_CONNECT_FAIL_MESG = "Internal System Error.(IDP_CONNECT_FAIL)";
	
	public static final String ERR_SERVER_NATEON_CONNECT_FAIL_CODE = "3001";
	public static final String ERR_SERVER_NATEON_CONNECT_FAIL_MESG = "NateOn Coonnect Fail.";
	
	public static final String ERR_SERVER_CYWORLD_CONNECT_FAIL_CODE = "3002";
	public static final String ERR_SERVER_CYWORLD_CONNECT_FAIL_MESG = "CYWorld Coonnect Fail.";
	
	public static final String ERR_SERVER_PHONEBOOK_CONNECT_FAIL_CODE = "3003";
	public static final String ERR_SERVER_PHONEBOOK_CONNECT_FAIL_MESG = "PHONEBOOK Coonnect Fail.";
	
	public static final String ERR_SERVER_EMAIL_SEND_FAIL_CODE = "3004";
	public static final String ERR_SERVER_EMAIL_SEND_FAIL_MESG = "Email Send Failed.";
	
	public static final String ERR_SERVER_SMS_SEND_FAIL_CODE = "3005";
	public static final String ERR_SERVER_SMS_SEND_FAIL_MESG = "SMS Send Failed.";
	
	/**
	 * The 2000 series covers parameter, response-delay and system failures; 2001 is declared
	 * before 2000.
	 */
	public static final String ERR_SERVER_RESPONSE_DELAY_CODE = "2001";
	public static final String ERR_SERVER_RESPONSE_DELAY_MESG = "Response Delay.";
	
	public static final String ERR_SERVER_PARAMETER_ERR_CODE = "2000";
	public static final String ERR_SERVER_PARAMETER_ERR_MESG = "Parameter Invalid.";
	
	public static final String ERR_SERVER_SYSTEM_ERR_CODE = "2002";
	public static final String ERR_SERVER_SYSTEM_ERR_MESG = "System Failure.";
	
	public static final String ERR_SERVER_INTERNAL_SYSTEM_ERR_CODE = "2003";
	public static final String ERR_SERVER_INTERNAL_SYSTEM_ERR_MESG = "Internal System Error.";
	
	/**
	 * 9000 signals traffic load and sits alone in its own range.
	 */
	public static final String ERR_SERVER_TRAFFIC_LOAD_CODE = "9000";
	public static final String ERR_SERVER_TRAFFIC_LOAD_MESG = "Traffic Load";
	
	/**
	 * The 1000 series covers account and invitation errors such as a missing user, a duplicate
	 * email or nickname, a wrong password or a repeated invite.
	 */
	public static final String ERR_SERVER_USER_NOTEXIST_CODE = "1000";
	public static final String ERR_SERVER_USER_NOTEXIST_MESG = "User Not Exist.";
	
	public static final String ERR_SERVER_DUPLICATE_DATA_CODE = "1001";
	public static final String ERR_SERVER_DUPLICATE_DATA_MESG = "Email ID Duplicate.";
	
	
	public static final String ERR_SERVER_PASSWORD_DISAGREEMENT_CODE = "1002";
	public static final String ERR_SERVER_PASSWORD_DISAGREEMENT_MESG = "Password Invalid.";
	
	public static final String ERR_SERVER_NICKNAME_DUPLICATE_CODE = "1003";
	public static final String ERR_SERVER_NICKNAME_DUPLICATE_MESG = "NickName ID Duplicate.";
	
	public static final String ERR_SERVER_WORDS_NOT_SUPPORT_CODE = "1004";
	public static final String ERR_SERVER_WORDS_NOT_SUPPORT_MESG = "NickName ID Duplicate.";
	
	public static final String ERR_SERVER_TOKEN_VERIFY_FAIL_CODE = "1005";
	public static final String ERR_SERVER_TOKEN_VERIFY_FAIL_MESG = "NickName ID Duplicate.";
	
	public static final String ERR_SERVER_ALREADY_INVITE_CODE = "1006";
	public static final String ERR_SERVER_ALREADY_INVITE_MESG = "Already Invite.";

}
