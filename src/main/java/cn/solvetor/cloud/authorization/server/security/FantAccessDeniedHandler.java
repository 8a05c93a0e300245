/*
 * Answers a denied request with 403 and a JSON FantResult failure that carries the exception
 * message.
 */
package cn.solvetor.cloud.authorization.server.security;

import cn.solvetor.core.data.domain.FantResult;
import cn.solvetor.core.util.JsonUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;

/**
 * 无权访问
 */
public class FantAccessDeniedHandler implements AccessDeniedHandler {

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response,
			AccessDeniedException accessDeniedException) throws IOException {
		response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		// The body is written and flushed at once, so the response is committed when handle
		// returns.
		response.setContentType("text/json;charset=UTF-8");
		response.getWriter().append(JsonUtils.toJsonString(FantResult.fail(accessDeniedException.getMessage()))).flush();
	}
}
