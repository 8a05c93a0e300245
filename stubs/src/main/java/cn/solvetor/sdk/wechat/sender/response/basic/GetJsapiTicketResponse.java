package cn.solvetor.sdk.wechat.sender.response.basic;

import cn.solvetor.sdk.wechat.sender.response.WechatSenderResponse;

/**
 * 替身（stand-in）：获取 jsapi_ticket 的应答，expires_in 单位秒。
 */
public class GetJsapiTicketResponse extends WechatSenderResponse {

	private String ticket;
	private String expires_in;

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}
}
