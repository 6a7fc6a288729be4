/*
 * Request body for creating an order. It gathers instance, card type, quantity, amount, payment
 * channel, city, app and device details, all as strings. Nothing here checks or converts them, so
 * empty or null values stay as set.
 */
package com.rensara.wallet.oneplus.model;

public class RequestOrderNum {
	
	private String instance_id;//实例id
	private String card_type;//卡的类别
	private String card_no;//购买的张数
	/**
	 * Amount is held as text; no parsing, unit conversion or range check happens in this class.
	 */
	private String txn_amt;//凑齐的钱数
	private String payment_channel;//支付通道id
	private String sp_id;//空运营商
	/**
	 * Device identifiers such as imei, vendor, model and cplc sit beside the order data in the
	 * same request object.
	 */
	private String imei;
	private String city_bus_code;//城市站点编码
	private String activity_flag;//表明是充值还是购买
	private String pay_type;
	private String package_name;
	private String mobile_vendor;
	private String mobile_model;
	private String cplc;
	public String getMobile_model() {
		return mobile_model;
	}
	public void setMobile_model(String mobile_model) {
		this.mobile_model = mobile_model;
	}
	public String getActivity_flag() {
		return activity_flag;
	}
	public void setActivity_flag(String activity_flag) {
		this.activity_flag = activity_flag;
	}
	public String getPay_type() {
		return pay_type;
	}
	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}
	public String getCity_bus_code() {
		return city_bus_code;
	}
	public void setCity_bus_code(String city_bus_code) {
		this.city_bus_code = city_bus_code;
	}
	public String getPayment_channel() {
		return payment_channel;
	}
	public void setPayment_channel(String payment_channel) {
		this.payment_channel = payment_channel;
	}
	public String getInstance_id() {
		return instance_id;
	}
	public void setInstance_id(String instance_id) {
		this.instance_id = instance_id;
	}
	public String getSp_id() {
		return sp_id;
	}
	public void setSp_id(String sp_id) {
		this.sp_id = sp_id;
	}
	public String getPackage_name() {
		return package_name;
	}
	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}
	public String getTxn_amt() {
		return txn_amt;
	}
	public void setTxn_amt(String txn_amt) {
		this.txn_amt = txn_amt;
	}
	public String getMobile_vendor() {
		return mobile_vendor;
	}
	public void setMobile_vendor(String mobile_vendor) {
		this.mobile_vendor = mobile_vendor;
	}
	/**
	 * Reads the same mobile_model field as getMobile_model, so tools that map getters to
	 * properties see an extra read-only mobile_modal property with the same value.
	 */
	public String getMobile_modal() {
		return mobile_model;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getCplc() {
		return cplc;
	}
	public void setCplc(String cplc) {
		this.cplc = cplc;  
	}
	public String getCard_no() {
		return card_no;
	}
	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}
	public String getCard_type() {
		return card_type;
	}
	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}
}
