package cn.solvetor.sdk.icbc.gdapp;

import cn.solvetor.core.util.JsonUtils;
import cn.solvetor.exception.FantException;
import cn.solvetor.sdk.icbc.gdapp.bo.employee.BindEmployeeBo;
import cn.solvetor.sdk.icbc.gdapp.bo.employee.EmployeeResponseBo;
import cn.solvetor.sdk.icbc.gdapp.bo.employee.QueryBindResponseBo;
import cn.solvetor.sdk.icbc.gdapp.bo.employee.QueryEmployeeRequestBo;
import cn.solvetor.sdk.icbc.gdapp.bo.employee.QueryEmployeeResponseBo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;

/**
 * 替身（stand-in）：工行企慧宝员工通讯录客户端及其服务端，不联网，
 * 从 sysman-seed.json 的 icbc 部分作答：UserID 的绑定关系、工号对应的员工。
 */
@Component
public class IcbcGdappManager {

	public static class Directory {
		public Map<String, List<BindEmployeeBo>> bindings = new HashMap<>();
		public List<EmployeeResponseBo> employees = new ArrayList<>();
	}

	public static class Seed {
		public Directory icbc = new Directory();
	}

	private final Directory directory;

	public IcbcGdappManager() {
		try (InputStream in = new ClassPathResource("sysman-seed.json").getInputStream()) {
			directory = JsonUtils.toObject(StreamUtils.copyToString(in, StandardCharsets.UTF_8), Seed.class).icbc;
		} catch (IOException e) {
			throw new FantException("读取企慧宝通讯录失败:" + e.getMessage());
		}
	}

	public QueryBindResponseBo queryBind(String userId) {
		QueryBindResponseBo response = new QueryBindResponseBo();
		List<BindEmployeeBo> bindList = directory.bindings.get(userId);
		if (bindList == null) {
			response.setRetCode("1001");
			response.setRetMsg("用户未绑定员工:" + userId);
			return response;
		}
		response.setRetCode("0");
		response.setBindList(new ArrayList<>(bindList));
		return response;
	}

	public QueryEmployeeResponseBo queryEmployee(QueryEmployeeRequestBo request) {
		List<EmployeeResponseBo> found = directory.employees.stream()
				.filter(e -> Objects.equals(e.getEmpID(), request.getEmpID()))
				.limit(request.getPageSize())
				.collect(Collectors.toList());
		QueryEmployeeResponseBo response = new QueryEmployeeResponseBo();
		response.setRetCode("0");
		response.setEmpList(found);
		return response;
	}
}
