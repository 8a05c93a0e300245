package cn.solvetor.simple.sysman.resource.service;

import cn.solvetor.simple.sysman.SysmanStore;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 替身（stand-in）：系统管理服务的操作权限服务：第三方应用被授予的操作编码。
 */
@Service
public class OperationService {

	@Autowired
	private SysmanStore store;

	public Set<String> findAppAuth(String appId) {
		synchronized (store) {
			return new LinkedHashSet<>(store.appOperations().getOrDefault(appId, Collections.emptySet()));
		}
	}
}
