package cn.garrilix.motu.material.utils;

public enum ProductType {
	RECOMMAND("recommand"),PICKS("picks"),ALL("all"),STICKER("sticker"), ACCESSORY("accessory"), TEXT("text"), HOT("hot"),
	PURCHASED_DECORATION("purchased_decoration"), JIGSAW_BG("jigsaw_bg"),	JIGSAW_F("jigsaw_frame"),JIGSAW_POSTER("jigsaw_poster"),
	JIGSAW_FREE("collage_free"),	JIGSAW_SIMPLE("collage_simple"), JIGSAW_SIMPLE_3_4("collage_simple34"),
	JIGSAW_SIMPLE_1_1("collage_simple11"), JIGSAW_STICKER("jigsaw_sticker"),JIGSAW_JOINT("collage_joint"),JIGSAW_CLASSIC("collage_classic"),
	NB_MV("nb_mv"), NB_KTV("nb_ktv"), NB_NEWS("nb_news"), FRAME_N("frame_n"), FRAME_HV("frame_hv"),BUBBLE("bubble"),
	MOSAIC("mosaic"),SCRAWL("scrawl"),EFFECT_PORTRAIT("effect_portrait"),EFFECT_CLASSIC("effect_classic"),EFFECT_SCENE("effect_scene"), EFFECT_ART("effect_art"),
	KOREA_STK("korea_stk"), KOREA_ACCE("korea_acce"), KOREA_STICKER("korea_sticker"), KOREA_TEXT("korea_text"),
	RECENT("recent");
	private final String mPath;
	private int mFlag;
	ProductType(String path){
		mPath = path;
		// The flag is computed once per constant during enum initialisation, so getIdByName runs
		// as soon as the enum class loads.
		mFlag = ProductUtils.getIdByName(mPath);
	}
	public String getPath(){
		return mPath;
	}
	
	public int getFlag(){
		return mFlag;
	}
	
	public boolean isDecoration (){
		// Includes the four KOREA_* constants through isKorea, beyond the four plain decoration
		// types.
		return equals(STICKER)||equals(ACCESSORY)||equals(TEXT)||equals(HOT) || isKorea();
	}
	public boolean isKorea (){
		return  equals(KOREA_ACCE) || equals(KOREA_STICKER) || equals(KOREA_TEXT) || equals(KOREA_STK);
	}
	
	public boolean isFrame (){
		return  equals(FRAME_N)||equals(FRAME_HV);
	}
	public boolean isJigsaw(){
		return equals(JIGSAW_BG)||equals(JIGSAW_F)||equals(JIGSAW_FREE)||
				equals(JIGSAW_SIMPLE)||equals(JIGSAW_JOINT)||equals(JIGSAW_CLASSIC)||
				equals(JIGSAW_SIMPLE_1_1)||equals(JIGSAW_SIMPLE_3_4);
	}
	public boolean isSimpleJigsaw(){
		return equals(JIGSAW_SIMPLE)||equals(JIGSAW_SIMPLE_1_1)||equals(JIGSAW_SIMPLE_3_4);
	}
	
	public boolean isNotDecoration(){
		return !isDecoration();
	}
	
	/**
	 * Of the NB types, only NB_KTV and NB_NEWS return true here. NB_MV does not.
	 */
	public boolean hasCustomEditor (){
		return equals(BUBBLE)||equals(SCRAWL)||equals(NB_KTV)||equals(NB_NEWS)||
				equals(MOSAIC)||isImageFilter()||equals(JIGSAW_JOINT)||equals(JIGSAW_SIMPLE)||
				equals(JIGSAW_SIMPLE_1_1)||equals(JIGSAW_SIMPLE_3_4);
	}

	public boolean isImageFilter (){
		return equals(EFFECT_PORTRAIT)||equals(EFFECT_ART)||equals(EFFECT_CLASSIC)||equals(EFFECT_SCENE);
	}
	public boolean isNiubility(){
		return equals(NB_KTV)||equals(NB_MV)||equals(NB_NEWS);
	}
}
