package cn.garrilix.motu.effectlib;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.motu.download.BottomGalleryAdapter;
import cn.garrilix.motu.image.ImageEditor;
import cn.garrilix.motu.image.text.TextControl;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.model.TextBubble;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;

import com.baidu.photowonder.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Text bubbles (文字泡泡): the bottom list shows the downloaded and built-in bubbles; a tapped one
 * becomes a text control on the photo (moved, scaled, turned and deleted with the text gestures;
 * a tap on the selected one edits its text in TextInputActivity, request 9). OK burns the
 * bubbles and their text into the photo.
 */
public class TextBubbleEffect extends AddingEffect implements AdapterView.OnItemClickListener {

    private BottomGalleryAdapter adapter;

    public TextBubbleEffect(EditLayoutController controller) {
        super(controller);
        defaultTipRes = 0;
    }

    @Override
    public void perform() {
        super.perform();
        setNewStateBack();
        ImageEditor screen = getScreenControl();
        screen.clearControlList();
        screen.createStickerBar();
        screen.setTextOn(true);

        adapter = new BottomGalleryAdapter(getActivity(), ProductType.BUBBLE, false, screen);
        adapter.setProducts(loadBubbles());
        AdapterView listView = getLayoutController().getAdapterView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Downloaded bubbles first, then the built-in ones of the array resource draw_bubbles.
     */
    private ArrayList<ProductInformation> loadBubbles() {
        ArrayList<ProductInformation> bubbles = new ArrayList<ProductInformation>();
        List<ProductInformation> downloaded = ProductUtils.loadProducts(ProductType.BUBBLE, true, getActivity());
        if (downloaded != null) {
            bubbles.addAll(downloaded);
        }
        TypedArray list = getActivity().getResources().obtainTypedArray(R.array.draw_bubbles);
        for (int i = 0; i < list.length(); i++) {
            TypedArray item = getActivity().getResources().obtainTypedArray(list.getResourceId(i, 0));
            TextBubble bubble = new TextBubble(item);
            item.recycle();
            bubble.setContext(getActivity());
            bubble.setProductId(i);
            bubbles.add(bubble);
        }
        list.recycle();
        return bubbles;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.selectItem(position);
        TextBubble bubble = (TextBubble) adapter.getProduct(position);
        if (bubble == null) {
            return;
        }
        bubble.setContext(getActivity());
        Bitmap bitmap = bubble.getDataBitmap();
        if (bitmap == null) {
            return;
        }
        TextControl control = getScreenControl().addTextControl(bitmap.copy(Bitmap.Config.ARGB_8888, true), bubble.getParam());
        control.getModel().position = position;
        control.getBubble().setText(R.string.draw_text_hint);
    }

    /**
     * Draws every bubble and its text into the photo; with none placed it says so and stays open.
     */
    @Override
    public boolean onOk() {
        ImageEditor screen = getScreenControl();
        if (screen.getControlList().isEmpty()) {
            ToastUtils.showLongRes(R.string.im);
            return false;
        }
        screen.renderControls(screen.getControlList(), null);
        screen.getGroundImage().refreshMatrix();
        screen.setTextOn(false);
        screen.clearAll();
        getLayoutController().getAdapterView().setOnItemClickListener(null);
        return true;
    }

    @Override
    public boolean onCancel() {
        getScreenControl().setTextOn(false);
        getScreenControl().clearAll();
        getLayoutController().getAdapterView().setOnItemClickListener(null);
        return true;
    }

    @Override
    protected void setNewStateBack() {
        AppSettings.setTextBubbleNewShowed(true);
    }
}
