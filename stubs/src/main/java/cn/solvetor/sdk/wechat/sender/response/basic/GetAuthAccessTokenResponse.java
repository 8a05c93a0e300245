package cn.solvetor.sdk.wechat.sender.response.basic;

import cn.solvetor.sdk.wechat.sender.response.WechatSenderResponse;

/**
 * 替身（stand-in）：网页授权 code 换 openid 的应答。
 */
public class GetAuthAccessTokenResponse extends WechatSenderResponse {

	private String openid;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}
}
