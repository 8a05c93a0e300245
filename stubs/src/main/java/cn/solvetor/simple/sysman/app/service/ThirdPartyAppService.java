package cn.solvetor.simple.sysman.app.service;

import cn.solvetor.simple.sysman.SysmanStore;
import cn.solvetor.simple.sysman.app.model.ThirdPartyApp;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 替身（stand-in）：系统管理服务的第三方应用服务。
 */
@Service
public class ThirdPartyAppService {

	@Autowired
	private SysmanStore store;

	public List<ThirdPartyApp> findAllExtApp() {
		synchronized (store) {
			return new ArrayList<>(store.thirdPartyApps());
		}
	}
}
