/*
 * Maps each country to the mobile country codes that identify it, with one to three codes per
 * constant. Each constant picks one of three private constructors by how many codes it lists, and
 * any slot it does not pass stays at the int default of zero. getValue returns only the first
 * listed code, while getAllValues always returns all three slots, with zeros where a slot is
 * unused.
 */
package com.dorvero.android.ads.util;

public enum CountryNames {
	//Mobile country code (MCC) of each country; some countries have more than one
	AFGHANISTAN(412),
	ALBANIA(276),
	ALGERIA(603),
	AMERICAN_SAMOA(544),
	ANDORRA(213),
	ANGOLA(631),
	ANGUILLA(365),
	ANTIGUA_AND_BARBUDA(344),
	ARGENTINA(722),	
	ARMENIA(283),
	ARUBA(363),
	AUSTRALIA(505),
	AUSTRIA(232),
	AZERBAIJAN(400),
	BAHAMAS(364),
	BAHRAIN(426),
	BANGLADESH(470),
	BARBADOS(342),
	BELARUS(257),
	BELGIUM(206),
	BELIZE(702),
	BENIN(616),
	BERMUDA(350),
	BHUTAN(402),
	BOLIVIA(736),
	BOSNIA_AND_HERZEGOVINA(218),
	BOTSWANA(652),
	BRAZIL(724),
	BRUNEI_DARUSSALAM(528),
	BULGARIA(284),
	BURKINA_FASO(613),
	BURUNDI(642),
	CAMBODIA(456),
	CAMEROON(624),
	CANADA(302),
	CAPE_VERDE(625),
	CAYMAN_ISLANDS(346),
	CENTRAL_AFRICAN_REPUBLIC(623),
	CHAD(622),
	CHILE(730),
	/**
	 * Two codes, so the two-argument constructor runs: getValue gives 460, and getAllValues gives
	 * {460, 455, 0}.
	 */
	CHINA(460,455),
	COLOMBIA(732),
	COMOROS(654),
	CONGO(629),
	CONGO_THE_DEMOCRATIC_REPUBLIC_OF_THE_CONGO(630),
	COOK_ISLANDS(548),
	COSTA_RICA(712),
	COTE_DIVOIRE(612),
	CROATIA(219),
	CUBA(368),	
	CYPRUS(280),	
	CZECH_REPUBLIC(230),
	DENMARK(238),
	DJIBOUTI(638),
	DOMINICA(366),
	DOMINICAN_REPUBLIC(370),
	ECUADOR(740),
	EGYPT(602),
	EL_SALVADOR(706),
	EQUATORIAL_GUINEA(627),
	ERITREA(657),
	ESTONIA(248),
	ETHIOPIA(636),
	FALKLAND_ISLANDS_MALVINAS(750),
	FAROE_ISLANDS(288),
	FIJI(542),
	FINLAND(244),
	FRANCE(208),
	FRENCH_GUIANA(742),
	FRENCH_POLYNESIA(547),
	GABON(628),
	GAMBIA(607),
	GEORGIA(282),
	GERMANY(262),
	GHANA(620),
	GIBRALTAR(266),
	GREECE(202),
	GREENLAND(290),
	GRENADA(352),
	GUADELOUPE(340),
	GUAM(535),	
	GUATEMALA(704),
	GUINEA(611),
	GUINEA_BISSAU(632),
	GUYANA(738),
	HAITI(372),
	HOLY_SEE_VATICAN_CITY_STATE(225),
	HONDURAS(708),
	HONGKONG(454),
	HUNGARY(216),
	ICELAND(274),
	/**
	 * getValue returns 404 only, so a lookup by code 405 must go through getAllValues.
	 */
	INDIA(404,405),
	INDONESIA(510),
	IRAN_ISLAMIC_REPUBLIC_OF(432),
	IRAQ(418),
	IRELAND(272),
	ISRAEL(425),
	ITALY(222),
	JAMAICA(338),
	JAPAN(440,441),
	JORDAN(416),
	KAZAKHSTAN(401),
	KENYA(639),
	KIRIBATI(545),
	KOREA_DEMOCRATIC_PEOPLES_REPUBLIC_OF(467),
	KOREA_REPUBLIC_OF(450),
	KUWAIT(419),
	KYRGYZSTAN(437),
	LAO_PEOPLES_DEMOCRATIC_REPUBLIC(457),
	LATVIA(247),
	LEBANON(415),
	LESOTHO(651),
	LIBERIA(618),
	LIBYAN_ARAB_JAMAHIRIYA(606),
	LIECHTENSTEIN(295),
	LITHUANIA(246),
	LUXEMBOURG(270),
	MACEDONIA(294),	
	MADAGASCAR(646),
	MALAWI(650),
	MALAYSIA(502),
	MALDIVES(472),
	MALI(610),
	MALTA(278),
	MARSHALL_ISLANDS(551),
	MAURITANIA(609),
	MAURITIUS(617),
	MEXICO(334),
	MOLDOVA_REPUBLIC_OF(259),
	MONACO(212),
	MONGOLIA(428),
	MONTENEGRO(297),
	MONTSERRAT(354),
	MOROCCO(604),
	MOZAMBIQUE(643),
	MYANMAR(414),
	NAMIBIA(649),
	NAURU(536),
	NEPAL(429),
	NETHERLANDS(204),
	NETHERLANDS_ANTILLES(362),
	NEW_CALEDONIA(546),
	NEW_ZEALAND(530),
	NICARAGUA(710),
	NIGER(614),
	NIGERIA(621),
	NORTHERN_MARIANA_ISLANDS(534),
	NORWAY(242),
	OMAN(422),
	PAKISTAN(410),
	PALAU(552),
	PALESTINIAN_TERRITORY_OCCUPIED(423),
	PANAMA(714),
	PAPUA_NEW_GUINEA(537),
	PARAGUAY(744),
	PERU(716),
	PHILIPPINES(515),
	POLAND(260),
	PORTUGAL(268),
	PUERTO_RICO(330),
	QATAR(427),
	REUNION(647),
	ROMANIA(226),
	RUSSIAN_FEDERATION(250),
	RWANDA(635),
	SAINT_KITTS_AND_NEVIS(356),
	SAINT_LUCIA(358),	
	SAINT_PIERRE_AND_MIQUELON(308),
	SAINT_VINCENT_AND_THE_GRENADINES(360),
	SAMOA(549),
	SAN_MARINO(292),
	SAO_TOME_AND_PRINCIPE(626),
	SAUDI_ARABIA(420),
	SENEGAL(608),
	SERBIA(220),
	SEYCHELLES(633),
	SIERRA_LEONE(619),
	SINGAPORE(525),
	SLOVAKIA(231),
	SLOVENIA(293),
	SOLOMON_ISLANDS(540),
	SOMALIA(637),
	SOUTH_AFRICA(655),
	SPAIN(214),
	SRI_LANKA(413),
	SUDAN(634),
	SURINAME(746),
	SWAZILAND(653),
	SWEDEN(240),
	SWITZERLAND(228),
	SYRIAN_ARAB_REPUBLIC(417),
	TAIWAN(466),
	TAJIKISTAN(436),
	TANZANIA_UNITED_REPUBLIC_OF(640),
	THAILAND(520),
	TIMOR_LESTE(514),
	TOGO(615),
	TONGA(539),
	TRINIDAD_AND_TOBAGO(374),	
	TUNISIA(605),
	TURKEY(286),
	TURKMENISTAN(438),
	TURKS_AND_CAICOS_ISLANDS(376),
	UGANDA(641),
	UKRAINE(255),
	/**
	 * Three codes listed out of numeric order. The first listed, 430, is the one getValue returns.
	 */
	UNITED_ARAB_EMIRATES(430,431,424),
	/**
	 * getValue returns 311, not the lower 310, because the primary slot takes the first argument
	 * whatever its size.
	 */
	UNITED_STATES(311,310,316),
	URUGUAY(748),
	UZBEKISTAN(434),
	VANUATU(541),
	VENEZUELA(734),
	VIETNAM(452),
	VIRGIN_ISLANDS_BRITISH(348),
	VIRGIN_ISLANDS_US(332),
	WALLIS_AND_FUTUNA(543),
	YEMEN(421),
	ZAMBIA(645),
	ZIMBABWE(648);
	
	/**
	 * Only the two three-code constants use this constructor, and it stores the codes in the order
	 * they are given.
	 */
	private CountryNames(int primaryvalue,int secondaryvalue,int tertiaryvalue) {
		this.primaryValue   = primaryvalue;
		this.secondaryValue = secondaryvalue;
		this.tertiaryValue  = tertiaryvalue;
	}

	/**
	 * Leaves tertiaryValue at its default of 0.
	 */
	private CountryNames(int primaryvalue,int secondaryvalue) {
		this.primaryValue   = primaryvalue;
		this.secondaryValue = secondaryvalue;
	}
	
	/**
	 * Used by most constants, and it leaves both the secondary and tertiary slots at 0.
	 */
	private CountryNames(int primaryvalue) {
		this.primaryValue   = primaryvalue;
	}

	/**
	 * These fields are assigned only in the constructors; nothing else in the enum writes them.
	 */
	private int primaryValue;
	private int secondaryValue;
	private int tertiaryValue;

	/**
	 * Will Provide the Country Mcc value for the Country selected.
	 * 
	 * @return
	 *         Country Mcc value
	 */
	public final int getValue() {
		// For multi-code countries this is only the first listed code, for example 460 for CHINA
		// and never 455.
		return primaryValue;
	}
	
	/**
	 * Builds a new three-element array on each call, so a caller may change it without affecting
	 * the enum. Unused slots hold 0, as in {440, 441, 0} for JAPAN, so a caller searching the
	 * array for a code must skip zeros. Otherwise a search for 0 would match every country with
	 * fewer than three codes.
	 */
	public final int[] getAllValues(){
		int[] arrOfValues = {this.primaryValue,this.secondaryValue,this.tertiaryValue};
		return arrOfValues;
	}
}
