package cn.solvetor.sdk.wechat.sender;

import cn.solvetor.sdk.wechat.model.WechatAccount;

/**
 * 替身（stand-in）：微信 SDK 发送请求时带的账户与 access_token。
 */
public class WechatSenderParam {

	private WechatAccount wechatAccount;
	private String accessToken;

	public WechatAccount getWechatAccount() {
		return wechatAccount;
	}

	public void setWechatAccount(WechatAccount wechatAccount) {
		this.wechatAccount = wechatAccount;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
