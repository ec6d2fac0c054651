/*
 * Builds a makeup editing panel that switches between a main view and a makeup view holding a
 * horizontal gallery of effect items. Each makeup type gets its own EffectListAdapter, created
 * from MakeupConstants.loadMakeupItems the first time that type is shown and then kept in a field,
 * so returning to a type keeps its selected index. The adapter on screen is also held in
 * currentAdapter, which refreshAdapter and getLipstickAdapterDefaultItem act on. Four clickable
 * type views pick a lipstick index from 1 to 4, update the label and notify a TypeChangeListener.
 * release calls release on each adapter that was created.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.lib.view.BottomSelectorView;
import cn.garrilix.motu.adapter.EffectItemLoader.ImageCallback;
import cn.garrilix.motu.adapter2.EffectListAdapter;
import cn.garrilix.motu.effectlib.MakeupConstants;
import cn.garrilix.motu.effectlib.MakeupConstants.MakeupType;
import cn.garrilix.motu.effectlib.MakeupEffectItem;

import com.baidu.photowonder.R;

public class MakeupPanelLayout extends RelativeLayout implements
        View.OnClickListener {
    private View mainView = null;
    private TextView lipstickTypeText = null;
    private View makeupView = null;
    private com.meetme.android.horizontallistview.HorizontalListView makeupGallery = null;
    private SeekBarLayout alphaLayout = null;
    private View compareButton = null;
    private TextView adjustButton = null;
    private ImageCallback addingListener;
    private BottomSelectorView bottomSelector;

    /**
     * The type view now drawn as selected. It starts as the nk view, so the first click in onClick
     * has something to deselect.
     */
    private View selectedTypeView = null;
    private TypeChangeListener typeChangeListener;

    private EffectListAdapter lipstickAdapter;
    private EffectListAdapter blushAdapter;
    private EffectListAdapter cooleyeAdapter;
    private EffectListAdapter eyelineAdapter;
    private EffectListAdapter eyeshadowAdapter;
    private EffectListAdapter eyelashAdapter;
    /**
     * The adapter most recently attached to the gallery. It stays null until showLipstickPanel,
     * setMakeupType with a handled type, or getLipstickAdapterDefaultItem runs.
     */
    private EffectListAdapter currentAdapter;

    private TextView alphaTextView;

    /**
     * Inflates the panel into this layout and looks up its child views, and l receives the bottom
     * selector's item clicks. The makeup view starts hidden and the nk view starts selected, which
     * matches index 1, the index onClick gives nk.
     */
    public MakeupPanelLayout(Context context, AttributeSet attrs, BottomSelectorView.OnItemSelectedListener l) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.cq, this);
        mainView = findViewById(R.id.nj);
        lipstickTypeText = (TextView) findViewById(R.id.nh);
        makeupView = findViewById(R.id.ng);
        makeupView.setVisibility(View.GONE);
        // These three views and nk share this class's onClick, which maps each id to a lipstick
        // index.
        findViewById(R.id.nn).setOnClickListener(this);
        findViewById(R.id.nl).setOnClickListener(this);
        findViewById(R.id.nm).setOnClickListener(this);

        selectedTypeView = findViewById(R.id.nk);
        selectedTypeView.setOnClickListener(this);
        selectedTypeView.setSelected(true);

        alphaLayout = (VerticalDegreeBarLayout) view
                .findViewById(R.id.nq);
        alphaTextView = (TextView) view.findViewById(R.id.kw);
        compareButton = findViewById(R.id.np);

        makeupGallery = (com.meetme.android.horizontallistview.HorizontalListView) findViewById(R.id.ni);

        bottomSelector = (BottomSelectorView) view.findViewById(R.id.nf);
        bottomSelector.setOnItemClickListener(l);
        bottomSelector.initialize();

    }

    public View getLipstickTypeView() {
        return lipstickTypeText;
    }

    /**
     * Hides the main view and shows the type label and the makeup view. It then reuses the
     * lipstick adapter, or creates it on first use, and makes it current.
     */
    public void showLipstickPanel() {
        if (mainView.getVisibility() == View.VISIBLE) {
            mainView.setVisibility(View.GONE);
        }
        if (lipstickTypeText.getVisibility() != View.VISIBLE) {
            lipstickTypeText.setVisibility(View.VISIBLE);
        }
        if (makeupView.getVisibility() != View.VISIBLE) {
            makeupView.setVisibility(View.VISIBLE);
        }
        if (lipstickAdapter == null) {
            lipstickAdapter = new EffectListAdapter(getContext(),
                    MakeupConstants.loadMakeupItems(getContext(),
                            MakeupConstants.MakeupType.LIPSTICK));
        }

        currentAdapter = lipstickAdapter;

        // Attaching the adapter and then scrolling to its stored selected index brings back the
        // item last picked for this type.
        makeupGallery.setAdapter(currentAdapter);
        makeupGallery.setSelection(currentAdapter.getSelectedIndex());
        currentAdapter.notifyDataSetChanged();
    }

    public void showMainView() {
        mainView.setVisibility(View.VISIBLE);
        makeupView.setVisibility(View.GONE);
    }

    public void showMakeupView() {
        mainView.setVisibility(View.GONE);
        makeupView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the gallery for one makeup type and hides the lipstick type label, which
     * showLipstickPanel shows instead.
     */
    public void setMakeupType(MakeupType type) {
        if (mainView.getVisibility() == View.VISIBLE) {
            mainView.setVisibility(View.GONE);
        }
        if (makeupView.getVisibility() != View.VISIBLE) {
            makeupView.setVisibility(View.VISIBLE);
        }
        if (lipstickTypeText.getVisibility() == View.VISIBLE) {
            lipstickTypeText.setVisibility(View.GONE);
        }

        if (type == MakeupType.COOLEYE) {
            if (cooleyeAdapter == null) {
                cooleyeAdapter = new EffectListAdapter(getContext(),
                        MakeupConstants.loadMakeupItems(getContext(), type));
            }
            currentAdapter = cooleyeAdapter;
        } else if (type == MakeupType.BLUSH) {
            if (blushAdapter == null) {
                blushAdapter = new EffectListAdapter(getContext(),
                        MakeupConstants.loadMakeupItems(getContext(), type));
            }
            currentAdapter = blushAdapter;
        } else if (type == MakeupType.EYELINE) {
            if (eyelineAdapter == null) {
                eyelineAdapter = new EffectListAdapter(getContext(),
                        MakeupConstants.loadMakeupItems(getContext(), type));
            }
            currentAdapter = eyelineAdapter;
        } else if(type == MakeupType.EYELASH){
        	if(eyelashAdapter == null){
        		eyelashAdapter = new EffectListAdapter(getContext(), MakeupConstants.loadMakeupItems(getContext(), type));
        	}
        	currentAdapter = eyelashAdapter;
        } else if (type == MakeupType.EYESHADOW) {
            if (eyeshadowAdapter == null) {
                eyeshadowAdapter = new EffectListAdapter(getContext(),
                        MakeupConstants.loadMakeupItems(getContext(), type));
            }

            currentAdapter = eyeshadowAdapter;

        } else {
            // LIPSTICK and any type not handled above return here. The visibility changes are
            // already done, but the gallery and currentAdapter are left as they were.
            return;
        }
        makeupGallery.setAdapter(currentAdapter);
        makeupGallery.setSelection(currentAdapter.getSelectedIndex());
        currentAdapter.notifyDataSetChanged();
    }

    public com.meetme.android.horizontallistview.HorizontalListView getMakeupGallery() {
        return makeupGallery;
    }

    public SeekBarLayout getAlphaLayout() {
        return alphaLayout;
    }

    public TextView getAlphaTextView() {
        return alphaTextView;
    }

    public View getCompareButton() {
        return compareButton;
    }

    /**
     * Looks up the adjust button on its first call and caches it. The hide and show methods go
     * through this method, so they work even if nothing fetched the button before.
     */
    public TextView getAdjustButton() {
        if (adjustButton == null) {
            adjustButton = (TextView) findViewById(R.id.no);
        }
        return adjustButton;
    }

    public void hideAdjustButton() {
        getAdjustButton().setVisibility(View.GONE);
    }

    public void showAdjustButton() {
        getAdjustButton().setVisibility(View.VISIBLE);
    }

    public void hideCompareButton() {
        compareButton.setVisibility(View.GONE);
    }

    public void showCompareButton() {
        compareButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides only the seek bar inside alphaLayout and the text view, while alphaLayout itself stays
     * visible.
     */
    public void hideAlpha() {
        alphaLayout.getSeekBar().setVisibility(View.GONE);
        alphaTextView.setVisibility(View.GONE);
    }

    public void showAlpha() {
        alphaLayout.getSeekBar().setVisibility(View.VISIBLE);
        alphaTextView.setVisibility(View.VISIBLE);
    }

    public void setOnAddingListener(ImageCallback listener) {
        addingListener = listener;
    }

    public void setLipstickTypeChangeListener(TypeChangeListener listener) {
        typeChangeListener = listener;
    }

    /**
     * Maps the clicked view to a lipstick index: nk gives 1, nm gives 2, nn gives 3 and nl gives
     * 4. An unmatched id keeps the default of 1. The index selects the label text and top drawable
     * from the MakeupConstants arrays, so those arrays need at least five entries.
     */
    @Override
    public void onClick(View v) {
        int index = 1;
        switch (v.getId()) {
        case R.id.nm:
            index = 2;
            break;
        case R.id.nn:
            index = 3;
            break;
        case R.id.nl:
            index = 4;
            break;
        case R.id.nk:
            index = 1;
            break;
        }
        // Moves the selected state from the previous type view to the clicked one, so only the
        // clicked view stays highlighted.
        if (selectedTypeView != null) {
            selectedTypeView.setSelected(false);
        }
        selectedTypeView = v;
        selectedTypeView.setSelected(true);
        lipstickTypeText.setText(MakeupConstants.STRING_RES_IDS[index]);
        lipstickTypeText.setCompoundDrawablesWithIntrinsicBounds(0,
                MakeupConstants.DRAWABLE_RES_IDS[index], 0, 0);
        if (typeChangeListener != null) {
            typeChangeListener.onTypeChanged(index);
        }
        // Finishes by switching to the makeup view, which also hides the main view.
        showMakeupView();
    }

    /**
     * Receives the index from 1 to 4 that onClick picks.
     */
    public interface TypeChangeListener {
        public void onTypeChanged(int index);
    }

    /**
     * Resets the shown adapter's selection to index 1 and redraws it. Before any adapter has been
     * shown, it does nothing.
     */
    public void refreshAdapter() {
        if (currentAdapter != null) {
            currentAdapter.setSelectedIndex(1);
            currentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the item at index 1 of currentAdapter. If the lipstick adapter or currentAdapter is
     * still null, it first builds a new lipstick adapter, replacing any cached one, and makes it
     * current. Otherwise it reads whichever adapter is current, which may belong to another type.
     */
    public MakeupEffectItem getLipstickAdapterDefaultItem() {
        if (lipstickAdapter == null || currentAdapter == null) {
            lipstickAdapter = new EffectListAdapter(getContext(),
                    MakeupConstants.loadMakeupItems(getContext(),
                            MakeupConstants.MakeupType.LIPSTICK));
            currentAdapter = lipstickAdapter;
        }
        return currentAdapter.getEffect(1);
    }

    /**
     * Only adapters that were actually created are released, since each type's adapter exists only
     * after that type has been shown.
     */
    public void release() {
        if (lipstickAdapter != null) {
            lipstickAdapter.release();
        }
        if (blushAdapter != null) {
            blushAdapter.release();
        }
        if (cooleyeAdapter != null) {
            cooleyeAdapter.release();
        }
        if (eyelineAdapter != null) {
            eyelineAdapter.release();
        }
        if (eyeshadowAdapter != null) {
            eyeshadowAdapter.release();
        }
        if (eyelashAdapter != null) {
        	eyelashAdapter.release();
        }
    }
    
    /**
     * Triggers the click listener of the bottom selector's default view as if the user had tapped
     * it.
     */
    public void clickDefaultView() {
    	bottomSelector.getDefaultSelectView().callOnClick();
    }
    
    /**
     * The entry at index in the selector's text list is cast to String.
     */
    public String getTextAt(int index) {
    	return (String) bottomSelector.getTextList().get(index);
    }

}
