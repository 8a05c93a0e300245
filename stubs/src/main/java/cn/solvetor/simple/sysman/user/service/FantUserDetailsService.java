package cn.solvetor.simple.sysman.user.service;

import cn.solvetor.security.spring.security.filter.FantUserDetails;

import org.springframework.security.core.userdetails.UserDetailsService;

/**
 * 替身（stand-in）：系统管理服务的登录用户查询接口，本项目的 security.UserDetailsService 实现它。
 */
public interface FantUserDetailsService extends UserDetailsService {

	FantUserDetails loadUserById(String userId);
}
