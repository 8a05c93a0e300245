package cn.solvetor.sdk.wechat.sender.response.basic;

import cn.solvetor.sdk.wechat.sender.response.WechatSenderResponse;

/**
 * 替身（stand-in）：获取 access_token 的应答，expires_in 单位秒。
 */
public class GetAccessTokenResponse extends WechatSenderResponse {

	private String access_token;
	private String expires_in;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}
}
