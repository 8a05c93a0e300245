package cn.solvetor.simple.sysman;

import cn.solvetor.core.util.JsonUtils;
import cn.solvetor.exception.FantException;
import cn.solvetor.simple.sysman.app.model.ThirdPartyApp;
import cn.solvetor.simple.sysman.staff.model.Staff;
import cn.solvetor.simple.sysman.user.model.User;
import cn.solvetor.simple.sysman.user.model.UserWechat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;

/**
 * 替身（stand-in）：系统管理服务的数据，启动时从 sysman-seed.json 读入内存；
 * 新建、保存、绑定都存入这里，查询也从这里查。
 */
@Component
public class SysmanStore {

	public static final String SEED_FILE = "sysman-seed.json";

	public static class Seed {
		public List<User> users = new ArrayList<>();
		public List<Staff> staffs = new ArrayList<>();
		public List<UserWechat> userWechats = new ArrayList<>();
		public List<ThirdPartyApp> thirdPartyApps = new ArrayList<>();
		public Map<String, Set<String>> appOperations = new HashMap<>();
	}

	private final Seed seed;

	public SysmanStore() {
		try (InputStream in = new ClassPathResource(SEED_FILE).getInputStream()) {
			seed = JsonUtils.toObject(StreamUtils.copyToString(in, StandardCharsets.UTF_8), Seed.class);
		} catch (IOException e) {
			throw new FantException("读取种子数据失败:" + e.getMessage());
		}
	}

	public List<User> users() {
		return seed.users;
	}

	public List<Staff> staffs() {
		return seed.staffs;
	}

	public List<UserWechat> userWechats() {
		return seed.userWechats;
	}

	public List<ThirdPartyApp> thirdPartyApps() {
		return seed.thirdPartyApps;
	}

	public Map<String, Set<String>> appOperations() {
		return seed.appOperations;
	}

	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
