/*
 * Pages a product's decoration icons ten to a page inside a banner pager and reports taps on them
 * to a listener. setData turns the product's icon list into either a path list or a
 * recent-accessory list according to the show type, computes pageCount and refreshes the pager.
 * instantiateItem reuses or inflates a page layout whose IconHolder wraps ten image views, and
 * bindPage fills those views for that page. The showType field decides which list getListSize
 * counts, how each slot loads its image and what a tap reports. A tap does nothing while
 * UiLockManager reports locked or when no listener is set.
 */
package cn.garrilix.motu.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.ExifUtils;
import cn.garrilix.lib.logging.UiLockManager;
import cn.garrilix.motu.image.cache.CacheRequest;
import cn.garrilix.motu.image.cache.ImageLoader;
import cn.garrilix.motu.material.model.AccessoryInfo;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.utils.ProductUtils;

import com.baidu.photowonder.R;
import com.thirdsrc.bannerview.BannerPagerAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DecorationIconAdapter extends BannerPagerAdapter {
    private Context mContext;
    private List<String> pathList;
    private ProductInformation productInfo;
    private List<AccessoryInfo> recentList;
    private ImageLoader imageLoader;
    private OnIconClickListener listener;
    public enum ShowType{
        RECENT,                 //最近使用
        DOWNLOAD,               //已下载的素材
        ASSET                   //assets目录  默认素材
    }
    private ShowType showType=ShowType.DOWNLOAD;

    public DecorationIconAdapter(Context context,ImageLoader loader){
        super(context);
        mContext=context;
        imageLoader=loader;
    }

    public void setData(ProductInformation info ,ShowType type){
        if(pathList==null){
            pathList= new ArrayList<String>();
        }
        pathList.clear();
        // A product id of 0 forces ASSET whatever type was requested; showType must be set before
        // convertIcons, which reads it.
        if(info.mProductId==0){
            showType=ShowType.ASSET;
        }else {
            showType=type;
        }
        productInfo=info;
        if(type==ShowType.RECENT){
            recentList=(List<AccessoryInfo>)convertIcons(info);
        }else{
            pathList=(List<String>)convertIcons(info);
        }
        // Pages are rounded up: 25 icons give 2 full pages plus 5 left over, so 3 pages; 20 icons
        // give 2; an empty or null list gives 0.
        int size=getListSize();
        if(size%10==0){
            pageCount=size/10;
        }else{
            pageCount=size/10+1;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
       return getPageCount();
    }

    @Override
    public int getRealPosition(int position){
        return position;
    }

    @Override
    public Object instantiateItem(View view, int position) {
        int realPosition = getRealPosition(position);
        // The cache is keyed by position; null means no recycled layout is available, so a new one
        // is inflated and given a holder.
        FrameLayout layout = viewCache.obtain(position);

        IconHolder holder;
        if (layout == null) {
            layout = (FrameLayout) LayoutInflater.from(mContext).inflate(
                    R.layout.ba, null, false);
            holder = new IconHolder(layout);
            layout.setTag(holder);
        } else {
            holder = (IconHolder) layout.getTag();
        }
        // Binding also runs on reused layouts, so every slot is either overwritten or hidden and
        // no stale icon survives.
        bindPage(realPosition,holder);
        ((ViewPager) view).addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager) view).removeView((View) object);
        FrameLayout frameLayout = (FrameLayout) object;
        // The removed page goes back to the cache so that a later obtain for this position can
        // reuse it.
        viewCache.recycle(frameLayout,position);
    }

    public int getListSize(){
        if(showType==ShowType.RECENT){
            return recentList==null?0:recentList.size();
        }
        return pathList==null?0:pathList.size();
    }

    /**
     * Slot i on page p shows item p*10+i, e.g. page 2 slot 3 shows item 23. Slots past the end are
     * hidden and lose their click handler, so a reused page cannot fire an old one.
     */
    private void bindPage(int position,IconHolder holder) {
        int index = 0;
        int pageIndex = position * 10;
        ImageView[] imgs = holder.getIcons();
        int size=getListSize();
        for (int i = 0; i < 10; i++) {
            index = i + pageIndex;
            if (index >= size) {
                imgs[i].setVisibility(View.INVISIBLE);
                imgs[i].setOnClickListener(null);
            } else if(showType == ShowType.RECENT){
                final AccessoryInfo accessory = recentList.get(index);
                // Recent icons are decoded synchronously here, from assets or from storage
                // according to the accessory's flag.
                Bitmap bmp = ExifUtils.loadBitmap(mContext,accessory.mIconUrl,accessory.mIsAssert);
                imgs[i].setImageBitmap(bmp);
                imgs[i].setVisibility(View.VISIBLE);
                imgs[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!UiLockManager.isLocked()) {
                            if(listener!=null){
                                // For a downloaded accessory the product id is parsed from its
                                // icon path, and that product's used flag is cleared on the tap.
                                if(!accessory.mIsAssert){
                                    int id= ProductUtils.getProductIdFromPath(accessory.mIconUrl);
                                    if(AppSettings.isMaterialUsed(id)){
                                        AppSettings.setMaterialUsed(id,false);
                                    }
                                }
                                // The reported path is the accessory's mUrl, not the icon path
                                // that was shown.
                                listener.onSelected(accessory.mUrl,accessory.mIsAssert);
                            }
                        }
                    }
                });
            }else{
                String path=pathList.get(index);
                if(showType == ShowType.DOWNLOAD){
                    // The request is keyed by the decimal hash of the path and uses the path as
                    // both url and local path; it sits in the view's plain tag, separate from the
                    // keyed tag set below.
                    CacheRequest request = new CacheRequest();
                    request.url = path;
                    request.key = "" + path.hashCode();
                    request.type = 0;
                    request.localPath=path;
                    imgs[i].setTag(request);
                    imageLoader.loadImage(path, imgs[i], request.localPath, true);
                }else if(showType == ShowType.ASSET){
                    Bitmap bitmap = null;
                    try {
                        // If opening the asset fails the bitmap stays null, so the slot is blank
                        // yet still visible and clickable.
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(mContext.getAssets().open(path));
                        bitmap = BitmapFactory.decodeStream(bufferedInputStream);
                        bufferedInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    imgs[i].setImageBitmap(bitmap);
                }
                imgs[i].setVisibility(View.VISIBLE);
                final ImageView img=imgs[i];
                // The path is stored on the view itself, so the handler reads the slot's current
                // path even after the page is rebound.
                img.setTag(R.id.k, path);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!UiLockManager.isLocked()) {
                            if(listener!=null){
                                String p = (String) img.getTag(R.id.k);
                                String pathKey="";
                                if(productInfo.mProductId==0){
                                    // Every "/" becomes "_img/", e.g. "a/b.png" becomes
                                    // "a_img/b.png".
                                    pathKey=p.replace("/", "_img/");
                                }else{
                                    if(AppSettings.isMaterialUsed(productInfo.mProductId)){
                                        AppSettings.setMaterialUsed(productInfo.mProductId,false);
                                    }
                                    // For a downloaded product the key is the product's image
                                    // directory joined with the icon's file name.
                                    pathKey=ProductUtils.getProductImgDir(productInfo.mProductType,productInfo.mProductId)+new File(p).getName();
                                }
                                // The assets flag is true only for product id 0.
                                listener.onSelected(pathKey,productInfo.mProductId==0);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns Object because RECENT yields the AccessoryInfo list itself, while DOWNLOAD turns a
     * File list into paths and ASSET copies a string list. A null icon list yields null, which
     * getListSize counts as 0.
     */
    private Object convertIcons(ProductInformation info) {
        Object result=null;
        if(info.mIconList!=null) {
            List<String> paths=new ArrayList<String>();
            if(showType== ShowType.DOWNLOAD){
                List<File> temp=(List<File>)(info.mIconList);
                for(int i=0;i<temp.size();i++){
                    paths.add(temp.get(i).getPath());
                }
                result=paths;
            }else if(showType== ShowType.ASSET){
                List<String> temp=(ArrayList<String>)(info.mIconList);
                for(String d:temp){
                    paths.add(d);
                }
                result=paths;
            }else if(showType== ShowType.RECENT){
                result=info.mIconList;
            }
        }
        return result;
    }

    public void setListener(OnIconClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the selected path and whether it refers to a bundled asset.
     */
    public static interface OnIconClickListener{
        public void onSelected(String path,boolean assets);
    }

    /**
     * Holds the ten slot views in slot order, matching the ten items per page that bindPage lays
     * out.
     */
    static class IconHolder{
        private ImageView[] icons;
        public IconHolder(View view){
            icons=new ImageView[10];
            icons[0]=(ImageView)view.findViewById(R.id.j6);
            icons[1]=(ImageView)view.findViewById(R.id.j7);
            icons[2]=(ImageView)view.findViewById(R.id.j8);
            icons[3]=(ImageView)view.findViewById(R.id.j9);
            icons[4]=(ImageView)view.findViewById(R.id.j_);
            icons[5]=(ImageView)view.findViewById(R.id.ja);
            icons[6]=(ImageView)view.findViewById(R.id.jb);
            icons[7]=(ImageView)view.findViewById(R.id.jc);
            icons[8]=(ImageView)view.findViewById(R.id.jd);
            icons[9]=(ImageView)view.findViewById(R.id.je);
        }

        public ImageView[] getIcons() {
            return icons;
        }
    }

}
