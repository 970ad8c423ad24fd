/*
 * Checks that the QR scanning screen decodes frames passed to the shadowed camera's preview
 * callback. The frame helper builds NV21 data of exactly the camera's preview size, which is the
 * layout the decoder reads. A blank frame must leave the screen open. A frame holding a code must
 * finish the screen, release the camera and return RESULT_OK with the text under the result extra.
 */
package com.zalvonix.chunan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

	/** NV21 preview frame of the camera's preview size showing a QR code of text (or a blank frame for null) */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full-size luminance plane followed by half as many chroma bytes; a 640x480
		// preview, for example, needs 307200 + 153600 = 460800 bytes.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(data, 0, size.width * size.height, (byte) 255);
		// 255 luminance with neutral chroma (128) makes a plain white frame, and the code is then
		// drawn only as zero-luminance pixels.
		Arrays.fill(data, size.width * size.height, data.length, (byte) 128);
		if (text != null) {
			// A 20-pixel white margin is left on every side, which is why each drawn pixel is
			// offset by 20 in both x and y.
			int side = Math.min(size.width, size.height) - 40;
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (code.get(x, y)) data[(y + 20) * size.width + x + 20] = 0;
				}
			}
		}
		return data;
	}

	@Test
	public void aPreviewFrameWithAQrCodeHandsBackItsText() throws Exception {
		MipcaActivityCapture activity = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		Camera camera = activity.camera;

		Shadows.shadowOf(camera).invokePreviewCallback(frame(camera, null));
		assertFalse(activity.isFinishing());

		Shadows.shadowOf(camera).invokePreviewCallback(frame(camera, "person:13800138000;code:A8K2"));
		assertTrue(activity.isFinishing());
		assertTrue(Shadows.shadowOf(camera).isReleased());
		ShadowActivity shadow = Shadows.shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("person:13800138000;code:A8K2", shadow.getResultIntent().getStringExtra("result"));
	}
}
