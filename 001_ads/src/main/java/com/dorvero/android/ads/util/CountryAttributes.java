package com.dorvero.android.ads.util;

/**
 * Tells whether the chosen countries are the only ones targeted or the ones left out.
 */
public enum CountryAttributes {
	INCLUDE,  //include the country selected
	EXCLUDE; //exclude the country selected
}
