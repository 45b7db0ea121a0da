package com.soldevia.security.impl;

import android.content.Context;

import com.soldevia.security.spi.WatermarkGenerator;
import com.soldevia.security.watermark.Watermarker;

/**
 * This class provides api to get the unique watermark.
 * 
 */
public class WatermarkGeneratorImpl implements WatermarkGenerator{
	
	private Watermarker watermarker;
	
	/**
	 * Creates Instance of WatermarkGeneratorImpl
	 * @param context context Android application context.
	 *            
	 */
	public WatermarkGeneratorImpl(Context context) {
		// One Watermarker per instance; every getWatermarkValue call goes to this same object.
		watermarker = new Watermarker(context);
	}

	@Override
	public String getWatermarkValue() {
		return watermarker.getUniqueWatermark();
	}
}
