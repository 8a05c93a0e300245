package cn.solvetor.simple.sysman.user.service;

import cn.solvetor.simple.sysman.SysmanStore;
import cn.solvetor.simple.sysman.user.model.User;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 替身（stand-in）：系统管理服务的用户服务，数据在 SysmanStore 的内存里。
 */
@Service
public class UserService {

	@Autowired
	private SysmanStore store;

	public User findById(String id) {
		synchronized (store) {
			return store.users().stream().filter(u -> Objects.equals(u.getId(), id)).findFirst().orElse(null);
		}
	}

	public User findByPhone(String phone) {
		synchronized (store) {
			return store.users().stream().filter(u -> Objects.equals(u.getPhone(), phone)).findFirst().orElse(null);
		}
	}

	public User findEnableByPhone(String phone) {
		synchronized (store) {
			return store.users().stream().filter(u -> u.isEnabled() && Objects.equals(u.getPhone(), phone))
					.findFirst().orElse(null);
		}
	}

	public User create(String name, String nickName, String phone) {
		User user = new User();
		user.setId(SysmanStore.newId());
		user.setName(name);
		user.setNickName(nickName);
		user.setPhone(phone);
		synchronized (store) {
			store.users().add(user);
		}
		return user;
	}
}
