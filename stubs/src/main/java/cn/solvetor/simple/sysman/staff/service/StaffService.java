package cn.solvetor.simple.sysman.staff.service;

import cn.solvetor.simple.sysman.SysmanStore;
import cn.solvetor.simple.sysman.staff.model.Staff;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 替身（stand-in）：系统管理服务的职员服务，数据在 SysmanStore 的内存里。
 */
@Service
public class StaffService {

	@Autowired
	private SysmanStore store;

	public List<Staff> findByPhone(String phone) {
		synchronized (store) {
			return store.staffs().stream().filter(s -> Objects.equals(s.getPhone(), phone)).collect(Collectors.toList());
		}
	}

	public Staff findByFirmAndPhone(String phone, String firmId) {
		return findByPhone(phone).stream().filter(s -> Objects.equals(s.getFirmId(), firmId)).findFirst().orElse(null);
	}

	public Staff save(Staff staff) {
		synchronized (store) {
			if (staff.getId() == null) {
				staff.setId(SysmanStore.newId());
			}
			store.staffs().removeIf(s -> Objects.equals(s.getId(), staff.getId()));
			store.staffs().add(staff);
		}
		return staff;
	}
}
