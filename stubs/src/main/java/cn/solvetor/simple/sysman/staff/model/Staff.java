package cn.solvetor.simple.sysman.staff.model;

import cn.solvetor.core.define.FantState;

import java.time.LocalDateTime;

/**
 * 替身（stand-in）：系统管理服务的企业职员，按手机号对应用户。
 */
public class Staff {

	private String id;
	private String firmId;
	private String name;
	private String phone;
	private FantState state;
	private Boolean allowLogin;
	private LocalDateTime createdAt;
	private Boolean departmentHead;
	private Boolean firmAdmin;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFirmId() {
		return firmId;
	}

	public void setFirmId(String firmId) {
		this.firmId = firmId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public FantState getState() {
		return state;
	}

	public void setState(FantState state) {
		this.state = state;
	}

	public Boolean getAllowLogin() {
		return allowLogin;
	}

	public void setAllowLogin(Boolean allowLogin) {
		this.allowLogin = allowLogin;
	}

	public LocalDateTime getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(LocalDateTime createdAt) {
		this.createdAt = createdAt;
	}

	public Boolean getDepartmentHead() {
		return departmentHead;
	}

	public void setDepartmentHead(Boolean departmentHead) {
		this.departmentHead = departmentHead;
	}

	public Boolean getFirmAdmin() {
		return firmAdmin;
	}

	public void setFirmAdmin(Boolean firmAdmin) {
		this.firmAdmin = firmAdmin;
	}
}
