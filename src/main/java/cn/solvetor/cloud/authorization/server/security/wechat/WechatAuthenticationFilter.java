/*
 * Authenticates requests on the configured WeChat auth path in one of two ways. One exchanges a
 * WeChat authorization code for an openId. The other checks a phone number and password and then
 * uses a code that an earlier exchange already resolved. Each exchange caches the code-to-openId
 * mapping in Redis for twenty minutes, so a later phone-and-password request with the same code
 * can bind that openId to the user. Both paths hand a WechatAuthenticationToken built from the
 * openId to the authentication manager. Wrong passwords are counted in Redis and lock the phone
 * number once the limit is reached.
 */
package cn.solvetor.cloud.authorization.server.security.wechat;

import cn.solvetor.cloud.authorization.server.constant.FantAuthConstant;
import cn.solvetor.cloud.authorization.server.security.FantAuthenticationSuccessHandler;
import cn.solvetor.sdk.wechat.sender.response.basic.GetAuthAccessTokenResponse;
import cn.solvetor.security.spring.security.filter.FantBaseAuthenticationFilter;
import cn.solvetor.simple.sysman.user.model.User;
import cn.solvetor.simple.sysman.user.model.UserWechat;
import cn.solvetor.simple.sysman.user.service.UserService;
import cn.solvetor.simple.sysman.user.service.UserWechatService;
import cn.solvetor.spring.web.autoconfigure.FantWebMvcProperties;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.web.cors.CorsConfiguration;

/**
 * 微信登录认证过滤器
 *
 */
public class WechatAuthenticationFilter extends FantBaseAuthenticationFilter {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * 20 * 60 = 1200, used with TimeUnit.SECONDS, so each code-to-openId entry lives twenty
	 * minutes.
	 */
	public static final Long EFFECTIVE_TIME = 20 * 60L;//模拟授权加上未登录犹豫时间
	/** response parameter */
	public static final String SPRING_SECURITY_FORM_RESPONSE_KEY = "code";

	public static final String CODE_OPENID_KEY = "wechat:code_to_openid:";

	private FantWechatAccountProperties fantWechatAccountProperties;

	private WechatManager wechatManager;

	private RedisTemplate<String, Object> redisTemplate;

	private UserWechatService userWechatService;

	private UserService userService;

	private PasswordEncoder passwordEncoder;

	private CorsConfiguration corsConfiguration;

	public WechatAuthenticationFilter(FantWechatAccountProperties fantWechatAccountProperties,
									  WechatManager wechatManager, RedisTemplate<String, Object> redisTemplate, FantWebMvcProperties webMvcProperties,
									  UserWechatService userWechatService, UserService userService, PasswordEncoder passwordEncoder) {
		// Only requests matching the auth path reach attemptAuthentication. corsConfiguration is
		// not set here, so setCorsConfiguration must be called before the first such request.
		super(new AntPathRequestMatcher(fantWechatAccountProperties.getAuthPath()));
		this.fantWechatAccountProperties = fantWechatAccountProperties;
		this.wechatManager = wechatManager;
		this.redisTemplate = redisTemplate;
		this.userWechatService = userWechatService;
		this.userService = userService;
		this.passwordEncoder = passwordEncoder;
		this.setAuthenticationFailureHandler(new WechatAuthenticationFailureHandler());
		this.setAuthenticationSuccessHandler(new FantAuthenticationSuccessHandler());
	}

	@Override
	public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response)
			throws AuthenticationException, IOException, ServletException {
		// When WeChat login is disabled, returns null before any Redis or WeChat call.
		if (!fantWechatAccountProperties.getEnabled()) {
			return null;
		}

		// 配置跨域调试，只允许配置的来源
		String origin = corsConfiguration.checkOrigin(request.getHeader("Origin"));
		if (origin != null) {
			response.setHeader("Access-Control-Allow-Origin", origin);
			response.setHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE");
			response.setHeader("Access-Control-Max-Age", "3600");
			response.setHeader("Access-Control-Allow-Headers", "x-requested-with,Authorization");
			response.setHeader("Access-Control-Allow-Credentials", "true");
		}

		String phone = request.getParameter("phone");
		String password = request.getParameter("password");
		String code = obtainResponse(request);
		logger.debug(">>wechat>>login>>>>{}", phone);
		logger.debug("登陆请求code:" + code);
		// 如果要做微信登录必须要在微信授权后拿code
		if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(password)) {
			// 允许自动登录
			if (!StringUtils.isEmpty(code) || StringUtils.isEmpty(phone)) {
				// 前端有带code过来，直接走微信登录流程，免去登录
			} else {
				// 只有手机号时必须提供密码
				logger.error("认证失败,用户或密码错误");
				// Reached only for a phone with no password and no code. A request with a code, or
				// with no phone, continues to the code exchange below.
				throw new AuthenticationServiceException("认证失败,用户或密码错误");
			}
		} else {
			// While the lock key exists, the phone is refused even with the correct password.
			if (this.isLocked(phone)) {
				throw new AuthenticationServiceException("账号已锁定，请等" + FantAuthConstant.USER_LOGIN_LOCK_MINUTES + "分钟后再操作。");
			}

			User user = userService.findByPhone(phone);
			if (user == null) {
				logger.error("认证失败,用户或密码错误");
				throw new AuthenticationServiceException("认证失败,用户或密码错误");
			}
			if (!passwordEncoder.matches(password, user.getPassword())) {
				logger.error("认证失败,用户或密码错误");
				// Counted only for an existing user, so an unknown phone never touches the
				// counter.
				this.addPwdErrTimes(phone);
				throw new AuthenticationServiceException("认证失败,密码错误");
			}

			logger.debug("登陆请求成功:" + phone);
			// A password alone is refused. The code must map to an openId cached by an earlier
			// exchange within EFFECTIVE_TIME, or the request fails as timed out.
			if (code != null && !"".equals(code)) {
				Object objopenID = redisTemplate.opsForValue().get(CODE_OPENID_KEY + code);
				if (objopenID == null) {
					throw new AuthenticationServiceException("页面停留太久已超时，请重新登录");
				}
				String openId = (String) objopenID;
				logger.debug(">>wechat>>openId>>>>{}", openId);
				// Binds using the default account's app id, and only when the openId has no
				// binding. An openId that is already bound is left unchanged and still
				// authenticated.
				UserWechat userWechat = userWechatService.findBingingUser(openId);
				// 尚未绑定时才绑定
				if (userWechat == null) {
					if (user != null && !StringUtils.isEmpty(openId)) {
						userWechatService.binding(wechatManager.getDefaultWechatAccount().getAppId(), user.getId(),
								openId);
					}
				}
				// A successful login clears both the lock and the error count for this phone.
				setLoginUnLock(phone);
				clearPwdErrTimes(phone);
				WechatAuthenticationToken wechatAuthenticationToken = new WechatAuthenticationToken(openId, openId);
				return this.getAuthenticationManager().authenticate(wechatAuthenticationToken);
			} else {
				logger.error("请在微信登录");
				throw new AuthenticationServiceException("请在微信登录");
			}
		}

		GetAuthAccessTokenResponse getAuthAccessToken = wechatManager.getGetAuthAccessToken(code);

		if (!getAuthAccessToken.isSuccessed()) {
			logger.error("认证失败,错误码：{},错误信息:{}", getAuthAccessToken.getErrcode(), getAuthAccessToken.getErrmsg());
			throw new AuthenticationServiceException("认证失败: " + getAuthAccessToken.getErrmsg());
		}
		String  openId = getAuthAccessToken.getOpenid();
		// Caches the openId under this code, so a phone-and-password request carrying the code
		// within twenty minutes can find and bind it.
		redisTemplate.opsForValue().set(CODE_OPENID_KEY + code, openId, EFFECTIVE_TIME, TimeUnit.SECONDS);
		WechatAuthenticationToken wechatAuthenticationToken = new WechatAuthenticationToken(
				getAuthAccessToken.getOpenid(), getAuthAccessToken.getOpenid());
		return this.getAuthenticationManager().authenticate(wechatAuthenticationToken);
	}

	public void setCorsConfiguration(CorsConfiguration corsConfiguration) {
		this.corsConfiguration = corsConfiguration;
	}

	/**
	 * 从请求中取微信授权后返回的code
	 *
	 * @param request 当前请求
	 *
	 * @return 请求参数中的code
	 */
	protected String obtainResponse(HttpServletRequest request) {
		// Null when the request has no "code" parameter.
		return request.getParameter(SPRING_SECURITY_FORM_RESPONSE_KEY);
	}

	private void addPwdErrTimes(String name) {
		// A null template skips counting, locking and lock checks, so no lockout can happen.
		if (redisTemplate == null) {
			return;
		}
		String key = FantAuthConstant.REDIS_KEY_LOGIN_PWD_ERR_TIMES + name;
		// 原子计数，与锁定同时过期
		int count = redisTemplate.opsForValue().increment(key).intValue();
		redisTemplate.expire(key, FantAuthConstant.USER_LOGIN_LOCK_MINUTES, TimeUnit.MINUTES);
		// 错误次数达到上限锁定账号
		if (count >= FantAuthConstant.USER_LOGIN_LOCK_PWD_ERR_TIMES) {
			setLoginLocked(name);
		}
	}

	private void clearPwdErrTimes(String name) {
		if (redisTemplate == null) {
			return;
		}
		String key = FantAuthConstant.REDIS_KEY_LOGIN_PWD_ERR_TIMES + name;
		if (redisTemplate.hasKey(key)) {
			redisTemplate.delete(key);
		}
	}

	private boolean isLocked(String name) {
		if (redisTemplate == null) {
			return false;
		}
		// 是否锁定账号
		if (redisTemplate.hasKey(FantAuthConstant.REDIS_KEY_LOGIN_LOCK + name)) {
			return true;
		}
		return false;
	}

	private void setLoginLocked(String name) {
		if (redisTemplate == null) {
			return;
		}
		String  key       = FantAuthConstant.REDIS_KEY_LOGIN_LOCK + name;
		// 锁定账号一段时间
		redisTemplate.opsForValue().set(key, System.currentTimeMillis(), FantAuthConstant.USER_LOGIN_LOCK_MINUTES, TimeUnit.MINUTES);
	}

	private void setLoginUnLock(String name) {
		if (redisTemplate == null) {
			return;
		}
		String key = FantAuthConstant.REDIS_KEY_LOGIN_LOCK + name;
		// 解锁账号
		if (redisTemplate.hasKey(key)) {
			redisTemplate.delete(key);
		}
	}
}
