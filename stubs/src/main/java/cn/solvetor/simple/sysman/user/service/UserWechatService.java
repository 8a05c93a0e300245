package cn.solvetor.simple.sysman.user.service;

import cn.solvetor.simple.sysman.SysmanStore;
import cn.solvetor.simple.sysman.user.model.UserWechat;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 替身（stand-in）：系统管理服务的微信绑定服务。普通类，由 WebSecurityConfigurer 创建成 bean。
 */
public class UserWechatService {

	@Autowired
	private SysmanStore store;

	public UserWechat findBingingUser(String openId) {
		synchronized (store) {
			return store.userWechats().stream().filter(w -> Objects.equals(w.getOpenId(), openId)).findFirst().orElse(null);
		}
	}

	public UserWechat binding(String appId, String userId, String openId) {
		UserWechat userWechat = new UserWechat();
		userWechat.setId(SysmanStore.newId());
		userWechat.setAppId(appId);
		userWechat.setUserId(userId);
		userWechat.setOpenId(openId);
		synchronized (store) {
			store.userWechats().add(userWechat);
		}
		return userWechat;
	}

	public void delete(String id) {
		synchronized (store) {
			store.userWechats().removeIf(w -> Objects.equals(w.getId(), id));
		}
	}
}
