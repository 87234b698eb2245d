package com.renretro.app.pro;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The logged-in user's profile, built by MainActivity from the stored settings.
 */
public class User {
	private int id;
	private float height;
	private float weight;
	private String birthDate = "";
	private String gender;

	public void setID(int id) {
		this.id = id;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	/**
	 * The server's "birthdate", yyyy-MM-dd.
	 */
	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * Whole years from the birth date to today; 0 when the date is empty or unreadable.
	 */
	public int getAge() {
		Calendar birth = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		try {
			birth.setTime(format.parse(birthDate));
		} catch (ParseException e) {
			return 0;
		}
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		int months = today.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
		if (months < 0 || (months == 0 && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}
}
