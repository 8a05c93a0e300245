package cn.solvetor.sdk.wechat.sender.request.basic;

import cn.solvetor.sdk.wechat.sender.request.WechatSenderBasicRequest;
import cn.solvetor.sdk.wechat.sender.response.basic.GetJsapiTicketResponse;

/**
 * 替身（stand-in）：获取 JS-SDK jsapi_ticket 的请求。
 */
public class GetJsapiTicketRequest extends WechatSenderBasicRequest<GetJsapiTicketResponse> {

	@Override
	public String getApiUrl() {
		return "/cgi-bin/ticket/getticket";
	}
}
