/*
 * Holds process-wide settings and lookup tables for ad mediation as static members of nested
 * interfaces. The three fields at the top are plain mutable statics that any code can reassign,
 * while every field declared inside an interface is implicitly public, static and final.
 * MediationPartners pairs partner SDK class names with adapter class names and partner ids, and
 * sets a constant flag by calling its own static initialize method when the interface is
 * initialized. AdPartner and NativeAdType hold only string labels, and a few of those labels
 * repeat the same text under different names.
 */
package com.dorvero.android.ads.util;

/**
 * All members are static and reached through the class name, with the nested interfaces grouping
 * related constants by topic.
 */
public class Constants {

	/**
	 * Shared by the whole process. It starts false and changes only when some other code assigns
	 * it, because nothing in this class writes it.
	 */
	public static boolean isInmobiSDKInitialised = false;
	/**
	 * Not final, so despite the constant-style name any code can replace this string at run time.
	 */
	public static String LIBRARY_VERSION = "A-AN-3.5.12";
	/**
	 * Starts null, so any reader must handle the null case until some code assigns a value.
	 */
	public static String fBPackage = null;

	/**
	 * Each row of partnerTable has exactly four strings in a fixed column order, so readers must
	 * index by position. The last column can hold several ids separated by a comma, as in
	 * "54212,60704", so it needs splitting before any numeric use. Several SDK class names appear
	 * in more than one row: com.google.android.gms.ads.AdRequest appears three times, and
	 * FlurryAds, MMRequest and the Facebook and InMobi classes each appear more than once. A
	 * search by SDK class alone can therefore match several adapters. Because the classes are
	 * stored as strings, the table creates no compile-time dependency on any of the listed SDKs.
	 */
	public interface MediationPartners {
		/**
		 * Mediated Ad Partners: partner SDK class, VMAX adapter class, legacy adapter class and partner ids.
		 */
		String[][] partnerTable = { 
		           { "com.facebook.ads.InterstitialAd", 
					 "com.dorvero.android.ads.mediation.partners.FaceBookInterstitial",
					 "com.vserv.android.ads.mediation.partners.FaceBookInterstitial", "52096" },
				   
				   { "com.facebook.ads.AdView", 
					 "com.dorvero.android.ads.mediation.partners.FaceBookBanner",
					 "com.vserv.android.ads.mediation.partners.FaceBookBanner", "52096" },
				   
				    { "com.google.android.gms.ads.AdRequest", 
					 "com.dorvero.android.ads.mediation.partners.GooglePlayServicesInterstitial",
					 "com.vserv.android.ads.mediation.partners.GooglePlayServicesInterstitial", "45" },
				   
				    { "com.google.android.gms.ads.AdRequest", 
					 "com.dorvero.android.ads.mediation.partners.GooglePlayServicesBanner",
					 "com.vserv.android.ads.mediation.partners.GooglePlayServicesBanner", "45" },
				   
				    { "com.tapjoy.TapjoyConnect", 
					 "com.dorvero.android.ads.mediation.partners.TapjoyOfferwall",
					 "com.vserv.android.ads.mediation.partners.TapjoyOfferwall", "57201" },
				   
				    { "com.vungle.publisher.VunglePub", 
					 "com.dorvero.android.ads.mediation.partners.VungleInterstitial",
					 "com.vserv.android.ads.mediation.partners.VungleInterstitial", "54212,60704" },
				   
				    { "com.jirbo.adcolony.AdColony", 
					 "com.dorvero.android.ads.mediation.partners.AdColonyInterstitial",
					 "com.vserv.android.ads.mediation.partners.AdColonyInterstitial", "54213,60947" },
				   
				    { "com.chartboost.sdk.Chartboost", 
					 "com.dorvero.android.ads.mediation.partners.ChartboostInterstitial",
					 "com.vserv.android.ads.mediation.partners.ChartboostInterstitial", "54214,60703" },
				   
				    { "com.flurry.android.FlurryAds", 
					 "com.dorvero.android.ads.mediation.partners.FlurryInterstitial",
					 "com.vserv.android.ads.mediation.partners.FlurryInterstitial", "55126" },
				   
				    { "com.flurry.android.FlurryAds", 
					 "com.dorvero.android.ads.mediation.partners.FlurryBanner",
					 "com.vserv.android.ads.mediation.partners.FlurryBanner", "55126" },
				   
				   { "com.millennialmedia.android.MMRequest", 
					 "com.dorvero.android.ads.mediation.partners.MillennialMediaInterstitial",
					 "com.vserv.android.ads.mediation.partners.MillennialMediaInterstitial", "55127" },
				   
				   { "com.millennialmedia.android.MMRequest", 
					 "com.dorvero.android.ads.mediation.partners.MillennialMediaBanner",
					 "com.vserv.android.ads.mediation.partners.MillennialMediaBanner", "55127" },
				   
				   
				   {  "com.bee7.gamewall.GameWall",
				 	"com.dorvero.android.ads.mediation.partners.Bee7Offerwall",
				 	"com.vserv.android.ads.mediation.partners.Bee7Offerwall", "57200" },
				   
				   { 	"com.facebook.ads.NativeAd",
						"com.dorvero.android.ads.mediation.partners.FaceBookNative",
						"com.vserv.android.ads.mediation.partners.FaceBookNative", "59941" },
				   
				   { 	"com.inmobi.ads.InMobiNative",
						"com.dorvero.android.ads.mediation.partners.InmobiNative",
						"com.vserv.android.ads.mediation.partners.InmobiNative", "59943" },
				   
				   { 	"com.inmobi.ads.InMobiInterstitial",
						"com.dorvero.android.ads.mediation.partners.InmobiInterstitial",
						"com.vserv.android.ads.mediation.partners.InmobiInterstitial", "95" },
				   
				   { 	"com.inmobi.ads.InMobiBanner",
						"com.dorvero.android.ads.mediation.partners.InmobiBanner",
						"com.vserv.android.ads.mediation.partners.InmobiBanner", "95" },
				   
				   { 	"com.supersonic.mediationsdk.sdk.RewardedVideoListener",
						"com.dorvero.android.ads.mediation.partners.SupersonicRewardedVideo",
						"com.vserv.android.ads.mediation.partners.SupersonicRewardedVideo", "60952" },
				   
				   { 	"com.unity3d.ads.android.UnityAds",
						"com.dorvero.android.ads.mediation.partners.UnityAdsRewardedVideo",
						"com.vserv.android.ads.mediation.partners.UnityAdsRewardedVideo", "61119" },
				   
				   { 	"seventynine.sdk.SeventynineAdSDK",
						"com.dorvero.android.ads.mediation.partners.SeventynineVideo",
						"com.vserv.android.ads.mediation.partners.SeventynineVideo", "62634" },
				   
				   { 	"com.applovin.sdk.AppLovinSdk",
						"com.dorvero.android.ads.mediation.partners.AppLovinRewardedVideo",
						"com.vserv.android.ads.mediation.partners.AppLovinRewardedVideo", "60948" },
				   
				   { 	"com.google.ads.interactivemedia.v3.api.ImaSdkFactory",
						"com.dorvero.android.ads.mediation.partners.GoogleIMA",
						"com.vserv.android.ads.mediation.partners.GoogleIMA", "63481" },
				   
				   { 	"com.google.android.gms.ads.AdRequest",
						"com.dorvero.android.ads.mediation.partners.GooglePlayServicesNative",
						"com.vserv.android.ads.mediation.partners.GooglePlayServicesNative", "63932" },
				   
				   { 	"com.app.pokktsdk.PokktConfig",
						"com.dorvero.android.ads.mediation.partners.PokktRewardVideo",
						"com.vserv.android.ads.mediation.partners.PokktRewardVideo", "60705" }
		};
		
		/**
		 * As an interface field this is implicitly static and final. Its initializer runs once,
		 * when the interface itself is initialized, for example on the first read of partnerTable,
		 * and the field is then fixed at whatever initialize returned.
		 */
		boolean initialized = initialize();

		/**
		 * Static interface methods need Java 8 or later and can only be called through
		 * MediationPartners itself, never through an implementing class.
		 */
		static boolean initialize() {
			// Local table that is built but never read
			String[][] localPartnerTable = {
				   { "com.facebook.ads.InterstitialAd",
					 "com.dorvero.android.ads.mediation.partners.FaceBookInterstitial",
					 "com.vserv.android.ads.mediation.partners.FaceBookInterstitial", "52096" },

				   { "com.facebook.ads.AdView",
					 "com.dorvero.android.ads.mediation.partners.FaceBookBanner",
					 "com.vserv.android.ads.mediation.partners.FaceBookBanner", "52096" },

				   { "com.google.android.gms.ads.AdRequest",
					 "com.dorvero.android.ads.mediation.partners.GooglePlayServicesInterstitial",
					 "com.vserv.android.ads.mediation.partners.GooglePlayServicesInterstitial", "45" },

				   { "com.google.android.gms.ads.AdRequest",
					 "com.dorvero.android.ads.mediation.partners.GooglePlayServicesBanner",
					 "com.vserv.android.ads.mediation.partners.GooglePlayServicesBanner", "45" },

				   { "com.tapjoy.TapjoyConnect",
					 "com.dorvero.android.ads.mediation.partners.TapjoyOfferwall",
					 "com.vserv.android.ads.mediation.partners.TapjoyOfferwall", "57201" },

				   { "com.vungle.publisher.VunglePub",
					 "com.dorvero.android.ads.mediation.partners.VungleInterstitial",
					 "com.vserv.android.ads.mediation.partners.VungleInterstitial", "54212,60704" },

				   { "com.jirbo.adcolony.AdColony",
					 "com.dorvero.android.ads.mediation.partners.AdColonyInterstitial",
					 "com.vserv.android.ads.mediation.partners.AdColonyInterstitial", "54213,60947" },

				   { "com.chartboost.sdk.Chartboost",
					 "com.dorvero.android.ads.mediation.partners.ChartboostInterstitial",
					 "com.vserv.android.ads.mediation.partners.ChartboostInterstitial", "54214,60703" },

				   { "com.flurry.android.FlurryAds",
					 "com.dorvero.android.ads.mediation.partners.FlurryInterstitial",
					 "com.vserv.android.ads.mediation.partners.FlurryInterstitial", "55126" },

				   { "com.flurry.android.FlurryAds",
					 "com.dorvero.android.ads.mediation.partners.FlurryBanner",
					 "com.vserv.android.ads.mediation.partners.FlurryBanner", "55126" },

				   { "com.millennialmedia.android.MMRequest",
					 "com.dorvero.android.ads.mediation.partners.MillennialMediaInterstitial",
					 "com.vserv.android.ads.mediation.partners.MillennialMediaInterstitial", "55127" },

				   { "com.millennialmedia.android.MMRequest",
					 "com.dorvero.android.ads.mediation.partners.MillennialMediaBanner",
					 "com.vserv.android.ads.mediation.partners.MillennialMediaBanner", "55127" },

				   { "com.bee7.gamewall.GameWall",
					 "com.dorvero.android.ads.mediation.partners.Bee7Offerwall",
					 "com.vserv.android.ads.mediation.partners.Bee7Offerwall", "57200" },

				   { "com.facebook.ads.NativeAd",
					 "com.dorvero.android.ads.mediation.partners.FaceBookNative",
					 "com.vserv.android.ads.mediation.partners.FaceBookNative", "59941" },

				   { "com.inmobi.ads.InMobiNative",
					 "com.dorvero.android.ads.mediation.partners.InmobiNative",
					 "com.vserv.android.ads.mediation.partners.InmobiNative", "59943" },

				   { "com.inmobi.ads.InMobiInterstitial",
					 "com.dorvero.android.ads.mediation.partners.InmobiInterstitial",
					 "com.vserv.android.ads.mediation.partners.InmobiInterstitial", "15612" },

				   { "com.inmobi.ads.InMobiBanner",
					 "com.dorvero.android.ads.mediation.partners.InmobiBanner",
					 "com.vserv.android.ads.mediation.partners.InmobiBanner", "15612" },

				   { "com.supersonic.mediationsdk.sdk.RewardedVideoListener",
					 "com.dorvero.android.ads.mediation.partners.SupersonicRewardedVideo",
					 "com.vserv.android.ads.mediation.partners.SupersonicRewardedVideo", "60711" },

				   { "com.unity3d.ads.android.UnityAds",
					 "com.dorvero.android.ads.mediation.partners.UnityAdsRewardedVideo",
					 "com.vserv.android.ads.mediation.partners.UnityAdsRewardedVideo", "60965" },

				   { "seventynine.sdk.SeventynineAdSDK",
					 "com.dorvero.android.ads.mediation.partners.SeventynineVideo",
					 "com.vserv.android.ads.mediation.partners.SeventynineVideo", "61157" },

				   { "com.applovin.sdk.AppLovinSdk",
					 "com.dorvero.android.ads.mediation.partners.AppLovinRewardedVideo",
					 "com.vserv.android.ads.mediation.partners.AppLovinRewardedVideo", "60948" },

				   { "com.google.ads.interactivemedia.v3.api.ImaSdkFactory",
					 "com.dorvero.android.ads.mediation.partners.GoogleIMA",
					 "com.vserv.android.ads.mediation.partners.GoogleIMA", "61241" },

				   { "com.google.android.gms.ads.AdRequest",
					 "com.dorvero.android.ads.mediation.partners.GooglePlayServicesNative",
					 "com.vserv.android.ads.mediation.partners.GooglePlayServicesNative", "61300" },

				   { "com.app.pokktsdk.PokktConfig",
					 "com.dorvero.android.ads.mediation.partners.PokktRewardVideo",
					 "com.vserv.android.ads.mediation.partners.PokktRewardVideo", "60705" }
			};
			// No path returns false and the result does not depend on the table built above, so
			// initialized is always true.
			return true;
		}
	}
	
	/**
	 * The first three labels are all lower-case words, while the InMobi carousel and Vmax labels
	 * are capitalised and the carousel label contains a space. Any comparison against these labels
	 * must therefore use the exact text.
	 */
	public interface AdPartner {
		String VMAX_FACEBOOK = "facebook";
		String VMAX_ADMOB = "admob";
		String VMAX_INMOBI = "inmobi";
		/**
		 * Same text as NativeAdType.VMAX_INMOBI_CAROUSEL, so equals treats the two constants as
		 * interchangeable.
		 */
		String VMAX_INMOBI_CAROUSEL = "Inmobi Carousel";
		/**
		 * Same text as NativeAdType.VMAX_ADTYPE, so a value of "Vmax" cannot tell a partner label
		 * from an ad type label.
		 */
		String VMAX_NATIVE_AD = "Vmax";
	}
	
	/**
	 * Format labels from several partners share one namespace, with the partner shown only by the
	 * constant name and not always by the value.
	 */
	public interface NativeAdType {
		/**
		 * The three AdMob-style values are upper-case with underscores and carry no partner prefix
		 * in the text itself.
		 */
		String VMAX_ADMOB_APP_INSTALL_AD="APP_INSTALL_AD";
		String VMAX_ADMOB_CONTENT_AD="CONTENT_AD";
		String VMAX_ADMOB_EXPRESS_AD="EXPRESS_AD";
		/**
		 * The only Facebook format here, and its value is a plain capitalised word rather than
		 * upper-case like the AdMob entries.
		 */
		String VMAX_FACEBOOK_MEDIA="Media";
		String VMAX_INMOBI_CAROUSEL="Inmobi Carousel";
		/**
		 * The InMobi variants all begin with "Inmobi " followed by a space, so a prefix check on
		 * that text matches carousel, in-feed and content stream alike.
		 */
		String VMAX_INMOBI_INFEED="Inmobi Infeed";
		String VMAX_INMOBI_CONTENTSTREAM="Inmobi Content_stream";
		String VMAX_ADTYPE="Vmax";
	}
}
