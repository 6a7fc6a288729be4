/*
 * Card-fee response with a regular charge and an activity offer, each given as an amount string
 * plus a description. It also carries the card id, an activity flag and a card switch status.
 * Every value is a string with plain accessors, so readers parse the amounts and interpret the
 * flag themselves.
 */
package com.rensara.wallet.oneplus.model;

	public class ResponseCardFee {
		
		private String card_id;
		private String activity_flag;
		private String card_switch_status;
		private String charge_amount;
		private String charge_desc;
		/**
		 * This amount and description pair mirrors charge_amount and charge_desc.
		 */
		private String activity_amount;
		private String activity_desc;
		
		public String getActivity_amount() {
			return activity_amount;
		}
		public void setActivity_amount(String activity_amount) {
			this.activity_amount = activity_amount;
		}
		public String getActivity_desc() {
			return activity_desc;
		}
		public void setActivity_desc(String activity_desc) {
			this.activity_desc = activity_desc;
		}
		public String getCard_id() {
			return card_id;
		}
		public void setCard_id(String card_id) {
			this.card_id = card_id;
		}
		public String getActivity_flag() {
			return activity_flag;
		}
		public void setActivity_flag(String activity_flag) {
			this.activity_flag = activity_flag;
		}
		public String getCard_switch_status() {
			return card_switch_status;
		}
		public void setCard_switch_status(String card_switch_status) {
			this.card_switch_status = card_switch_status;
		}
		public String getCharge_amount() {
			return charge_amount;
		}
		public void setCharge_amount(String charge_amount) {
			this.charge_amount = charge_amount;
		}
		public String getCharge_desc() {
			return charge_desc;
		}
		public void setCharge_desc(String charge_desc) {
			this.charge_desc = charge_desc;
		}
}
