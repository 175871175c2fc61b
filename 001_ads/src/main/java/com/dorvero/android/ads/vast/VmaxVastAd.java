/*
 * Holds one VAST markup string, which stays null until setVastMarkup stores it.
 */
package com.dorvero.android.ads.vast;

public class VmaxVastAd {
	
	private String vastMarkup = null;
	
	public void VmaxVastAD() {		
	}
	
	public String getVastMarkup()
	{
		return vastMarkup;
	}
	
	public void setVastMarkup(String markup) {
		vastMarkup = markup;
	}

}
