/*
 * Maps an external user key to a local User. It queries the remote bindings, takes the first with
 * friend flag "0" and fetches that employee to get a mobile number. It then finds or creates a
 * User by that phone and makes sure a Staff record exists for the phone in the given firm. Remote
 * errors, a missing binding or employee, and a blank mobile throw, so callers get a user or an
 * exception.
 */
package cn.solvetor.cloud.authorization.server.security.icbc;

import cn.solvetor.common.util.FantAssert;
import cn.solvetor.core.define.FantState;
import cn.solvetor.exception.FantException;
import cn.solvetor.sdk.icbc.gdapp.IcbcGdappManager;
import cn.solvetor.sdk.icbc.gdapp.bo.employee.BindEmployeeBo;
import cn.solvetor.sdk.icbc.gdapp.bo.employee.EmployeeResponseBo;
import cn.solvetor.sdk.icbc.gdapp.bo.employee.QueryBindResponseBo;
import cn.solvetor.sdk.icbc.gdapp.bo.employee.QueryEmployeeRequestBo;
import cn.solvetor.sdk.icbc.gdapp.bo.employee.QueryEmployeeResponseBo;
import cn.solvetor.simple.sysman.staff.model.Staff;
import cn.solvetor.simple.sysman.staff.service.StaffService;
import cn.solvetor.simple.sysman.user.model.User;
import cn.solvetor.simple.sysman.user.service.UserService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.stereotype.Component;

@Component
public class IcbcQhbUserHandler {

	private final Logger logger = LoggerFactory.getLogger(getClass());


	@Autowired
	private IcbcGdappManager icbcGdappManager;


	@Autowired
	private UserService userService;

	@Autowired
	private StaffService staffService;



	/**
	 * Asks for page 1 with size 1, so at most the first matching employee is fetched; a null or
	 * non-"0" response and an empty list both throw AuthenticationServiceException.
	 */
	private EmployeeResponseBo findEmpMobile(String empId) {

		// 根据工号查询用户信息
		QueryEmployeeRequestBo queryEmployeeRequestBo = new QueryEmployeeRequestBo();
		queryEmployeeRequestBo.setPageNo(1);
		queryEmployeeRequestBo.setPageSize(1);
		queryEmployeeRequestBo.setEmpID(empId);


		QueryEmployeeResponseBo response = icbcGdappManager.queryEmployee(queryEmployeeRequestBo);
		if(response == null || !"0".equalsIgnoreCase(response.getRetCode())){
			logger.error("认证失败,密码错误");
			throw new AuthenticationServiceException("认证失败,请求失败");
		}

		List<EmployeeResponseBo> empList = response.getEmpList();
		if(empList == null || empList.isEmpty()){
			logger.error("认证失败,密码错误");
			throw new AuthenticationServiceException("认证失败,用户不存在");
		}

		return empList.get(0);
	}


	/**
	 * userId is the external key from the filter, not a local id.
	 */
	public User getUser(String userId, String firmId){


		QueryBindResponseBo queryBindResponseBo = icbcGdappManager.queryBind(userId);
		// A null response fails the assertion, and a non-"0" code throws FantException carrying
		// the remote message.
		FantAssert.notNull(queryBindResponseBo,"认证失败，找不到绑定人员信息");
		if(!"0".equalsIgnoreCase(queryBindResponseBo.getRetCode())){
			throw new FantException("获取绑定人员信息错误，原因:" + queryBindResponseBo.getRetMsg());
		}

		List<BindEmployeeBo> bindList = queryBindResponseBo.getBindList();
		// Friend flag "0" marks the user's own binding; if several match, the first in remote
		// order wins.
		List<BindEmployeeBo> self = bindList.stream().filter(t -> "0".equalsIgnoreCase(t.getFriendFlag())).collect(Collectors.toList());
		if(self.isEmpty()){
			throw new FantException("认证失败,找不到绑定关系.");
		}
		BindEmployeeBo bindEmployeeBo = self.get(0);
		String empId = bindEmployeeBo.getEmpId();
		// 根据工号查询用户信息
		EmployeeResponseBo emp = findEmpMobile(empId);

		String mobile = emp.getMobiNum();
		// The phone is the only key used to find the local user and staff, so a blank one stops
		// here.
		if(StringUtils.isBlank(mobile)){
			logger.error("认证失败,用户手机号不存在");
			throw new AuthenticationServiceException("认证失败,用户手机号不存在");
		}

		// 查询用户是否存在，不存在则创建
		User user = userService.findEnableByPhone(mobile);
		if(user == null){
			user = userService.create(emp.getEmpName(), emp.getEmpName(), mobile);
		}

		// 查询职员是否存在，不存在则创建
		Staff staff = staffService.findByFirmAndPhone(mobile, firmId);
		if(staff == null){
			// The new staff record copies name and phone from the user, which may be an existing
			// user whose name differs from the employee name.
			Staff staff_ = new Staff();
			staff_.setFirmId(firmId);
			staff_.setName(user.getName());
			staff_.setPhone(user.getPhone());
			staff_.setState(FantState.ON);
			staff_.setAllowLogin(true);
			staff_.setCreatedAt(LocalDateTime.now());
			staff_.setDepartmentHead(false);
			staff_.setFirmAdmin(false);
			staffService.save(staff_);
		}
		// The staff record is not returned; only the user's id is used later.
		return user;
	}


}
