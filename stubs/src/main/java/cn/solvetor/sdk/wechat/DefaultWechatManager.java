package cn.solvetor.sdk.wechat;

import cn.solvetor.sdk.wechat.account.WechatAccountManager;
import cn.solvetor.sdk.wechat.model.WechatAccount;
import cn.solvetor.sdk.wechat.receiver.DefaultWechatReceiver;
import cn.solvetor.sdk.wechat.sender.WechatSenderParam;
import cn.solvetor.sdk.wechat.sender.request.basic.GetAuthAccessTokenRequest;
import cn.solvetor.sdk.wechat.sender.response.basic.GetAuthAccessTokenResponse;

/**
 * 替身（stand-in）：微信 SDK 的管理器：默认公众号与网页授权 code 换 openid。
 */
public class DefaultWechatManager {

	public static final String DEFAULT_WECHAT_ACCOUNT_ID = "default-wechat-account";

	private WechatAccountManager wechatAccountManager;

	private DefaultWechatReceiver wechatReceiver;

	public void setWechatAccountManager(WechatAccountManager wechatAccountManager) {
		this.wechatAccountManager = wechatAccountManager;
	}

	public void setWechatReceiver(DefaultWechatReceiver wechatReceiver) {
		this.wechatReceiver = wechatReceiver;
	}

	public WechatAccount getDefaultWechatAccount() {
		return wechatAccountManager.get(DEFAULT_WECHAT_ACCOUNT_ID);
	}

	/**
	 * 网页授权：用 code 换取 openid
	 */
	public GetAuthAccessTokenResponse getGetAuthAccessToken(String code) {
		WechatAccount account = getDefaultWechatAccount();
		GetAuthAccessTokenRequest req = new GetAuthAccessTokenRequest();
		req.setAppid(account.getAppId());
		req.setSecret(account.getAppSecret());
		req.setCode(code);
		WechatSenderParam param = new WechatSenderParam();
		param.setWechatAccount(account);
		return wechatAccountManager.getWechatSender().send(param, req);
	}
}
