package cn.solvetor.sdk.wechat.sender.request.basic;

import cn.solvetor.sdk.wechat.sender.request.WechatSenderRequest;
import cn.solvetor.sdk.wechat.sender.response.basic.GetAccessTokenResponse;

/**
 * 替身（stand-in）：获取 access_token 的请求（凭 appid 与 secret，不带 access_token）。
 */
public class GetAccessTokenRequest extends WechatSenderRequest<GetAccessTokenResponse> {

	private String appid;
	private String secret;

	@Override
	public String getApiUrl() {
		return "/cgi-bin/token";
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
}
