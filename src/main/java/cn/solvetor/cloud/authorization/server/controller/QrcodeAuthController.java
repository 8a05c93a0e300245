/*
 * Lets a user already signed in through WeChat authorize a QR-code login key. The current
 * authentication must be a WechatAuthenticationToken whose details hold the user, and that user is
 * passed with the key to QrCodeStore.
 */
package cn.solvetor.cloud.authorization.server.controller;

import cn.solvetor.cloud.authorization.server.security.qrcode.QrCodeStore;
import cn.solvetor.cloud.authorization.server.security.wechat.WechatAuthenticationToken;
import cn.solvetor.common.util.FantAssert;
import cn.solvetor.core.data.domain.FantResult;
import cn.solvetor.security.spring.security.filter.FantUserDetails;

import com.google.zxing.WriterException;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 微信二维码扫码授权
 */
@RestController
@RequestMapping("/qrcode/auth")
public class QrcodeAuthController {

	@Autowired
	QrCodeStore qrCodeStore;

	/**
	 * 二维码授权
	 */
	@GetMapping("/{key}")
    @CrossOrigin(value = "*", methods = {RequestMethod.OPTIONS, RequestMethod.GET})
	public FantResult<?> qrCodeAuth(@PathVariable("key") String key, HttpServletResponse response) throws WriterException, IOException {
		// SAMEORIGIN lets this response be framed only by pages of the same origin.
		response.addHeader("X-Frame-Options", "SAMEORIGIN");

		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		// The cast on the next line depends on this check, which turns away any other
		// authentication type.
		FantAssert.isTrue(authentication instanceof WechatAuthenticationToken, "只能通过微信端登陆进行授权");
		WechatAuthenticationToken authenticationToken = (WechatAuthenticationToken) authentication;
		// The token's details, not its principal, carry the FantUserDetails.
		FantUserDetails fantUserDetails = (FantUserDetails) authenticationToken.getDetails();

		// Hands the key from the path and the signed-in user to QrCodeStore.
		qrCodeStore.qrCodeAuth(key, fantUserDetails);

		return FantResult.ok();
	}
}
