/*
 * Integer status codes for comparing against a server response status. 1 is success and 0 is
 * failure. 2 and 3 are named for bad parameters and version update. Codes 100 to 107 are account
 * and permission outcomes, and 301 asks for the gallery password. Every value is distinct, so a
 * switch over them has no overlapping cases.
 */
package la.velvirex.baibulibrary.http;

public class HttpContants {

	/**
	 * 操作成功
	 */
	public static final int STATUS_SUCCESS = 1;
	/**
	 * 操作失败
	 */
	public static final int STATUS_FAIL = 0;
	
	public static final int STATUS_HAS_ERROR_PARAMS = 2;
	
	/**
	 * 已注册
	 */
	public static final int STATUS_HAS_REGISTERED = 106;
	
	public static final int STATUS_ACCOUNT_EXCEPTION = 102;
	
	/**
	 * 密码错误
	 */
	public static final int STATUS_ACCOUNT_PSWD_ERROR = 101;
	
	/**
	 * 已过期
	 */
	public static final int STATUS_ACCOUNT_PAST_DUE = 104;
	
	/**
	 * 待审
	 */
	public static final int STATUS_ACCOUNT_CHECK = 105;
	
	/**
	 * 用户名被禁用
	 */
	public static final int STATUS_ACCOUNT_FORBIDDEN = 107;
	
	public static final int STATUS_NEED_UPDATE_VERSION = 3;
	
	/**
	 * 没有权限操作
	 */
	public static final int STATUS_NO_AUTHORIED = 100;
	
	/**
	 * 其他地方登录此用户
	 */
	public static final int STATUS_OTHER_LOGIN = 103;
	
	/**
	 * 输入相册密码
	 */
	public static final int STATUS_INPUT_PASSWORD_GALLERY = 301;
}
