package cn.solvetor.sdk.wechat.sender.response.message;

import cn.solvetor.sdk.wechat.sender.response.WechatSenderResponse;

/**
 * 替身（stand-in）：发送模板消息的应答。
 */
public class TemplateMessageResponse extends WechatSenderResponse {

	private Long msgid;

	public Long getMsgid() {
		return msgid;
	}

	public void setMsgid(Long msgid) {
		this.msgid = msgid;
	}
}
