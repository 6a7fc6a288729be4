/*
 * Parsed result of an app-update query. It holds device and version identifiers, server status and
 * message text, and either download details or an md5, all as plain mutable fields. install_type
 * is the only numeric field; every other field is a String. toString writes out all fields on one
 * line.
 */
package com.rensara.wallet.oneplus.model;

/**
 * 应用版本升级的数据解析对象模型
 */
public class UpdateInfo {
	/**
	 * Version code is text, so comparing two codes as strings puts "10" before "9".
	 */
	private String version_code;
	private String package_name;
	private String model;
	private String cplc;
	private String rom_version;
	private String se_version;
	private String service_version;
	private String version_name;
	private String message;
	private String app_version;
	/**
	 * Status is stored exactly as received; this class does not interpret it.
	 */
	private String status;
	private String apk_name;
		
	// 情况1：
	private String download_url;
	private String release_notes;
	/**
	 * The only int field, so it reads as 0 until set.
	 */
	private int install_type;

	// 情况2：
	private String md5;

	// 以下信息会包含在message中 (服务端的提示信息)
	private String serviceFlag; // 服务标志
	private String updateFlag; // 更新标志
	private String applet;
	
	private String instance_status;
	private String androidos;
	
	private String card_num;
	/**
	 * messageOne through messagefour are four separate string fields; the last is accessed through
	 * getMessagefour and setMessagefour, with a lowercase f.
	 */
	private String messageOne;
	private String messageTwo;
	private String messageThree;
	private String messagefour;
	
	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}
	
	public String getApplet() {
		return applet;
	}
	public void setApplet(String applet) {
		this.applet = applet;
	}
	public String getInstance_status() {
		return instance_status;
	}
	public void setInstance_status(String instance_status) {
		this.instance_status = instance_status;
	}
	

	public String getAndroidos() {
		return androidos;
	}

	public void setAndroidos(String androidos) {
		this.androidos = androidos;
	}

	public String getUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag(String updateFlag) {
		this.updateFlag = updateFlag;
	}

	public String getServiceFlag() {
		return serviceFlag;
	}

	public void setServiceFlag(String serviceFlag) {
		this.serviceFlag = serviceFlag;
	}
	
	public String getMessageOne() {
		return messageOne;
	}

	public void setMessageOne(String messageOne) {
		this.messageOne = messageOne;
	}

	public String getMessageTwo() {
		return messageTwo;
	}

	public void setMessageTwo(String messageTwo) {
		this.messageTwo = messageTwo;
	}

	public String getMessageThree() {
		return messageThree;
	}

	public void setMessageThree(String messageThree) {
		this.messageThree = messageThree;
	}

	public String getMessagefour() {
		return messagefour;
	}

	public void setMessagefour(String messagefour) {
		this.messagefour = messagefour;
	}

	public String getCard_num() {
		return card_num;
	}

	public void setCard_num(String card_num) {
		this.card_num = card_num;
	}

	public String getVersion_code() {
		return version_code;
	}

	public void setVersion_code(String version_code) {
		this.version_code = version_code;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getCplc() {
		return cplc;
	}

	public void setCplc(String cplc) {
		this.cplc = cplc;
	}

	public String getRom_version() {
		return rom_version;
	}

	public void setRom_version(String rom_version) {
		this.rom_version = rom_version;
	}

	public String getSe_version() {
		return se_version;
	}

	public void setSe_version(String se_version) {
		this.se_version = se_version;
	}

	public String getService_version() {
		return service_version;
	}

	public void setService_version(String service_version) {
		this.service_version = service_version;
	}

	public String getVersion_name() {
		return version_name;
	}

	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getApk_name() {
		return apk_name;
	}

	public void setApk_name(String apk_name) {
		this.apk_name = apk_name;
	}

	public String getRelease_notes() {
		return release_notes;
	}

	public void setRelease_notes(String release_notes) {
		this.release_notes = release_notes;
	}

	public int getInstall_type() {
		return install_type;
	}

	/**
	 * The only setter that takes an int; a value that arrives as text has to be converted before
	 * it is passed here.
	 */
	public void setInstall_type(int install_type) {
		this.install_type = install_type;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	/**
	 * Lists every field by name, but not in declaration order: app_version and card_num come
	 * before status, and message comes after md5. Null fields print as the text null, and
	 * install_type prints as a number.
	 */
	@Override
	public String toString() {
		return "UpdateInfo [version_code=" + version_code + ", package_name="
				+ package_name + ", model=" + model + ", cplc=" + cplc
				+ ", rom_version=" + rom_version + ", se_version="
				+ se_version + ", service_version=" + service_version
				+ ", version_name=" + version_name + ", app_version="
				+ app_version + ", card_num=" + card_num + ", status="
				+ status + ", apk_name=" + apk_name + ", download_url="
				+ download_url + ", release_notes=" + release_notes
				+ ", install_type=" + install_type + ", md5=" + md5
				+ ", message=" + message + ", serviceFlag=" + serviceFlag
				+ ", updateFlag=" + updateFlag + ", applet=" + applet
				+ ", instance_status=" + instance_status + ", androidos="
				+ androidos + ", messageOne=" + messageOne + ", messageTwo="
				+ messageTwo + ", messageThree=" + messageThree
				+ ", messagefour=" + messagefour + "]";
	}

	
	
}
