// Stand-in for Google Mobile Ads' AdRequest (the API GooglePlayServicesNative calls): the targeting of one request.
package com.google.android.gms.ads;

import android.location.Location;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdRequest {
	public static final int GENDER_UNKNOWN = 0;
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;

	Date birthday;
	int gender = GENDER_UNKNOWN;
	Location location;
	final List<String> testDevices = new ArrayList<String>();
	final List<String> keywords = new ArrayList<String>();

	public static class Builder {
		private final AdRequest request = new AdRequest();

		public Builder setBirthday(Date birthday) { request.birthday = birthday; return this; }
		public Builder setGender(int gender) { request.gender = gender; return this; }
		public Builder setLocation(Location location) { request.location = location; return this; }
		public Builder addTestDevice(String device) { request.testDevices.add(device); return this; }
		public Builder addKeyword(String keyword) { request.keywords.add(keyword); return this; }
		/**
		 * Every call returns the same object, so later setters alter requests already built,
		 * unlike the real builder.
		 */
		public AdRequest build() { return request; }
	}
}
