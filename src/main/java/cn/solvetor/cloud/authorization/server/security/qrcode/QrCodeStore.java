/*
 * Keeps the QR login handshake in Redis under three key families, all with the configured expiry:
 * session id to issued key and image, key to owning session id, and key to the user details a
 * phone confirmed. getQrCodeKey issues or reuses a key for a browser session, and qrCodeAuth
 * records the phone's confirmation while the key is live. isLogin and isQrCodeSession gate the
 * login filter, and getLoginUserByQrKey reads the confirmation and deletes it together with the
 * key-to-session entry, so each key logs in once.
 */
package cn.solvetor.cloud.authorization.server.security.qrcode;

import cn.solvetor.cloud.authorization.server.controller.vo.QrKeyVo;
import cn.solvetor.common.util.FantAssert;
import cn.solvetor.core.util.JsonUtils;
import cn.solvetor.security.spring.security.filter.FantUserDetails;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 二维码存储配置
 */
@Component
@EnableConfigurationProperties(QrCodeLoginProperties.class)
public class QrCodeStore {

    private Logger logger = LoggerFactory.getLogger(getClass());

    //二维码登陆信息储存
    private static final String QRCODE_LOGIN_KEY = "fant:security:qrcode:login:"; //fant:security:qrcode:login:：params
    //session用户储存二维码信息
    private static final String SESSION_QRCODE_LOGIN_KEY = "fant:security:session:qrcode:login:";//fant:security:session:qrcode:login：sessionId：QrKeyVo
    //二维码校验合法性
    private static final String QRCODE_SESSION_LOGIN_KEY = "fant:security:qrcode:session:login:";//fant:security:qrcode:session:login:：qrKey：sessionId

    @Autowired
    private QrCodeLoginProperties qrCodeLoginProperties;//二维码配置项

    @Autowired
    private RedisTemplate<String, Object> redisTemplate;

    /**
     * 获取二维码标识
     *
     * @param sessionId
     * @return
     */
    public QrKeyVo getQrCodeKey(String sessionId, String basePath) throws WriterException, IOException {

        String sessionQrCodeKey = SESSION_QRCODE_LOGIN_KEY + sessionId;

        // An existing entry is reused, and both the session entry and its key-to-session entry get
        // a fresh full lifetime, so a page that keeps asking keeps its code alive.
        if (redisTemplate.hasKey(sessionQrCodeKey)) {//恢复redis的相关参数
            redisTemplate.expire(sessionQrCodeKey, qrCodeLoginProperties.getExpiration(), TimeUnit.SECONDS);
            // The stored QrKeyVo is read back from Redis as a Map, so its "key" and "qrCode"
            // entries are copied into a new QrKeyVo.
            Map map = (Map) redisTemplate.opsForValue().get(sessionQrCodeKey);
            QrKeyVo qrKey = new QrKeyVo((String) map.get("key"), (String) map.get("qrCode"));
            String qrCodeSessionKey = QRCODE_SESSION_LOGIN_KEY + qrKey.getKey();
            redisTemplate.expire(qrCodeSessionKey, qrCodeLoginProperties.getExpiration(), TimeUnit.SECONDS);
            return qrKey;
        }
        String randomStrs = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // Draws 32 characters from the 62 letters and digits with SecureRandom, giving about 190
        // bits of randomness per key.
        String randomKey = RandomStringUtils.random(32, 0, randomStrs.length(), false, false, randomStrs.toCharArray(), new SecureRandom());
        // The QR content is a link the phone opens: for a basePath of /app it is /app/qrcode/auth/
        // followed by the 32-character key.
        String qrCodeValue = new StringBuffer(basePath)
                .append("/qrcode/auth/")
                .append(randomKey).toString();

        String qRCodeImage = createQRCodeImage(qrCodeValue, 250, 250);
        QrKeyVo qrKey = new QrKeyVo(randomKey, qRCodeImage);

        // Both entries are written with the same lifetime, so the session's code and the key's
        // owner expire together.
        redisTemplate.opsForValue().set(sessionQrCodeKey, qrKey, qrCodeLoginProperties.getExpiration(), TimeUnit.SECONDS);

        String qrCodeSessionKey = QRCODE_SESSION_LOGIN_KEY + qrKey.getKey();
        redisTemplate.opsForValue().set(qrCodeSessionKey, sessionId, qrCodeLoginProperties.getExpiration(), TimeUnit.SECONDS);
        return qrKey;
    }

    /**
     * 生成二维码
     *
     * @param text
     * @param width
     * @param height
     * @return
     * @throws WriterException
     * @throws IOException
     */
    private String createQRCodeImage(String text, int width, int height) throws WriterException, IOException {

        QRCodeWriter qrCodeWriter = new QRCodeWriter();

        BitMatrix bitMatrix = qrCodeWriter.encode(text, BarcodeFormat.QR_CODE, width, height);

        // 将二维码转换成BASE64显示,比传成文件到服务器再访问省事
        ByteArrayOutputStream pngOutputStream = new ByteArrayOutputStream();
        // Writes the matrix as PNG into memory and Base64-encodes it into a data URI that a page
        // can put straight into an img src.
        MatrixToImageWriter.writeToStream(bitMatrix, "PNG", pngOutputStream);
        String encodeToString = Base64.getEncoder().encodeToString(pngOutputStream.toByteArray());

        return new StringBuilder("data:image/png;base64,").append(encodeToString).toString();
    }

    /**
     * 扫码授权
     *
     * @param qrKey
     * @param fantUserDetails
     */
    public void qrCodeAuth(String qrKey, FantUserDetails fantUserDetails) {
        String qrCodeSessionKey = QRCODE_SESSION_LOGIN_KEY + qrKey;
        // The key-to-session entry exists only while the code is unexpired and unredeemed, so a
        // scan of an old or already used code fails here.
        FantAssert.isTrue(redisTemplate.hasKey(qrCodeSessionKey), "二维码已过期");
        String userDetailKey = QRCODE_LOGIN_KEY + qrKey;
        // The confirmation gets a fresh full lifetime from now, regardless of how long the code
        // has already been shown.
        redisTemplate.opsForValue().set(userDetailKey, fantUserDetails, qrCodeLoginProperties.getExpiration(), TimeUnit.SECONDS);
        logger.debug("设置授权：{}",userDetailKey);
    }

    /**
     *  是否已授权登陆(正常流程,二维码redis数据由手机端访问，pc端自动登陆，redis数据拿到后删除数据)
     * @param qrKey
     * @return
     */
    public boolean isLogin(String qrKey) {
        String userDetailKey = QRCODE_LOGIN_KEY + qrKey;
        logger.debug("是否已授权：{}",userDetailKey);
        return redisTemplate.hasKey(userDetailKey);
    }

    /**
     * PC端访问地址是否合法(合法情况：规定sessionId)
     *
     * @param qrKey
     * @param sessionId
     * @return
     */
    public boolean isQrCodeSession(String qrKey, String sessionId) {
        String qrCodeSessionKey = QRCODE_SESSION_LOGIN_KEY + qrKey;
        Object object = redisTemplate.opsForValue().get(qrCodeSessionKey);
        // StringUtils.equals is null-safe, so an expired key, whose value reads as null, fails the
        // check for any non-null session id.
        return StringUtils.equals((String) object, sessionId);
    }

    /**
     * 获取授权用户
     *
     * @param qrKey
     * @return
     */
    public FantUserDetails getLoginUserByQrKey(String qrKey) {
        String userDetailKey = QRCODE_LOGIN_KEY + qrKey;
        // The stored FantUserDetails is read back as a Map, so its fields are copied by name.
        Map<String,Object> userDetailMap = (Map<String,Object>)redisTemplate.opsForValue().get(userDetailKey);
        if(userDetailMap == null){//授权已过期或已被使用
            return null;
        }
        FantUserDetails fantUserDetails = new FantUserDetails();
        // userId and username are converted whenever their keys are present, while firmId and
        // staffId are also skipped when their values are null.
        if(userDetailMap.containsKey("userId")){
            fantUserDetails.setUserId(userDetailMap.get("userId").toString());
        }
        if(userDetailMap.containsKey("firmId") && userDetailMap.get("firmId") != null){
            fantUserDetails.setFirmId(userDetailMap.get("firmId").toString());
        }
        if(userDetailMap.containsKey("staffId") && userDetailMap.get("staffId") != null){
            fantUserDetails.setStaffId(userDetailMap.get("staffId").toString());
        }
        if(userDetailMap.containsKey("username")){
            fantUserDetails.setUsername(userDetailMap.get("username").toString());
        }

        logger.debug("获取用户信息:{}",JsonUtils.toJsonString(fantUserDetails));

        // Deleting both entries makes the key single-use: a second redemption finds no details,
        // and a later scan fails the expiry check in qrCodeAuth. The session's entry for this key
        // is left to expire on its own.
        redisTemplate.delete(userDetailKey);//删除键
        String qrCodeSessionKey = QRCODE_SESSION_LOGIN_KEY + qrKey;
        redisTemplate.delete(qrCodeSessionKey);//删除键
        return fantUserDetails;
    }
}
