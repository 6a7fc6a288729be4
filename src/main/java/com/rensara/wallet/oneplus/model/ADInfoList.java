package com.rensara.wallet.oneplus.model;

import java.util.List;

public class ADInfoList {
	private List<ADInfo> adList;

	public List<ADInfo> getAdList() {
		return adList;
	}
}
