/*
 * Adds user claims to an issued OAuth2 access token by replacing its additional information with a
 * map built from the authenticated principal. A FantUserDetails principal contributes name,
 * firmId, staffId and userId, plus app when that is not blank. A WechatLoginUser contributes name,
 * firmId, staffId, userId and openId. Any other principal leaves the map empty, which still
 * overwrites whatever the token carried.
 */
package cn.solvetor.cloud.authorization.server.security;

import cn.solvetor.core.security.domain.WechatLoginUser;
import cn.solvetor.security.spring.security.filter.FantUserDetails;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.token.TokenEnhancer;

/**
 * @Description: 扩展Token中的附加内容<br>
 */
public class JwtTokenEnhancer implements TokenEnhancer {


    @Override
    public OAuth2AccessToken enhance(OAuth2AccessToken accessToken, OAuth2Authentication authentication) {
        // LinkedHashMap keeps the claims in insertion order when the map is serialized.
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        Object userDetails = authentication.getPrincipal();

        if(userDetails instanceof FantUserDetails){
            FantUserDetails jwtUser = (FantUserDetails)userDetails;
            info.put("name", jwtUser.getUsername());
            info.put("firmId", jwtUser.getFirmId());
            info.put("staffId", jwtUser.getStaffId());
            info.put("userId", jwtUser.getUserId());
            if(StringUtils.isNotBlank(jwtUser.getApp())){
                info.put("app", jwtUser.getApp());
            }

        }else if(userDetails instanceof WechatLoginUser) {
            WechatLoginUser wechatLoginUser = (WechatLoginUser)userDetails;
            info.put("name", wechatLoginUser.getUserName());
            info.put("firmId", wechatLoginUser.getFirmId());
            info.put("staffId", wechatLoginUser.getStaffId());
            info.put("userId", wechatLoginUser.getUserId());
            info.put("openId", wechatLoginUser.getOpenId());

        }
        ((DefaultOAuth2AccessToken)accessToken).setAdditionalInformation(info);
        // The cast above requires a DefaultOAuth2AccessToken. The same instance is returned,
        // changed in place.
        return accessToken;
    }
}
