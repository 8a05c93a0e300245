/*
 * Loads the login identity for Spring Security. A user is found by phone or by id, then paired
 * with the first of that phone's staff records that is ON and allowed to log in. Both are copied
 * into a FantUserDetails that carries the phone as username plus the user, firm and staff ids.
 */
package cn.solvetor.cloud.authorization.server.security;

import cn.solvetor.core.define.FantState;
import cn.solvetor.exception.FantException;
import cn.solvetor.security.spring.security.filter.FantUserDetails;
import cn.solvetor.simple.sysman.staff.model.Staff;
import cn.solvetor.simple.sysman.staff.service.StaffService;
import cn.solvetor.simple.sysman.user.model.User;
import cn.solvetor.simple.sysman.user.service.FantUserDetailsService;
import cn.solvetor.simple.sysman.user.service.UserService;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 登录用户查询：用户按手机号（或ID）查，企业与职员取其启用且允许登录的职员
 */
public class UserDetailsService implements FantUserDetailsService {

	@Autowired
	private UserService userService;

	@Autowired
	private StaffService staffService;

	/**
	 * 查无此用户时返回null；用户未绑定企业时抛出异常
	 */
	@Override
	public FantUserDetails loadUserByUsername(String phone) {
		// Null means no user was found for the phone; the login tests see that case as 账户或密码不正确.
		User user = userService.findEnableByPhone(phone);
		if (user == null) {
			return null;
		}
		Staff staff = findLoginStaff(user);
		if (staff == null) {
			throw new FantException("用户未绑定企业");
		}
		return toUserDetails(user, staff);
	}

	/**
	 * 用户或职员不存在时返回null
	 */
	@Override
	public FantUserDetails loadUserById(String userId) {
		// A disabled user is treated like a missing one. Unlike loadUserByUsername, a user without
		// a login staff record also gives null instead of an exception.
		User user = userService.findById(userId);
		if (user == null || !user.isEnabled()) {
			return null;
		}
		Staff staff = findLoginStaff(user);
		return staff == null ? null : toUserDetails(user, staff);
	}

	/**
	 * Boolean.TRUE.equals makes a null allowLogin count as not allowed. When several records
	 * qualify, the first in the order staffService returns wins.
	 */
	private Staff findLoginStaff(User user) {
		return staffService.findByPhone(user.getPhone()).stream()
				.filter(staff -> staff.getState() == FantState.ON && Boolean.TRUE.equals(staff.getAllowLogin()))
				.findFirst().orElse(null);
	}

	private FantUserDetails toUserDetails(User user, Staff staff) {
		FantUserDetails userDetails = new FantUserDetails();
		userDetails.setUserId(user.getId());
		userDetails.setUsername(user.getPhone());
		userDetails.setPassword(user.getPassword());
		userDetails.setFirmId(staff.getFirmId());
		userDetails.setStaffId(staff.getId());
		return userDetails;
	}
}
