/*
 * Shows a shake popup that waits for a strong accelerometer reading. It then plays a sound or
 * vibrates and draws a random price from the low and high prices passed in the intent. The price
 * is written into static fields and views of ProDetailActivity, spending one of its shakeNum
 * credits. The sensor listener is registered in onResume and removed in onPause and onStop, and it
 * also removes itself after the first shake. proPercentage biases getRan toward a band between 1
 * and lowPrice.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MyApplication;

import java.text.DecimalFormat;
import java.util.Random;

public class ShakeActivity extends Activity {

	private int music;
	private RelativeLayout main;
	private ImageView shakeAnim;
	private AnimationDrawable ad;
	private MyApplication myApp;
	private Vibrator mVibrator;
	private SensorManager mSensorManager; 
	private Sensor mSensor;
	private Intent intent;
	/**
	 * Chance, as a fraction of 1, that getRan draws from the low band. It is 0 when the extra is
	 * absent, which gives a plain uniform draw.
	 */
	private Float proPercentage;
	private Double lowPrice,highPrice;
	private SoundPool sp;
	/**
	 * Counts triggered shakes. The listener acts only while this is 0, so the repeated sensor
	 * events of one shake produce a single draw.
	 */
	private int count = 0;
	private AudioManager mAudioManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageActivity.push(this);
		myApp = MyApplication.getInstance();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shake_popupwindow);
		main = (RelativeLayout)findViewById(R.id.main);

		intent = getIntent();
		proPercentage = intent.getFloatExtra("proPercentage", 0);
		lowPrice = intent.getDoubleExtra("lowPrice",0.00);
		highPrice = intent.getDoubleExtra("highPrice",0.00);
		shakeAnim = (ImageView)findViewById(R.id.shake);
		shakeAnim.setBackgroundResource(R.drawable.frame);
		ad = (AnimationDrawable)shakeAnim.getBackground();
		ad.start();

		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		/** 获取传感器管理员 */  
		mSensorManager = (SensorManager) getSystemService(this.SENSOR_SERVICE);  
		/** 获取加速度传感器 */  
		mSensor = mSensorManager  
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);  
		/** 获取短震器 */ 
		mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);  
		//摇动时的音乐  
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);  
		music = sp.load(this, R.raw.shake, 1);  
		
		//设置点击事件
		main.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					onStop();
					ad.stop();
					ManageActivity.pop(ShakeActivity.this.getClass());
				}
				return true;
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The manager and sensor are fetched again because onPause and onStop set them to null.
		// Resuming then re-registers the listener at game rate.
		mSensorManager = (SensorManager) getSystemService(this.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (mSensorManager != null) {
			mSensorManager.registerListener(myListener,mSensor,SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	@Override
	protected void onPause() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(myListener);
			mSensor = null; 
			mSensorManager = null; 
		}
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(myListener);
			mSensor = null; 
			mSensorManager = null; 
		}
		super.onStop();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			ManageActivity.pop(getClass());
		}
		return false;
	}
	
	final SensorEventListener myListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            int sensorType = sensorEvent.sensor.getType();
            //values[0]:X轴，values[1]：Y轴，values[2]：Z轴
            float[] values = sensorEvent.values;

            if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                // Triggers when the X reading exceeds 17 or the Y reading exceeds 20 in magnitude;
                // Z is ignored.
                if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 20)) {
                	if(count==0){
                		count++;
						// Sound plays only in normal ringer mode. Silent or vibrate mode gets a
						// one-shot vibration pattern, with repeat index -1.
						if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
							sp.play(music, 1, 1, 0, 0, 1);
						} else {
							mVibrator.vibrate(new long[] { 100, 10, 100, 1000 },-1);
						}
                		
						// Both prices must be non-zero. A missing extra defaults to 0.00 and so
						// ends in the data-error toast.
						if(highPrice!=0&&lowPrice!=0){
							Double shakePrice = getRan(proPercentage,highPrice,lowPrice);
							DecimalFormat df=new DecimalFormat("#0.00");
							String shakePriceText = df.format(shakePrice);
							// ProDetailActivity's static shakeNum is the credit count. Each
							// successful draw spends one credit and adds one to useShakeCount;
							// with no credits left, the price is not shown.
							if(ProDetailActivity.shakeNum>0){
								ProDetailActivity.shakeNum--;
								ProDetailActivity.useShakeCount++;
								ProDetailActivity.yuan.setVisibility(View.VISIBLE);
								ProDetailActivity.price_afterShake.setText(shakePriceText);
								myApp.showShortToast("摇价中，剩余"+ProDetailActivity.shakeNum+"个爽点");
							}else{
								ProDetailActivity.shakeNum = 0;
								myApp.showShortToast("爽点不足");
							}
						}else{
							myApp.showShortToast("数据错误");
						}
						//防止多次调起
						if(mSensorManager!=null){
							mSensorManager.unregisterListener(myListener);
							mSensor = null; 
							mSensorManager = null; 
						}
                	}
					// pop is called on every qualifying reading, including those after count has
					// left 0.
					ManageActivity.pop(ShakeActivity.this.getClass());
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }; 
    
    /**
     * Turns number into a power-of-ten denominator from its decimal digits. For 0.25, the string
     * "0.25" has 4 characters, so mother is 100 and son is 25. A draw of nextInt(100) below 25, a
     * 25% chance, takes the band between 1 and lowPrice. Otherwise the price is uniform in
     * [lowPrice, highPrice). A number of 0 always uses that uniform range.
     */
    public double getRan(float number,double highPrice,double lowPrice){ 
    	Random random = new Random();
    	Double shakePrice = 0.00;
    	if(number==0.0||number==0){
    		shakePrice = random.nextDouble() * (highPrice - lowPrice) + lowPrice;
    	}else{
    		String str = String.valueOf(number);  
    		char[] number_char = str.toCharArray();
    		int mother = 1,son;
    		// Subtracting 2 from the length skips the leading "0.", so the loop counts the decimal
    		// digits.
    		for(int i = 0; i<(number_char.length-2); i++){
    			mother = mother*10;
    		}
    		son = (int) (mother*number);
    		
    		int child = random.nextInt(mother);
    		if(child<son){
    			if(lowPrice>=1){
            		shakePrice = random.nextDouble() * (lowPrice - 1) + 1;
            	}else{
            		shakePrice = random.nextDouble() * (lowPrice - 1) + 1;
            	}
    		}else{
    			 shakePrice = random.nextDouble() * (highPrice - lowPrice) + lowPrice;
    		}
    	}
    	return shakePrice; 
    }


}
