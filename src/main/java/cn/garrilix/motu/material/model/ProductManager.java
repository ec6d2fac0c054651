/*
 * Builds the list of material products for a home screen and counts the items inside each one.
 * loadProducts gets the list from ProductUtils, appends a reset product with id -1, fills item
 * counts and icon lists, then keeps the -1 entry aside as the default product and exposes the rest
 * through getProductList. Counts come from the recent-accessory store for ids -1 and -2, from
 * asset folder listings for decorations with id 0, and from downloaded files on disk for other
 * decorations. getProductList returns null until loadProducts has run.
 */
package cn.garrilix.motu.material.model;

import android.content.Context;
import android.content.res.AssetManager;

import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.material.utils.RecentAccessoryStore;

import com.baidu.photowonder.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProductManager {
	private Context mContext;

	private List<ProductInformation> productList;

	private ProductInformation defaultProduct;

	public ProductManager(Context context) {
		super();
		this.mContext = context;
	}

	public List<ProductInformation> getProductList() {
		return productList;
	}

	public ProductInformation getDefaultProduct() {
		return defaultProduct;
	}

	public void loadProducts() {
		List<ProductInformation> productList = ProductUtils.getHomeProductList(mContext);
		
		ProductInformation resetInfo = new ProductInformation();
		resetInfo.mProductId = -1;
		resetInfo.mProductName = mContext.getString(R.string.jk);
		
		// The reset entry is added before counting so that loadItemAmounts fills its recent list;
		// the loop below then moves it out into defaultProduct.
		productList.add(resetInfo);
		
		loadItemAmounts(productList);
		
		List<ProductInformation> tmpList = new ArrayList<ProductInformation>();
		
		int i = 0, len = productList.size();
		ProductInformation product;
		for (i = 0; i < len; i++) {
			product = productList.get(i);
			// Placeholders with id -10 are dropped.
			if (product.isEmpty()) {
				continue;
			}
			if (product.mProductId == -1) {
				defaultProduct = product;
			} else {
				// Id-0 products hold bare asset names, which are rewritten as "typePath/name"
				// paths, so mIconList changes from String[] to List<String>. For example, type
				// path "deco" and icon "a.png" give "deco/a.png".
				if (product.mProductId == 0) {
					List<String> iconNames = new ArrayList<String>();
					String typePath = product.mProductType.getPath();
	                String[] icons = (String[])product.mIconList;
	                // An id-0 product with no icon array is left out of the list, for example when
	                // the asset listing threw.
	                if (icons == null) {
	                    continue;
                    }
	                for(String iconName: icons) {
	                    iconNames.add(typePath + "/" + iconName);
                    }
	                product.mIconList = iconNames;
				}
				tmpList.add(product);
			}
		}
		
		this.productList = tmpList;
	}
	
	/**
	 * 创建没有对象模式的默认产品
	 */
	public ProductInformation createDefaultProduct() {
		ProductInformation resetInfo = new ProductInformation();
		resetInfo.mProductId = -1;
		resetInfo.mProductName = mContext.getString(R.string.jk);

		loadItemList(resetInfo);
		
		defaultProduct = resetInfo;
		
		return defaultProduct;
	}

	private void loadItemAmounts(List<ProductInformation> productList) {
		if (productList != null) {
			// The catch wraps the whole loop, so one failing product stops counting for all the
			// products after it.
			try{
				ProductInformation product;
			for (int i = 0; i < productList.size(); i++) {
					product = productList.get(i);
					ProductType type = product.mProductType;
					// Only special ids and decoration types are counted here; other products keep
					// the itemAmount they were parsed with.
					if (product.isSpecial()) {
						loadItemList(product);
					} else if (type.isDecoration()) {
                        if (product.mProductId == 0) {
						countAssetFiles(product);
					} else {
						countDownloadedFiles(product);
					}
				}
			}
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private void loadItemList(ProductInformation product) {
		int itemAmount = 0;
		// removeInvalid returns the number of entries left. Passing true selects the store for id
		// -1; any other id, here -2, passes false.
		itemAmount = RecentAccessoryStore.removeInvalid(product.mProductId == -1 ? true : false);
		// With nothing left, only the count is zeroed, and mIconList keeps its previous value.
		if (itemAmount == 0) {
			product.itemAmount = 0;
		} else {
			List<AccessoryInfo> iconNames = RecentAccessoryStore.loadList(product.mProductId == -1 ? true : false);
			product.mIconList = iconNames;
			product.itemAmount = iconNames.size();
		}
	}

	private void countAssetFiles(ProductInformation product) {
        String[] assetList = null;
		// A String[] that is already set is reused, so the assets are listed only once per product
		// object.
		if (product.mIconList != null && product.mIconList instanceof String[]) {
			assetList = (String[])product.mIconList;
		} else {
			// Without a context the count stays unchanged.
			if (mContext == null) {
				return;
			}
			AssetManager am = mContext.getAssets();
			try {
				assetList = am.list(product.mProductType.getPath());
                // Empty names are stripped before counting.
                assetList = ProductUtils.removeEmptyStrings(assetList);
                product.mIconList = assetList;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        if(assetList != null) {
            product.itemAmount = assetList.length;
        }else {
            product.itemAmount = 0;
        }
	}

	private void countDownloadedFiles(ProductInformation product) {
        List<File> fileList;
		// A List from an earlier scan is reused, so the disk is read once per product object.
		if (product.mIconList != null && product.mIconList instanceof List) {
			fileList = (List<File>)product.mIconList;
		} else {
            fileList = new ArrayList<File>();
            String prefix = ProductUtils.getProductSubDir(
					product.mProductType, product.mProductId);
            String pathName = ProductUtils.getProductImgDir(
                    product.mProductType, product.mProductId);
            File pathFile = new File(pathName);
            // listFiles returns null when the directory is missing, which gives an empty list and
            // a count of 0.
            File[] files = pathFile.listFiles();
            if (files != null) {
                for(File file : files) {
                    // Each image file is paired with a same-named file under the product
                    // subdirectory. Images without that partner are deleted from disk and not
                    // counted.
                    File iconFile = new File(prefix + file.getName());
                    if(iconFile != null && iconFile.exists()) {
                        fileList.add(iconFile);
                    } else {
						file.delete();
                    }
                }
			}
            product.mIconList = fileList;
		}
        if(fileList != null) {
            product.itemAmount = fileList.size();
        }else {
            product.itemAmount = 0;
        }
	}
}
