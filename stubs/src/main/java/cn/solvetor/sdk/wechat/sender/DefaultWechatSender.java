package cn.solvetor.sdk.wechat.sender;

import cn.solvetor.sdk.wechat.sender.exception.WechatSenderException;
import cn.solvetor.sdk.wechat.sender.request.WechatSenderBasicRequest;
import cn.solvetor.sdk.wechat.sender.request.WechatSenderRequest;
import cn.solvetor.sdk.wechat.sender.request.basic.GetAccessTokenRequest;
import cn.solvetor.sdk.wechat.sender.request.basic.GetAuthAccessTokenRequest;
import cn.solvetor.sdk.wechat.sender.request.basic.GetJsapiTicketRequest;
import cn.solvetor.sdk.wechat.sender.request.message.TemplateMessageRequest;
import cn.solvetor.sdk.wechat.sender.response.WechatSenderResponse;
import cn.solvetor.sdk.wechat.sender.response.basic.GetAccessTokenResponse;
import cn.solvetor.sdk.wechat.sender.response.basic.GetAuthAccessTokenResponse;
import cn.solvetor.sdk.wechat.sender.response.basic.GetJsapiTicketResponse;
import cn.solvetor.sdk.wechat.sender.response.message.TemplateMessageResponse;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;

/**
 * 替身（stand-in）：微信 SDK 的发送器连同微信服务器，不联网。
 * 凭 appid 与 secret 发新的 access_token；不是它发出的 access_token 抛 40001；
 * 发 jsapi_ticket；有 touser 的模板消息得到 msgid；网页授权 code 换出由 appid 与 code 推出的 openid。
 */
public class DefaultWechatSender implements WechatSender {

	private static final String EXPIRES_IN = "7200";

	private final Set<String> issuedAccessTokens = ConcurrentHashMap.newKeySet();

	private final AtomicLong msgid = new AtomicLong(1000);

	@Override
	@SuppressWarnings("unchecked")
	public <R extends WechatSenderResponse> R send(WechatSenderParam param, WechatSenderRequest<R> req) {
		if (req instanceof WechatSenderBasicRequest && !issuedAccessTokens.contains(param.getAccessToken())) {
			throw new WechatSenderException("40001", "invalid credential, access_token is invalid or not latest");
		}
		if (req instanceof GetAccessTokenRequest) {
			return (R) accessToken((GetAccessTokenRequest) req);
		}
		if (req instanceof GetAuthAccessTokenRequest) {
			return (R) authAccessToken((GetAuthAccessTokenRequest) req);
		}
		if (req instanceof GetJsapiTicketRequest) {
			GetJsapiTicketResponse res = new GetJsapiTicketResponse();
			res.setTicket(UUID.randomUUID().toString().replace("-", ""));
			res.setExpires_in(EXPIRES_IN);
			return (R) res;
		}
		if (req instanceof TemplateMessageRequest) {
			TemplateMessageResponse res = new TemplateMessageResponse();
			if (StringUtils.isEmpty(((TemplateMessageRequest) req).getTouser())) {
				return (R) fail(res, 40003, "invalid openid");
			}
			res.setMsgid(msgid.incrementAndGet());
			return (R) res;
		}
		throw new WechatSenderException("40066", "invalid url " + req.getApiUrl());
	}

	private GetAccessTokenResponse accessToken(GetAccessTokenRequest req) {
		GetAccessTokenResponse res = new GetAccessTokenResponse();
		if (StringUtils.isEmpty(req.getAppid())) {
			return fail(res, 41002, "appid missing");
		}
		if (StringUtils.isEmpty(req.getSecret())) {
			return fail(res, 41004, "appsecret missing");
		}
		// Every token issued here stays valid for good, alongside the others, whereas WeChat
		// expires a token after expires_in seconds and a new fetch soon voids the previous one.
		String accessToken = UUID.randomUUID().toString().replace("-", "");
		issuedAccessTokens.add(accessToken);
		res.setAccess_token(accessToken);
		res.setExpires_in(EXPIRES_IN);
		return res;
	}

	private GetAuthAccessTokenResponse authAccessToken(GetAuthAccessTokenRequest req) {
		GetAuthAccessTokenResponse res = new GetAuthAccessTokenResponse();
		if (StringUtils.isEmpty(req.getCode())) {
			return fail(res, 41008, "missing code");
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest((req.getAppid() + ":" + req.getCode()).getBytes(StandardCharsets.UTF_8));
			// Any non-empty code is accepted any number of times, and each distinct code yields
			// its own openid; WeChat takes a code only once and gives one openid per user.
			res.setOpenid("o" + Base64.getUrlEncoder().withoutPadding().encodeToString(digest).substring(0, 27));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		return res;
	}

	private static <T extends WechatSenderResponse> T fail(T res, int errcode, String errmsg) {
		res.setErrcode(errcode);
		res.setErrmsg(errmsg);
		return res;
	}
}
