package cn.solvetor.sdk.wechat.sender.request.basic;

import cn.solvetor.sdk.wechat.sender.request.WechatSenderRequest;
import cn.solvetor.sdk.wechat.sender.response.basic.GetAuthAccessTokenResponse;

/**
 * 替身（stand-in）：网页授权 code 换 openid 的请求。
 */
public class GetAuthAccessTokenRequest extends WechatSenderRequest<GetAuthAccessTokenResponse> {

	private String appid;
	private String secret;
	private String code;

	@Override
	public String getApiUrl() {
		return "/sns/oauth2/access_token";
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
