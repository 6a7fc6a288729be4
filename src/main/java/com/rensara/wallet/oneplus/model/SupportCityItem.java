/*
 * City entry in a supported-card list that sorts by its English name and can be passed between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor handle the
 * same eleven fields in the same order, and kid is the only int among them. Android uses CREATOR
 * to rebuild instances from a Parcel.
 */
package com.rensara.wallet.oneplus.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SupportCityItem extends SortLetters implements Parcelable{
	public String city_code;//城市代码
	public String city_name;//城市名字
	public String card_id;//卡id
	public String city_name_en;
	public String city_bus_code;//城市站点编码
	private String remark;
	private String card_count;//计数
	private String card_image;//卡图片
	private String is_support;
	private String use_state;
	/**
	 * kid is read and set through getKId and setKId, and travels in the parcel between card_image
	 * and is_support.
	 */
	private int kid;
	public String getIs_support() {
		return is_support;
	}

	public void setIs_support(String is_support) {
		this.is_support = is_support;
	}
	
	

	public String getUse_state() {
		return use_state;
	}

	public void setUse_state(String use_state) {
		this.use_state = use_state;
	}

	public int getKId() {
		return kid;
	}

	public void setKId(int id) {
		this.kid = id;
	}

	public String getCity_name_en() {
		return city_name_en;
	}

	public void setCity_name_en(String city_name_en) {
		this.city_name_en = city_name_en;
	}

	/**
	 * The SortLetters sort key is the English city name, so an item with a null city_name_en
	 * yields a null key.
	 */
	@Override
	public String getSortName() {
		return this.city_name_en;
	}
	
	
	/**
	 * Android finds this only as a public static field named CREATOR; newArray just allocates,
	 * leaving every slot null.
	 */
	public static final Parcelable.Creator<SupportCityItem> CREATOR = new Creator<SupportCityItem>() {
		
		@Override
		public SupportCityItem createFromParcel(Parcel source) {
			return new SupportCityItem(source);
		}

		@Override
		public SupportCityItem[] newArray(int size) {
			return new SupportCityItem[size];
		}
	};

	/**
	 * Returns 0 because no file descriptors are written to the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(city_code);
		dest.writeString(city_name);
		dest.writeString(card_id);
		dest.writeString(city_name_en);
		dest.writeString(city_bus_code);
		dest.writeString(remark);
		dest.writeString(card_count);
		dest.writeString(card_image);
		// This int sits between two strings, and the constructor reads it back with readInt at the
		// same position.
		dest.writeInt(kid);
		dest.writeString(is_support);
		dest.writeString(use_state);
	}
	
	/**
	 * Reads in the same order writeToParcel writes. One misplaced read shifts every later field.
	 */
	private SupportCityItem(Parcel in) {
		city_code = in.readString();
		city_name = in.readString();
		card_id = in.readString();
		city_name_en = in.readString();
		city_bus_code = in.readString();
		remark = in.readString();
		card_count = in.readString();
		card_image = in.readString();
		kid = in.readInt();
		is_support = in.readString();
		use_state = in.readString();
	}
}
