/*
 * Immutable pair returned for QR-code login: the login key and the QR image as a data URI, set
 * only through the constructor.
 */
package cn.solvetor.cloud.authorization.server.controller.vo;

/**
 * 二维码登录标识及二维码图片（data URI）
 */
public class QrKeyVo {

	private String key;

	private String qrCode;

	public QrKeyVo(String key, String qrCode) {
		this.key = key;
		this.qrCode = qrCode;
	}

	public String getKey() {
		return key;
	}

	public String getQrCode() {
		return qrCode;
	}
}
