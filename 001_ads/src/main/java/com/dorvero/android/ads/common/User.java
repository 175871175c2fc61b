/*
 * Plain holder for a user's age, city, email and gender as public strings.
 */
package com.dorvero.android.ads.common;

public class User {
    public String age;
    public String city;
    public String email;
    public String gender;

	public User() {}
}
