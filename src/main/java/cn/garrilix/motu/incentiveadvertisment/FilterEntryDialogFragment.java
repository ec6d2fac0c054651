/*
 * An entry dialog that advertises the filter. Either of two clickable views opens
 * FilterDetailActivity with from_dialog set to true and then dismisses; the close view only
 * dismisses. A showing is counted each time the view is created, and the dialog dismisses itself
 * on pause.
 */
package cn.garrilix.motu.incentiveadvertisment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garrilix.lib.UmengCount;

import com.baidu.photowonder.R;

public class FilterEntryDialogFragment extends DialogFragment implements View.OnClickListener{
    public static FilterEntryDialogFragment newInstance() {
        FilterEntryDialogFragment fragment = new FilterEntryDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public FilterEntryDialogFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.jh);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bv, container, false);
        View closeButton = rootView.findViewById(R.id.gc);
        closeButton.setOnClickListener(this);
        rootView.findViewById(R.id.gb).setOnClickListener(this);
        rootView.findViewById(R.id.l_).setOnClickListener(this);
        // Counted in onCreateView, so a view that is created again counts as another showing.
        UmengCount.onEvent(getContext(), "滤镜弹框的展示次数和人数", "滤镜弹框展示");
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause means the dialog does not come back after the detail page or any
        // other screen has covered it.
        dismissSafely();
    }

    public void dismissSafely(){
        try{
            // IllegalStateException from dismiss in a late lifecycle state is caught and printed
            // instead of crashing.
            super.dismiss();
        }catch(IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.gb:
            case R.id.l_:
                UmengCount.onEvent(getContext() , "滤镜弹框点击的人数和次数" , "滤镜弹框点击");
                Intent intent = new Intent(getContext(), FilterDetailActivity.class);
                // FilterDetailActivity reads this once, to count the arrival as coming from this
                // dialog.
                intent.putExtra("from_dialog" , true);
                startActivity(intent);
                // Dismissed after startActivity, so the detail page launch goes out while the
                // fragment is still attached.
                dismissSafely();
                break;
            case R.id.gc:
                UmengCount.onEvent(getContext() , "关闭滤镜弹框的人数和次数" , "关闭滤镜弹框");
                dismissSafely();
                break;
        }
    }

}
