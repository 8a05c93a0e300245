/*
 * Serves browser-facing endpoints that trade an authorization code or refresh token for a TokenVo,
 * and that hand out QR-code login keys. Both token endpoints act as the gateway client: each
 * builds an OAuth2 form request with the gateway credentials and posts it to this same server's
 * /oauth/token over localhost, then parses the JSON reply. QR keys come from QrCodeStore and are
 * bound to the caller's HTTP session id.
 */
package cn.solvetor.cloud.authorization.server.controller;

import cn.solvetor.cloud.authorization.server.controller.vo.QrKeyVo;
import cn.solvetor.cloud.authorization.server.controller.vo.TokenVo;
import cn.solvetor.cloud.authorization.server.security.qrcode.QrCodeLoginProperties;
import cn.solvetor.cloud.authorization.server.security.qrcode.QrCodeStore;
import cn.solvetor.cloud.authorization.server.util.HttpUtil;
import cn.solvetor.core.data.domain.FantResult;
import cn.solvetor.core.util.JsonUtils;
import cn.solvetor.simple.sysman.user.service.FantUserDetailsService;

import com.google.common.collect.Maps;
import com.google.zxing.WriterException;

import java.io.IOException;
import java.util.Base64;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/authorization")
@EnableConfigurationProperties(QrCodeLoginProperties.class)
public class AuthController {
	Logger logger = LoggerFactory.getLogger(AuthController.class);

	@Autowired
	private QrCodeLoginProperties qrCodeLoginProperties;

	/**
	 * These credentials must match a registered client, or /oauth/token rejects the request.
	 */
	@Value("${fant.security.gateway.appId}")
	String gatewayAppId;
	@Value("${fant.security.gateway.appSecret}")
	String gatewayAppSecret;

	/**
	 * Used to call this server's own token endpoint on localhost.
	 */
	@Value("${server.port}")
	String port;
	@Autowired
	FantUserDetailsService userDetailService;
	@Autowired
	QrCodeStore qrCodeStore;

	@GetMapping("/token/{code}")
	@CrossOrigin("*")
	public FantResult<TokenVo> token(@PathVariable("code") String code,
									 @RequestParam("redirectUri") String redirectUri,
									 HttpServletRequest request,
									 HttpServletResponse response) throws IOException {
		// Under OAuth2 code rules, redirect_uri must equal the one sent when the code was issued,
		// and each code can be used only once.
		Map<String, String> params = Maps.newHashMap();
		params.put("grant_type", "authorization_code");
		params.put("client_id", gatewayAppId);
		params.put("client_secret", gatewayAppSecret);
		params.put("scope", "all");
		params.put("code", code);
		params.put("state", "normal");
		params.put("redirect_uri", redirectUri);

		String url = new StringBuilder("http://localhost:").append(port).append(request.getContextPath()).append("/oauth/token").toString();
		Map<String, String> headers = Maps.newHashMap();
		// Client credentials go both in the Basic header, as Base64 of "id:secret", and in the
		// form body.
		headers.put("Authorization", new StringBuilder("Basic ").append(Base64.getEncoder().encodeToString(new StringBuilder(gatewayAppId).append(":").append(gatewayAppSecret).toString().getBytes("UTF-8"))).toString());
		try {
			logger.info("鉴权地址:{}", url);
			String result = HttpUtil.doPost(url, params, HttpUtil.connectTimeOut, HttpUtil.readTimeOut, headers);
			TokenVo tokenVo = JsonUtils.toObject(result, TokenVo.class);
			return FantResult.ok(tokenVo);
		} catch (Exception e) {
			logger.error("转换令牌异常", e);
			return FantResult.fail("登陆异常，code无效");
		}
	}

	@GetMapping("/refresh/token")
	@CrossOrigin("*")
	public FantResult<TokenVo> refreshToken(@RequestParam("refresh_token") String refreshToken,
											HttpServletRequest request,
											HttpServletResponse response) throws IOException {
		Map<String, String> params = Maps.newHashMap();
		// Scope defaults to "all" and is replaced only by a non-empty scope request parameter.
		String scope = "all";
		String scopeParameter = request.getParameter("scope");
		if (StringUtils.isNotEmpty(scopeParameter)) {
			scope = scopeParameter;
		}
		params.put("grant_type", "refresh_token");
		params.put("client_id", gatewayAppId);
		params.put("client_secret", gatewayAppSecret);
		params.put("scope", scope);
		params.put("refresh_token", refreshToken);

		// Same self-call as the code exchange, this time with the refresh_token grant.
		String url = new StringBuilder("http://localhost:").append(port).append(request.getContextPath()).append("/oauth/token").toString();
		Map<String, String> headers = Maps.newHashMap();
		headers.put("Authorization", new StringBuilder("Basic ").append(Base64.getEncoder().encodeToString(new StringBuilder(gatewayAppId).append(":").append(gatewayAppSecret).toString().getBytes("UTF-8"))).toString());
		try {
			String result = HttpUtil.doPost(url, params, HttpUtil.connectTimeOut, HttpUtil.readTimeOut, headers);
			TokenVo tokenVo = JsonUtils.toObject(result, TokenVo.class);
			return FantResult.ok(tokenVo);
		} catch (Exception e) {
			logger.error("刷新令牌异常", e);
			return FantResult.fail("登陆异常");
		}
	}


	@GetMapping("/qrcode")
	@CrossOrigin("*")
	public FantResult<QrKeyVo> getQrLoginCode(HttpServletRequest request) throws WriterException, IOException {
		// getSession() creates a session if none exists, so the key is always tied to a session
		// id; basePath goes to QrCodeStore together with that id.
		String basePath = qrCodeLoginProperties.getQrcodePath() + request.getContextPath();
		QrKeyVo qrCodeKey = qrCodeStore.getQrCodeKey(request.getSession().getId(), basePath);

		return FantResult.ok(qrCodeKey);
	}
}
