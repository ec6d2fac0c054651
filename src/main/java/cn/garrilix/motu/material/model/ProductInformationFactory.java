/*
 * Builds the right ProductInformation subclass for a product type, from one of three sources.
 * createFromJson takes a server JSON object and reads the type id from it. createFromPath takes a
 * path plus flags. createForType starts from a type and a folder, and for some types reads that
 * folder's config file. The three switches group the types a little differently, so one type can
 * give different classes depending on the entry point. Any type not listed falls to the plain
 * ProductInformation base class.
 */
package cn.garrilix.motu.material.model;

import android.content.Context;
import android.text.TextUtils;

import cn.garrilix.motu.collage.model.CollageTemplate;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.photowonder.PhotoWonderApplication;

import org.json.JSONObject;

public class ProductInformationFactory {

	/**
	 * The numeric "type" field is turned into a ProductType by ProductUtils.getTypeById. optInt
	 * yields 0 when the field is absent. Every JIGSAW_* case listed here builds a CollageTemplate.
	 */
	public static ProductInformation createFromJson(JSONObject json){
		ProductType type = ProductUtils.getTypeById(json.optInt("type"));
		ProductInformation productInformation = null;
		switch (type) {
		case BUBBLE:
			productInformation = new TextBubble(json);
			break;
		case EFFECT_ART:
		case EFFECT_CLASSIC:
		case EFFECT_PORTRAIT:
		case EFFECT_SCENE:
			productInformation = new ImageFilters(json);
			break;
		case ACCESSORY:
		case HOT:
		case STICKER:
		case TEXT:
		case RECOMMAND:
			productInformation = new Decoration(json);
			break;
		case FRAME_HV:
		case FRAME_N:
			productInformation = new Frame(json);
			break;
		case JIGSAW_BG:
		case JIGSAW_F:
		case JIGSAW_JOINT:
		case JIGSAW_SIMPLE:
		case JIGSAW_SIMPLE_1_1:
		case JIGSAW_SIMPLE_3_4:
		case JIGSAW_STICKER:
		case JIGSAW_CLASSIC:
			productInformation = new CollageTemplate(json);
			break;
		case MOSAIC:
		case SCRAWL:
			productInformation = new DrawBrush(json);
			break;
		case NB_KTV:
		case NB_MV:
		case NB_NEWS:
			productInformation = new Niubility(json);
			break;

		default:
			productInformation = new ProductInformation(json);
			break;
		}
		return productInformation;
	}
	/**
	 * The jigsaw cases build Jigsaw objects, not CollageTemplate. JIGSAW_BG and JIGSAW_F are not
	 * listed, so they reach the default base class.
	 */
	public static ProductInformation createFromPath(String path,boolean isRu,Context context,ProductType mProductType){
		ProductInformation productInformation = null;
		switch (mProductType) {
		case EFFECT_CLASSIC:
		case EFFECT_PORTRAIT:
		case EFFECT_SCENE:
		case EFFECT_ART:
			productInformation = new ImageFilters(path,isRu,context);
			// Only the image-filter branch copies the requested type onto the object here. The
			// filter constructors do not receive the type as an argument.
			productInformation.mProductType = mProductType;
			break;
		case ACCESSORY:
		case HOT:
		case STICKER:
		case TEXT:
		case RECOMMAND:
			productInformation = new Decoration(path,isRu,context);
			break;
		case FRAME_HV:
		case FRAME_N:
			productInformation = new Frame(path,isRu,context);
			break;
		case JIGSAW_JOINT:
		case JIGSAW_SIMPLE:
		case JIGSAW_SIMPLE_1_1:
		case JIGSAW_SIMPLE_3_4:
		case JIGSAW_STICKER:
		case JIGSAW_CLASSIC:
			productInformation = new Jigsaw(path,isRu,context);
			break;
		case BUBBLE:
			productInformation = new TextBubble(path,isRu,context);
			break;
		case MOSAIC:
		case SCRAWL:
			productInformation = new DrawBrush(path,isRu,context);
			break;
		case NB_KTV:
		case NB_MV:
		case NB_NEWS:
			productInformation = new Niubility(path,isRu,context);
			break;

		default:
			productInformation = new ProductInformation(path,isRu,context);
			break;
		}
		return productInformation;
	}
	/**
	 * This path is the only one that handles JIGSAW_FREE, and it uses no-argument constructors for
	 * most types.
	 */
	public static ProductInformation createForType(ProductType type,String path){
		ProductInformation productInformation = null;
		switch (type) {
		case EFFECT_CLASSIC:
		case EFFECT_PORTRAIT:
		case EFFECT_SCENE:
		case EFFECT_ART:
			// The config file sits directly inside the product folder. For path "/m/p",
			// "/m/p/config" is read.
			String json = ProductUtils.readFileToString(path+"/config");
			// When the file is missing or empty, an empty ImageFilters is used instead, so the
			// result is never null. The type is then set on it either way.
			if(!TextUtils.isEmpty(json)){
				productInformation = new ImageFilters(json,true,PhotoWonderApplication.getInstance());
			}else {
				productInformation = new ImageFilters();
			}
			productInformation.mProductType = type;
			break;
			
		case ACCESSORY:
		case STICKER:
		case TEXT:
		case HOT:
		case RECOMMAND:
			productInformation = new Decoration();
			break;
		case FRAME_HV:
		case FRAME_N:
			productInformation = new Frame();
			break;
		case JIGSAW_SIMPLE:
		case JIGSAW_SIMPLE_1_1:
		case JIGSAW_SIMPLE_3_4:
		case JIGSAW_JOINT:
		case JIGSAW_FREE:
		case JIGSAW_STICKER:
		case JIGSAW_CLASSIC:
			// The simple, joint, free, sticker and classic collage layouts load their template
			// data from the folder.
			productInformation = new CollageTemplate();
			((CollageTemplate)productInformation).loadFromPath(path);
			break;
		case JIGSAW_F:
		case JIGSAW_BG:
			// Background and frame jigsaw types get an empty template with only the type set, and
			// nothing is loaded from path.
			productInformation = new CollageTemplate();
			productInformation.mProductType = type;
			break;
		case BUBBLE:
			productInformation = new TextBubble();
			break;
		case MOSAIC:
		case SCRAWL:
			productInformation = new DrawBrush();
			break;
		case NB_KTV:
		case NB_MV:
		case NB_NEWS:
			// Works like the filter branch: config JSON if present, otherwise an empty Niubility,
			// then the type is assigned.
			String niubilitysJson = ProductUtils.readFileToString(path+"/config");
			if(!TextUtils.isEmpty(niubilitysJson)){
				productInformation = new Niubility(niubilitysJson,true,PhotoWonderApplication.getInstance());
			}else {
				productInformation = new Niubility();
			}
			productInformation.mProductType = type;
			break;
		default:
			productInformation = new ProductInformation();
			break;
		}
		return productInformation;
	}
}
