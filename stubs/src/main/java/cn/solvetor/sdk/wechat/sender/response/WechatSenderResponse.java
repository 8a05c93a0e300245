package cn.solvetor.sdk.wechat.sender.response;

/**
 * 替身（stand-in）：微信 SDK 的应答：errcode 为空或 0 时成功。
 */
public class WechatSenderResponse {

	private Integer errcode;
	private String errmsg;

	public boolean isSuccessed() {
		return errcode == null || errcode == 0;
	}

	public Integer getErrcode() {
		return errcode;
	}

	public void setErrcode(Integer errcode) {
		this.errcode = errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}
}
