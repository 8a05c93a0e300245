package cn.solvetor.sdk.icbc.gdapp.bo.employee;

/**
 * 替身（stand-in）：企慧宝用户绑定的员工；friendFlag 为 "0" 的是本人。
 */
public class BindEmployeeBo {

	private String empId;
	private String friendFlag;

	public String getEmpId() {
		return empId;
	}

	public void setEmpId(String empId) {
		this.empId = empId;
	}

	public String getFriendFlag() {
		return friendFlag;
	}

	public void setFriendFlag(String friendFlag) {
		this.friendFlag = friendFlag;
	}
}
