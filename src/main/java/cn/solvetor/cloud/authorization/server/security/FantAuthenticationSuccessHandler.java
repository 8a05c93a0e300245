/*
 * Answers a successful login with a JSON FantResult.ok body that holds the URL the client should
 * go to next, instead of redirecting. It takes that URL from the request Spring Security saved in
 * the session before login. If there is none, it uses the base class's default target URL. It can
 * also rewrite the URL to https.
 */
package cn.solvetor.cloud.authorization.server.security;

import cn.solvetor.core.data.domain.FantResult;
import cn.solvetor.core.util.JsonUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;
import org.springframework.security.web.savedrequest.SavedRequest;

/** 认证成功
 */
public class FantAuthenticationSuccessHandler extends SimpleUrlAuthenticationSuccessHandler {
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Static, so every instance reads the value last passed to the one-argument constructor. The
     * no-argument constructor leaves it alone, and it stays false until the one-argument
     * constructor has run.
     */
    private static Boolean useHttps = false;

    public FantAuthenticationSuccessHandler() {

    }
    public FantAuthenticationSuccessHandler(Boolean useHttps) {
        FantAuthenticationSuccessHandler.useHttps = useHttps;
    }


    @Override
    public void onAuthenticationSuccess(HttpServletRequest request,
                                        HttpServletResponse response, Authentication authentication)
            throws IOException, ServletException {
        // The key is the one HttpSessionRequestCache uses by default. getSession() creates a
        // session if none exists.
        Object saveRequest = request.getSession().getAttribute("SPRING_SECURITY_SAVED_REQUEST");
        // With no saved request the answer carries the default target URL instead.
        if(saveRequest instanceof SavedRequest){
            String redirectUrl = ((SavedRequest)saveRequest).getRedirectUrl();
            if(useHttps){
                redirectUrl = redirectUrl.replace("http://","https://");
            }
            logger.debug("认证成功: {},回调地址：{}", authentication,redirectUrl);
            // Status 200 with the URL in the body, so the client must read it and navigate itself.
            response.setStatus(200);
            response.getWriter().append(JsonUtils.toJsonString(FantResult.ok(redirectUrl))).flush();
        }else{
            response.setStatus(200);
            response.getWriter().append(JsonUtils.toJsonString(FantResult.ok(determineTargetUrl(request, response)))).flush();
        }
    }
}
