/*
 * Answers a failed WeChat login with a JSON FantResult failure that carries the exception message,
 * and logs that message at debug level.
 */
package cn.solvetor.cloud.authorization.server.security.wechat;

import cn.solvetor.core.data.domain.FantResult;
import cn.solvetor.core.util.JsonUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;

/**
 * 微信登录失败回调
 */
public class WechatAuthenticationFailureHandler implements AuthenticationFailureHandler {

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response,
			AuthenticationException exception) throws IOException {
		logger.debug("微信认证失败: {}", exception.getMessage());
		// No status is set, so the reply keeps the servlet default of 200 unless something earlier
		// changed it. Callers must read the success flag, not the status.
		response.setContentType("text/json;charset=UTF-8");
		response.getWriter().append(JsonUtils.toJsonString(FantResult.fail(exception.getMessage()))).flush();
	}
}
