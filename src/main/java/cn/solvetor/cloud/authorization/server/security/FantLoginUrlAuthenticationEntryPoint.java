/*
 * Decides where an unauthenticated request is sent to log in, choosing by the first scope
 * parameter of the request Spring Security saved in the session. Scope wechat sends the browser to
 * the WeChat OAuth2 authorize URL built from FantWechatAccountProperties, scope parent uses
 * /parentLogin.html, and anything else falls back to the configured login form URL. commence runs
 * first and redirects outright when the chosen URL is absolute. Otherwise the base class forwards,
 * or calls buildHttpsRedirectUrlForRequest, which repeats the wechat check. The same choice is
 * coded separately in three overrides, so a change to one branch must be made in each.
 */
package cn.solvetor.cloud.authorization.server.security;

import cn.solvetor.cloud.authorization.server.security.wechat.FantWechatAccountProperties;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.PortMapperImpl;
import org.springframework.security.web.PortResolverImpl;
import org.springframework.security.web.authentication.LoginUrlAuthenticationEntryPoint;
import org.springframework.security.web.savedrequest.SavedRequest;
import org.springframework.security.web.util.RedirectUrlBuilder;
import org.springframework.security.web.util.UrlUtils;

/** 请求拦截
 */
public class FantLoginUrlAuthenticationEntryPoint extends LoginUrlAuthenticationEntryPoint {
    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Context-relative path. Forwarding uses it as is, while getRedirectUrlToLoginPage prefixes
     * scheme, host, port and context path to it.
     */
    String loginParentPage = "/parentLogin.html";
    Map<String, String> stateFormMap = Maps.newHashMap();
    /**
     * Supplies the WeChat app id and the callback address that becomes the redirect_uri parameter.
     * It must be non-null whenever a saved request has scope wechat.
     */
    FantWechatAccountProperties wechatProperties;

    public FantLoginUrlAuthenticationEntryPoint(Boolean useHttps, String loginFormUrl, Map<String, String> stateFormMap, FantWechatAccountProperties wechatProperties) {
        super(loginFormUrl);
        // HTTPS is forced whatever useHttps says. useHttps only decides whether new
        // PortResolverImpl and PortMapperImpl instances are installed, which are used to map an
        // http port to its https port when an absolute URL is built.
        setForceHttps(true);
        if(useHttps != null && useHttps){
            setPortResolver(new PortResolverImpl());
            setPortMapper(new PortMapperImpl());
        }
        // With forwarding on, the base entry point calls buildHttpsRedirectUrlForRequest only for
        // plain-http requests. Whenever that returns null, it forwards to
        // determineUrlToUseForThisRequest instead of redirecting; commence redirects to that URL
        // instead when it is absolute.
        setUseForward(true);
        this.stateFormMap = stateFormMap;
        this.wechatProperties = wechatProperties;

    }

    /**
     * 转发只能到本应用内的地址，微信统一认证等绝对地址须重定向
     */
    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) throws IOException, ServletException {
        // Computed once here so that absolute targets can bypass the base class. A request
        // dispatcher cannot forward to another host, so the WeChat URL has to go out as a
        // redirect. Relative targets such as /parentLogin.html go on to the base class.
        String loginForm = determineUrlToUseForThisRequest(request, response, authException);
        if (isUseForward() && UrlUtils.isAbsoluteUrl(loginForm)) {
            response.sendRedirect(loginForm);
            return;
        }
        super.commence(request, response, authException);
    }

    @Override
    protected String buildHttpsRedirectUrlForRequest(HttpServletRequest request) throws IOException, ServletException {
        // A missing session attribute, or one that is not a SavedRequest, skips straight to the
        // fallback below.
        Object saveRequest = request.getSession().getAttribute("SPRING_SECURITY_SAVED_REQUEST");
        if(saveRequest instanceof SavedRequest){
            SavedRequest httpSaveRequest = (SavedRequest)saveRequest;
            // Null when the saved request had no scope parameter, and the check below treats that
            // like any other non-matching scope.
            String[] scopes =  httpSaveRequest.getParameterValues("scope");
            if(scopes!=null && scopes.length>0){
                // Only the first value is checked, and it must equal wechat exactly.
                // scope=wechat&scope=parent matches, while a single value "wechat parent" does not
                // and falls through.
                String scope = scopes[0];
                if(StringUtils.equals("wechat",scope)){
                    RedirectUrlBuilder urlBuilder = new RedirectUrlBuilder();
                    urlBuilder.setScheme("https");
                    urlBuilder.setServerName("open.weixin.qq.com");
                    urlBuilder.setPort(443);
                    urlBuilder.setContextPath("/connect");
                    urlBuilder.setPathInfo("/oauth2/authorize");
                    try {
                        // Produces appid=<id>&redirect_uri=<encoded
                        // path>&response_type=code&scope=snsapi_base&state=STATE#wechat_redirect,
                        // with the fragment carried inside the query string. URLEncoder turns a
                        // path such as /cb?a=1 into %2Fcb%3Fa%3D1, so it stays a single parameter
                        // value.
                        urlBuilder.setQuery(
                                new StringBuilder("appid=")
                                        .append(wechatProperties.getAppId())
                                        .append("&redirect_uri=")
                                        .append(URLEncoder.encode(wechatProperties.getWebPath(),"UTF-8"))
                                        .append("&response_type=code&scope=snsapi_base&state=STATE")
                                        .append("#wechat_redirect").toString());
                    } catch (UnsupportedEncodingException e) {
                        // Every Java platform supports UTF-8, so this branch is not expected to
                        // run. If it did, the URL would be built with no query at all.
                        logger.error("回调地址错误", e);
                    }

                    logger.debug("重定向至微信统一认证：{},forward:{}", urlBuilder.getUrl(),isUseForward());
                    return urlBuilder.getUrl();
                }
            }
        }
        // Returning null makes the base class forward to determineUrlToUseForThisRequest instead
        // of redirecting to an https copy of the request. The constructor turns forwarding on, so
        // the super call below is reached only if forwarding is later switched off.
        if (isUseForward()) {
            return null;
        }
        return super.buildHttpsRedirectUrlForRequest(request);
    }

    /**
     * 处理多类型登录
     */
    @Override
    protected String determineUrlToUseForThisRequest(HttpServletRequest request, HttpServletResponse response, AuthenticationException exception) {
        // Its result is also what commence tests for being absolute, and for relative results it
        // is what the base class forwards to.
        Object saveRequest = request.getSession().getAttribute("SPRING_SECURITY_SAVED_REQUEST");
        if(saveRequest instanceof SavedRequest){
            SavedRequest httpSaveRequest = (SavedRequest)saveRequest;
            String[] scopes =  httpSaveRequest.getParameterValues("scope");
            if(scopes!=null && scopes.length>0){
                String scope = scopes[0];
                if(StringUtils.equals("wechat",scope)){
                    RedirectUrlBuilder urlBuilder = new RedirectUrlBuilder();
                    urlBuilder.setScheme("https");
                    urlBuilder.setServerName("open.weixin.qq.com");
                    urlBuilder.setPort(443);
                    urlBuilder.setContextPath("/connect");
                    urlBuilder.setPathInfo("/oauth2/authorize");
                    try {
                        urlBuilder.setQuery(
                                new StringBuilder("appid=")
                                        .append(wechatProperties.getAppId())
                                        .append("&redirect_uri=")
                                        .append(URLEncoder.encode(wechatProperties.getWebPath(),"UTF-8"))
                                        .append("&response_type=code&scope=snsapi_base&state=STATE")
                                        .append("#wechat_redirect").toString());
                    } catch (UnsupportedEncodingException e) {
                        logger.error("回调地址错误", e);
                    }

                    logger.debug("重定向至微信统一认证：{},forward:{}", urlBuilder.getUrl(),isUseForward());
                    return urlBuilder.getUrl();
                }else if(StringUtils.equals("parent",scope)){
                    logger.debug("determineUrlToUseForThisRequest重定向至微信统一认证：{},forward:{}", loginParentPage);
                    // Relative, so commence hands it on to the base class, which forwards to it
                    // inside this application.
                    return loginParentPage;
                }
            }
        }
        // The base class returns the login form URL given to the constructor.
        String redirectUrlToLoginPage = super.determineUrlToUseForThisRequest(request, response, exception);
        logger.debug("determineUrlToUseForThisRequest重定向至登陆认证：{},forward:{}",redirectUrlToLoginPage, isUseForward());
        return redirectUrlToLoginPage;
    }

    @Override
    protected String buildRedirectUrlToLoginPage(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) {
        // The base class builds its redirect target here when forwarding is off. The parent branch
        // therefore returns an absolute URL, as the default branch does, rather than the bare
        // path.
        Object saveRequest = request.getSession().getAttribute("SPRING_SECURITY_SAVED_REQUEST");
        if(saveRequest instanceof SavedRequest){
            SavedRequest httpSaveRequest = (SavedRequest)saveRequest;
            String[] scopes =  httpSaveRequest.getParameterValues("scope");
            if(scopes!=null && scopes.length>0){
                String scope = scopes[0];
                if(StringUtils.equals("wechat",scope)){
                    RedirectUrlBuilder urlBuilder = new RedirectUrlBuilder();
                    urlBuilder.setScheme("https");
                    urlBuilder.setServerName("open.weixin.qq.com");
                    urlBuilder.setPort(443);
                    urlBuilder.setContextPath("/connect");
                    urlBuilder.setPathInfo("/oauth2/authorize");
                    try {
                        urlBuilder.setQuery(
                                new StringBuilder("appid=")
                                        .append(wechatProperties.getAppId())
                                        .append("&redirect_uri=")
                                        .append(URLEncoder.encode(wechatProperties.getWebPath(),"UTF-8"))
                                        .append("&response_type=code&scope=snsapi_base&state=STATE")
                                        .append("#wechat_redirect").toString());
                    } catch (UnsupportedEncodingException e) {
                        logger.error("回调地址错误", e);
                    }

                    logger.debug("重定向至微信统一认证：{},forward:{}", urlBuilder.getUrl(),isUseForward());
                    return urlBuilder.getUrl();
                }else if(StringUtils.equals("parent",scope)){
                    return  getRedirectUrlToLoginPage(request,response);
                }
            }
        }
        String redirectUrlToLoginPage = super.buildRedirectUrlToLoginPage(request, response, authException);
        logger.debug("buildRedirectUrlToLoginPage重定向至登陆认证：{},forward:{}",redirectUrlToLoginPage, isUseForward());
        return redirectUrlToLoginPage;
    }


    private String getHttpsRedirectUrlForRequest(HttpServletRequest request) {
        int serverPort = this.getPortResolver().getServerPort(request);
        Integer httpsPort = this.getPortMapper().lookupHttpsPort(Integer.valueOf(serverPort));
        logger.debug("getHttpsRedirectUrlForRequest>>>>>serverPort:{}",serverPort);
        logger.debug("getHttpsRedirectUrlForRequest>>>>>httpsPort:{}",httpsPort);
        if (httpsPort != null) {
            RedirectUrlBuilder urlBuilder = new RedirectUrlBuilder();
            urlBuilder.setScheme("https");
            urlBuilder.setServerName(request.getServerName());
            urlBuilder.setPort(httpsPort);
            urlBuilder.setContextPath(request.getContextPath());
            urlBuilder.setServletPath(request.getServletPath());
            urlBuilder.setPathInfo(request.getPathInfo());
            urlBuilder.setQuery(request.getQueryString());
            logger.debug("getHttpsRedirectUrlForRequest>>>>>loginForm:{}",urlBuilder.getUrl());
            return urlBuilder.getUrl();
        }else{
            RedirectUrlBuilder urlBuilder = new RedirectUrlBuilder();
            urlBuilder.setScheme("http");
            urlBuilder.setServerName(request.getServerName());
            urlBuilder.setPort(serverPort);
            urlBuilder.setContextPath(request.getContextPath());
            urlBuilder.setPathInfo(loginParentPage);
            logger.debug("getHttpsRedirectUrlForRequest>>>>>request.getServletPath():{}",request.getServletPath());
            logger.debug("getHttpsRedirectUrlForRequest>>>>>request.getQueryString():{}",request.getQueryString());
            logger.debug("getHttpsRedirectUrlForRequest>>>>>loginForm:{}",urlBuilder.getUrl());
            return urlBuilder.getUrl();
        }
    }
    private String getRedirectUrlToLoginPage(HttpServletRequest request, HttpServletResponse response) {
        String loginForm = loginParentPage;
        logger.debug("getRedirectUrlToLoginPage>>>>>loginForm:{}",loginForm);
        if (UrlUtils.isAbsoluteUrl(loginForm)) {
            return loginForm;
        } else {
            // The port comes from the port resolver rather than straight from the request.
            int serverPort = this.getPortResolver().getServerPort(request);
            String scheme = request.getScheme();
            RedirectUrlBuilder urlBuilder = new RedirectUrlBuilder();
            urlBuilder.setScheme(scheme);
            urlBuilder.setServerName(request.getServerName());
            urlBuilder.setPort(serverPort);
            urlBuilder.setContextPath(request.getContextPath());
            urlBuilder.setPathInfo(loginForm);
            if (this.isForceHttps() && "http".equals(scheme)) {
                Integer httpsPort = this.getPortMapper().lookupHttpsPort(Integer.valueOf(serverPort));
                if (httpsPort != null) {
                    urlBuilder.setScheme("https");
                    urlBuilder.setPort(httpsPort);
                } else {
                    // A port with no mapping, such as 9000 under the default mappings, keeps the
                    // plain http URL, and the only trace is this log line.
                    logger.debug(new StringBuilder("Unable to redirect to HTTPS as no port mapping found for HTTP port ").append(serverPort).toString());
                }
            }

            return urlBuilder.getUrl();
        }
    }
}
