/*
 * Binds settings under fant.security.qrcode: the lifetime in seconds of every QR Redis entry, the
 * phone-side address, and the path the QR login filter listens on.
 */
package cn.solvetor.cloud.authorization.server.security.qrcode;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 二维码登陆配置项
 */
@ConfigurationProperties(prefix = "fant.security.qrcode")
public class QrCodeLoginProperties {

    /**
     * 过期时间(单位秒)
     */
    private Integer expiration;

    /**
     * 手机端访问地址
     */
    private String qrcodePath;

    /**
     * 二维码登陆路径
     */
    private String loginPath;

    /**
     * Must be configured, because the store unboxes this value for every Redis expiry it sets and
     * a null would fail at the first call.
     */
    public Integer getExpiration() {
        return expiration;
    }

    public void setExpiration(Integer expiration) {
        this.expiration = expiration;
    }

    public String getQrcodePath() {
        return qrcodePath;
    }

    public void setQrcodePath(String qrcodePath) {
        this.qrcodePath = qrcodePath;
    }

    public String getLoginPath() {
        return loginPath;
    }

    public void setLoginPath(String loginPath) {
        this.loginPath = loginPath;
    }
}
