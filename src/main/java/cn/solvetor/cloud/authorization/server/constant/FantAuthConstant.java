/*
 * Holds shared login constants: a validation-code key and its lifetime of 60, an SMS template key,
 * a forgotten-password token name, and Redis key prefixes with limits for locking a phone's login:
 * 10 minutes after 5 password errors.
 */
package cn.solvetor.cloud.authorization.server.constant;

public class FantAuthConstant {
	//验证码
	public static final String LOGIN_VALIDATE_CODE = "login_validate_code";
	public static final int LOGIN_VALIDATE_CODE_TIME = 60;

	public static final String SMS_LOGIN_VALID_TPLID = "sms_login_valid_tplId";

	//忘记密码的token
	public static String FORGET_PASSWORD_TOKEN = "forgetPassword";

	public static String REDIS_KEY_LOGIN_LOCK = "login:lock:phone:";
	public static String REDIS_KEY_LOGIN_PWD_ERR_TIMES = "login:pwd:err:times:phone:";
	public static int USER_LOGIN_LOCK_MINUTES = 10;
	public static int USER_LOGIN_LOCK_PWD_ERR_TIMES = 5;
}
