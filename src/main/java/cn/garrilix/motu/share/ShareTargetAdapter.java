/*
 * Shows a SparseArray of ShareTargets as list rows, each with the target's icon, name, an optional
 * description and a button. Rows are addressed by index through valueAt, not by key, so positions
 * run from 0 to size-1. A button press reaches the ShareClickListener with the icon resource id,
 * the position and the pressed button, unless UiLockManager reports a lock.
 */
package cn.garrilix.motu.share;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrilix.lib.logging.UiLockManager;

import com.baidu.photowonder.R;

public class ShareTargetAdapter extends BaseAdapter {
    public interface ShareClickListener {
        void onShareClick(int
                                  iconResId, int position, Button shareButton);
    }

    private Context mContext;
    /**
     * valueAt walks the keys in ascending order, so with keys 7 and 8 the rows are 7 then 8.
     */
    private SparseArray<ShareTarget> targets;
    private ShareClickListener listener;
    private Button shareButton;

    public void setOnShareClickListener ( ShareClickListener
                                                  listener ) {
        this.listener = listener;
    }

    public ShareTargetAdapter(Context context, SparseArray<ShareTarget> targets) {
        mContext = context;
        this.targets = targets;
    }

    @Override
    public int getCount() {
        return targets.size();
    }

    @Override
    public Object getItem(int position) {
        return targets.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's index, not its target, if the
        // array changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        // A new row is inflated on every call; convertView is used only in the OutOfMemoryError
        // path.
        try {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                    (
                            Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate (
                    R.layout.fh, null);
            if (view == null) {
                return null;
            }
            ShareTarget target = targets.valueAt(position);
            TextView title = (TextView) view.findViewById(R.id.sk);
            // Held in a final local so that each row's click handler keeps that row's icon id.
            final int iconResId = target.getIconResId();
            ((ImageView) view.findViewById(R.id.si)).setImageResource(iconResId);
            title.setText(target.getName());
            // This field is overwritten on every getView call, so it refers to the most recently
            // bound row's button; the click handler passes the clicked view instead.
            shareButton = (Button) view.findViewById(R.id.sj);
            TextView description = (TextView) view.findViewById(R.id.sl);
            // Available targets show their description and one button label; unavailable ones hide
            // the description and use the other label.
            if (target.isAvailable()) {
                description.setText(target.getDescription());
                description.setVisibility(View.VISIBLE);
                shareButton.setText(R.string.ks);
            } else {
                shareButton.setText(R.string.by);
                description.setVisibility(View.GONE);
                shareButton.setText(R.string.by);
            }
            shareButton
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // While the UI is locked, clicks are dropped. Otherwise the listener
                            // is called without a null check, so it must be set before a row can
                            // be clicked.
                            if (UiLockManager.isLocked()) {
                                return;
                            }
                            listener.onShareClick(iconResId,
                                    position, (Button) v);
                        }
                    });
        } catch (OutOfMemoryError e) {
            // on failure the recycled view is handed back unchanged
            view = convertView;
            e.printStackTrace();
        }
        return view;
    }
}
