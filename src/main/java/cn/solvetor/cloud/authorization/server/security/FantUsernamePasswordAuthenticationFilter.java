/*
 * Extends the standard username/password login filter with an optional code check. When
 * enableCaptcha is TRUE, the submitted validateCode must equal the value stored in Redis under the
 * login-code prefix plus the username; only then does the normal password authentication run.
 * Success and failure replies come from the handlers fixed in the constructor.
 */
package cn.solvetor.cloud.authorization.server.security;

import cn.solvetor.cloud.authorization.server.constant.FantAuthConstant;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * 手机号密码登录；开启验证码时，须先提交短信发送方存入Redis的登录验证码
 */
public class FantUsernamePasswordAuthenticationFilter extends UsernamePasswordAuthenticationFilter {

	public static final String VALIDATE_CODE_PARAMETER = "validateCode";

	private Boolean enableCaptcha;

	private RedisTemplate<String, Object> redisTemplate;

	public FantUsernamePasswordAuthenticationFilter(Boolean useHttps, Boolean enableCaptcha,
			RedisTemplate<String, Object> redisTemplate) {
		this.enableCaptcha = enableCaptcha;
		this.redisTemplate = redisTemplate;
		setAuthenticationSuccessHandler(new FantAuthenticationSuccessHandler(useHttps));
		setAuthenticationFailureHandler(new SimpleAuthenticationFailureHandler());
	}

	@Override
	public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response)
			throws AuthenticationException {
		if (Boolean.TRUE.equals(enableCaptcha)) {
			String validateCode = request.getParameter(VALIDATE_CODE_PARAMETER);
			if (StringUtils.isEmpty(validateCode)) {
				throw new AuthenticationServiceException("请输入验证码");
			}
			// For username 13800000002 the key is the LOGIN_VALIDATE_CODE prefix followed by
			// :13800000002.
			String key = new StringBuilder(FantAuthConstant.LOGIN_VALIDATE_CODE).append(":").append(obtainUsername(request)).toString();
			Object savedCode = redisTemplate.opsForValue().get(key);
			// Compared as text through toString, so a value read back as a String or as a number
			// both match. A missing key, as after expiry, fails with the same message as a wrong
			// code. Both failures happen before the password is checked.
			if (savedCode == null || !StringUtils.equals(validateCode, savedCode.toString())) {
				throw new AuthenticationServiceException("验证码错误或已过期");
			}
		}
		return super.attemptAuthentication(request, response);
	}
}
