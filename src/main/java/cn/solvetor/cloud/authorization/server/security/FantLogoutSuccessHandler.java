/*
 * Answers a successful logout with 200 and a JSON FantResult whose data is the request's
 * redirect_uri, switched to https when useHttps is TRUE.
 */
package cn.solvetor.cloud.authorization.server.security;

import cn.solvetor.core.data.domain.FantResult;
import cn.solvetor.core.util.JsonUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;

/**
 * 登出成功：以JSON返回，数据为请求中的redirect_uri（跨域调用，由前端跳转）
 */
public class FantLogoutSuccessHandler implements LogoutSuccessHandler {

	private Boolean useHttps;

	public FantLogoutSuccessHandler(Boolean useHttps) {
		this.useHttps = useHttps;
	}

	@Override
	public void onLogoutSuccess(HttpServletRequest request, HttpServletResponse response,
			Authentication authentication) throws IOException {
		String redirectUrl = request.getParameter("redirect_uri");
		if (redirectUrl != null && Boolean.TRUE.equals(useHttps)) {
			redirectUrl = redirectUrl.replace("http://", "https://");
		}
		response.setStatus(200);
		response.setContentType("text/json;charset=UTF-8");
		response.getWriter().append(JsonUtils.toJsonString(FantResult.ok(redirectUrl))).flush();
	}
}
