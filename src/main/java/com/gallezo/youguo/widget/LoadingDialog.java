/*
 * Shows a themed dialog with a frame animation and a message, and the dialog closes on an outside
 * touch. Views are looked up and the animation is started only in onCreate, so setMessage needs
 * onCreate to have run first. stopAnimation halts the drawable and clears its reference, which
 * also cancels a start that is still pending.
 */
package com.gallezo.youguo.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallezo.youguo.R;

public class LoadingDialog extends Dialog {


	private ImageView loadingImage;
	private TextView loadingText;
	private String message;
	private AnimationDrawable animation;

	public LoadingDialog(Context context, String message) {
		super(context, R.style.customDialog);
		this.message = message;
		this.setCanceledOnTouchOutside(true);
	}

	private void startAnimation(){
		// The image background must be an AnimationDrawable, or this cast throws. The start is
		// posted so that it runs after the view is attached.
		animation = (AnimationDrawable) loadingImage.getBackground();
		loadingImage.post(new Runnable() {
			@Override
			public void run() {
				// The start is skipped if stopAnimation cleared the reference before this
				// runnable ran.
				if (animation == null){
					return;
				}
				animation.start();
			}
		});
		loadingText.setText(message);
	}

	private void initView(){
		this.setContentView(R.layout.layout_progress_dialog);
		loadingText = (TextView)findViewById(R.id.tv_loading);
		loadingImage = (ImageView)findViewById(R.id.img_loading);
	}

	public void setMessage(String message){
		loadingText.setText(message);
	}

	public void stopAnimation(){
		if (animation != null){
			animation.stop();
			animation = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initView();
		this.startAnimation();
	}
}
