package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.ManageActivity;

/**
 * 厨男二维码：扫码下载客户端
 */
public class ErweimaActivity extends Activity {

	private static final String DOWNLOAD_URL = "http://203.0.113.10:17777/sioChuNanWeb/app/chunanandroid.apk";
	private static final int SIZE = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ManageActivity.push(this);
		setContentView(R.layout.erweima);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ManageActivity.pop(ErweimaActivity.this.getClass());
			}
		});
		ImageView erweima = (ImageView) findViewById(R.id.erweima);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(DOWNLOAD_URL, BarcodeFormat.QR_CODE, SIZE, SIZE);
			int[] pixels = new int[SIZE * SIZE];
			for (int y = 0; y < SIZE; y++) {
				for (int x = 0; x < SIZE; x++) {
					pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
			erweima.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ManageActivity.pop(getClass());
		}
		return false;
	}
}
