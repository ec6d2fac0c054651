/*
 * Shows a dialog with a close view, an OK view and four thumbnail views, and reports their clicks
 * to one DialogInterface.OnClickListener. Each thumbnail has two layers: its background holds one
 * orientation of a picture, and its image bitmap holds an overlay such as a selection marker. The
 * caller sets these two layers separately. Thumbnail clicks are reported with a negative code per
 * slot and the OK view with BUTTON_POSITIVE. The close view cancels through the listener given to
 * setCancelCallback, and it is the only view that responds until setButtonListener is called.
 */
package cn.garrilix.camera;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.photowonder.R;

public class CameraCorrect4PicDialog extends Dialog implements
        DialogInterface, View.OnClickListener {
    /**
     * Receives thumbnail and OK clicks; stays null until setButtonListener is called.
     */
    private OnClickListener buttonListener;
    private TextView titleView;
	private ImageView thumbView0;
	private ImageView thumbView1;
	private ImageView thumbView2;
	private ImageView thumbView3;

    /**
     * All views are looked up and wired right after setContentView, so every setter below works
     * before show().
     */
    protected CameraCorrect4PicDialog(Context context) {
        super(context, R.style.ix);
        setContentView(R.layout.bg);
        titleView = (TextView) findViewById(com.facebook.ads.R.id.title);
		View title = findViewById(R.id.ga);
		title.setOnClickListener(this);
		View okview = findViewById(R.id.jw);
		okview.setOnClickListener(this);
		
		thumbView0 = (ImageView)findViewById(R.id.js);
		thumbView1 = (ImageView)findViewById(R.id.jt);
		thumbView2 = (ImageView)findViewById(R.id.ju);
		thumbView3 = (ImageView)findViewById(R.id.jv);
		thumbView0.setOnClickListener(this);
		thumbView1.setOnClickListener(this);
		thumbView2.setOnClickListener(this);
		thumbView3.setOnClickListener(this);
		
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns this so the listener and the cancel callback can be chained in one expression.
     */
    public CameraCorrect4PicDialog setButtonListener(
            OnClickListener btnListener) {
        this.buttonListener = btnListener;
        return this;
    }

    public CameraCorrect4PicDialog setCancelCallback(
    		OnCancelListener onCancel) {
        super.setOnCancelListener(onCancel);
        return this;
    }
    
	/**
	 * Sets the foreground layer of slot 0, drawn above the background from setThumbBackground0;
	 * the other three slots follow the same pair pattern.
	 */
	public void setThumbBitmap0(Bitmap thumbBitmap) {
		thumbView0.setImageBitmap(thumbBitmap);
	}
    
	public void setThumbBackground0(Drawable thumbBackground){
    	setViewBackground(thumbView0, thumbBackground);
	}
	
	public void setThumbBitmap1(Bitmap thumbBitmap) {
		thumbView1.setImageBitmap(thumbBitmap);
	}
    
	public void setThumbBackground1(Drawable thumbBackground){
		setViewBackground(thumbView1, thumbBackground);
	}
	
	public void setThumbBitmap2(Bitmap thumbBitmap) {
		thumbView2.setImageBitmap(thumbBitmap);
	}
    
	public void setThumbBackground2(Drawable thumbBackground){
		setViewBackground(thumbView2, thumbBackground);
	}
	
	public void setThumbBitmap3(Bitmap thumbBitmap) {
		thumbView3.setImageBitmap(thumbBitmap);
	}
    
	public void setThumbBackground3(Drawable thumbBackground){
    	setViewBackground(thumbView3, thumbBackground);
	}
	
	/**
	 * Uses setBackground from API level 16 and falls back to setBackgroundDrawable below it.
	 */
	@SuppressWarnings("deprecation")
	private void setViewBackground(ImageView view, Drawable background){
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(background);
        } else {
			view.setBackgroundDrawable(background);
        }
	}
	
	@Override
	public void onClick(View v) {
        // With no listener set, every click is ignored except the close view, which still
        // cancels the dialog.
        if (buttonListener == null && v.getId() != R.id.ga) {
            return;
        }

        // the four thumbnails report -4000..-4003 for 0, 90, 180 and 270 degrees
        switch (v.getId()) {
        case R.id.ga:
            // cancel() runs the listener given to setCancelCallback before the dialog is
            // dismissed; if the dialog is no longer showing, the click does nothing.
            if (isShowing()) {
                this.cancel();
                this.dismiss();
            }

            break;
		case R.id.js:
			buttonListener.onClick(this, -4000);
			break;
		case R.id.jt:
			buttonListener.onClick(this, -4001);
			break;
		case R.id.ju:
			buttonListener.onClick(this, -4002);
			break;
		case R.id.jv:
			buttonListener.onClick(this, -4003);
			break;
		case R.id.jw:
		{
			if (buttonListener == null) {
				break;
			}
			buttonListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
		}
		break;
			
		default:
			break;
		}
	}
}
