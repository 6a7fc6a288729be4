package com.rensara.wallet.oneplus.model;

/**
 * A card the secure element lists.
 */
public class ALLCard {
	private String instance_id;
	private String install_status;
	private String activation_status;

	public String getInstance_id() {
		return instance_id;
	}

	public String getInstall_status() {
		return install_status;
	}

	public String getActivation_status() {
		return activation_status;
	}
}
