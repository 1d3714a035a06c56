/*
 * Touch listener for image views that darkens the image while pressed. On release it opens either
 * a full-screen browser over a list of image URLs at a given position, or a caller-supplied
 * Intent. Which happens depends on the constructor used, since each sets only its own fields.
 */
package com.velvirex.buyer.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import la.velvirex.baibulibrary.activity.BrowserImagesActivity;

public class ImagesTouchListener implements View.OnTouchListener {

	private Context mContext;

	private int mPosition;

	private Intent mIntent;
	
	private ArrayList<String> mList;
	
	public ImagesTouchListener(Context context, int position, ArrayList<String> list) {
		mContext = context;
		mPosition = position;
		mList = list;
	}
	
	public ImagesTouchListener(Context context, Intent intent) {
		mContext = context;
		mIntent = intent;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The cast assumes the listener is attached to an ImageView; any other view throws
			// here.
			this.changeLight((ImageView) view, -100);
			break;
		case MotionEvent.ACTION_UP:
			this.changeLight((ImageView) view, 0);
			if(null != mContext) {
				// A non-empty list takes precedence. An empty or absent list falls back to
				// mIntent, and with neither, nothing opens.
				if(null != mList && mList.size() != 0) {
					Intent intent = new Intent(this.mContext, BrowserImagesActivity.class);
					intent.putStringArrayListExtra("urls_intent_key", mList);
					intent.putExtra("position_intent_key", mPosition);
					this.mContext.startActivity(intent);
				} else {
					if(null != mIntent) {
						this.mContext.startActivity(mIntent);
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			this.changeLight((ImageView) view, 0);
			break;
		default:
			break;
		}
		// Returning true for every action keeps this view receiving the rest of the gesture, so UP
		// or CANCEL arrives to undo the darkening.
		return true;
	}

	public void changeLight(ImageView imageView, int brightness) {
		ColorMatrix cMatrix = new ColorMatrix();
		// Identity colour matrix with brightness in the offset column of the red, green and blue
		// rows; alpha is unchanged. At -100 a channel of 180 becomes 80 and anything below 100
		// clamps to 0, while at 0 the image is unaltered.
		cMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });

		imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
	}
}
