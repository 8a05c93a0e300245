package cn.solvetor.sdk.wechat.account;

import cn.solvetor.sdk.wechat.model.WechatAccount;
import cn.solvetor.sdk.wechat.sender.WechatSender;

/**
 * 替身（stand-in）：微信 SDK 的账户管理接口：账户、access_token 与 jsapi_ticket。
 */
public interface WechatAccountManager {

	WechatSender getWechatSender();

	WechatAccount get(String id);

	void set(WechatAccount account);

	String getAccessToken(String id);

	String refreshAccessToken(String id);

	String getJsapiTicket(String id);
}
