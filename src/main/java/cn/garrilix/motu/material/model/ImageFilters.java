/*
 * Filter recipe product. The encrypted-input constructor reads a localized name, a tag, a product
 * type, a smoothing flag and an ordered list of steps. Each step pairs an operation code with
 * string parameters whose ranges are checked per operation, and the object is marked initialized
 * only when every step passes. Any rejection returns early, leaving it uninitialized with
 * mStepList holding only the steps accepted so far. getStepList feeds the steps, as StepInfo
 * operation/params pairs, to the class named by getClassName, and getPath and getResourcePath
 * locate the downloaded files.
 */
package cn.garrilix.motu.material.model;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.DeviceUtils;
import cn.garrilix.motu.material.utils.ProductUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageFilters extends ProductInformation {
    private Bitmap mDataBitmap;
    private final String STEP = "step";
    private final String OPERATION = "operation";
    private final String PARAMS = "params";
    private ArrayList<StepInfo> mStepList;
    private Bitmap mIconBitmap;

    private String mClassName = null;
    private boolean isSmooth = false;
    private Context mContext;

    public ImageFilters() {
    }

    /**
     * A downloaded recipe, run by CustomOneKeyFilter. Only encrypted input is parsed; otherwise
     * nothing else is set and the filter stays uninitialized.
     */
    public ImageFilters(String productInfo, boolean isEncrypted, Context context) {
        mContext = context;
        // Set before any parsing, so even a rejected recipe reports the runner class name.
        mClassName = "CustomOneKeyFilter";
        if(isEncrypted){
            try {
                JSONObject productObject = new JSONObject(productInfo);
                JSONObject name = productObject.getJSONObject("name");
                // Uses the device language code as the key and falls back to "en" when that key is
                // missing or empty.
                mProductName = name.optString(DeviceUtils.getLanguageCode(mContext),"");
                if(mProductName == null || mProductName.equals("")){
                    mProductName = name.optString("en");
                }
                mDescription = productObject.optString("tag", "filter");

                // Type id defaults to 91 when absent, and a non-image-filter type stops parsing
                // with the filter uninitialized.
                mProductType = ProductUtils.getTypeById(productObject.optInt("type", 91));
                if(!mProductType.isImageFilter())
                    return;
                isSmooth = productObject.optBoolean("smooth", false);

                // "step" is required; if it is missing, getJSONArray throws and the catch below
                // leaves the filter uninitialized.
                JSONArray stepArray = productObject.getJSONArray(STEP);
                mStepList = new ArrayList<StepInfo>();
                for(int i =0; i< stepArray.length(); i++){
                    JSONObject stepObject = stepArray.getJSONObject(i);
                    StepInfo stepInfo = new StepInfo();
                    stepInfo.operation = stepObject.getInt(OPERATION);
                    JSONArray paramsArray = stepObject.optJSONArray(PARAMS);
                    // Params are optional, and a missing or empty array leaves params null so no
                    // range check runs.
                    if(null != paramsArray && paramsArray.length() > 0){
                        stepInfo.params = new String[paramsArray.length()];
                        for(int j = 0; j < paramsArray.length(); j++){
                            // Each value is stored before its check. Operations 3 to 7 check every
                            // param, operation 2 checks indices 1 to 3, and operation 1 checks
                            // only index 1. For example, operation 4 with "120" rejects the
                            // recipe, while operation 5 accepts -50 to 150.
                            stepInfo.params[j] = paramsArray.getString(j);
                            //检查参数是否在有效范围内
                            if(stepInfo.operation == 4)
                            {
                                int operationCheck = Integer.parseInt(stepInfo.params[j]);
                                if(operationCheck > 100 || operationCheck < -100)
                                    return;
                            }
                            else if(stepInfo.operation == 3)
                            {
                                int operationCheck = Integer.parseInt(stepInfo.params[j]);
                                if(operationCheck > 150 || operationCheck < -150)
                                    return;
                            }
                            else if(stepInfo.operation == 5)
                            {
                                int operationCheck = Integer.parseInt(stepInfo.params[j]);
                                if(operationCheck > 150 || operationCheck < -50)
                                    return;
                            }
                            else if(stepInfo.operation == 6)
                            {
                                // Parsed as a double, so "12.5" passes here; the integer checks
                                // would throw NumberFormatException for it and abort parsing.
                                double operationCheck = Double.parseDouble(stepInfo.params[j]);
                                if(operationCheck > 100 || operationCheck < -100)
                                    return;
                            }
                            else if(stepInfo.operation == 7)
                            {
                                int operationCheck = Integer.parseInt(stepInfo.params[j]);
                                if(operationCheck > 180 || operationCheck < -180)
                                    return;
                            }
                            else if(stepInfo.operation == 2 && j==1)
                            {
                                // For operation 2, index 1 must be 1 to 3, index 2 must be 1 to
                                // 11, and index 3 must be -1 to 255; index 0 is not checked.
                                int operationCheck = Integer.parseInt(stepInfo.params[j]);
                                if(operationCheck > 3 || operationCheck < 1)
                                    return;
                            }
                            else if(stepInfo.operation == 2 && j==2)
                            {
                                int operationCheck = Integer.parseInt(stepInfo.params[j]);
                                if(operationCheck > 11 || operationCheck < 1)
                                    return;
                            }
                            else if(stepInfo.operation == 2 && j==3)
                            {
                                int operationCheck = Integer.parseInt(stepInfo.params[j]);
                                if(operationCheck > 255 || operationCheck < -1)
                                    return;
                            }
                            else if(stepInfo.operation == 1 && j==1)
                            {
                                int operationCheck = Integer.parseInt(stepInfo.params[j]);
                                if(operationCheck > 255 || operationCheck < -1)
                                    return;
                            }
                        }
                    }
                    // Operation 2 needs exactly four params, so three or five reject the whole
                    // recipe.
                    if( stepInfo.operation == 2 && (stepInfo.params == null || stepInfo.params.length != 4))
                        return;

                    // Checked after the params loop, so an unknown operation's params are parsed
                    // first, but the return discards the step.
                    if(stepInfo.operation > 7 || stepInfo.operation < 1)
                        return;
                    // Steps keep their JSON order, which is the order they are applied.
                    mStepList.add(stepInfo);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            } catch(NumberFormatException e){
                e.printStackTrace();
                return;
            }
            // Reached only when every step passed its checks.
            setInitialized(true);
        }
    }

    public ImageFilters(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getClassName() {
        return mClassName;
    }

    public void setClassName(String className) {
        mClassName = className;
    }

    public boolean isSmooth() {
        return isSmooth;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public String getResourcePath() {
        return ProductUtils.getProductPath(mProductType, mProductId);
    }

    public String getPath() {
        // Image root for the type, then the id and a trailing "/", for example root + "12/".
        return ProductUtils.getImgRootDir(mProductType, true) + mProductId + "/";
    }

    public Bitmap getDataBitmap() {
        return mDataBitmap;
    }

    public void setDataBitmap(Bitmap bitmap) {
        mDataBitmap = bitmap;
    }

    public ArrayList<StepInfo> getStepList() {
        return mStepList;
    }

    /**
     * Inner class, so each instance is tied to its ImageFilters. Its fields are package-private
     * and are filled only by the parsing constructor above.
     */
    public class StepInfo{
        int operation;   //操作类型
        String[] params;

        public int getOperation(){
            return operation;
        }

        public String[] getParams(){
            return params;
        }
    }
}
