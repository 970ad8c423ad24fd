/*
 * Opens the discover feed, waits for four adapter entries, taps the single picture of the entry at
 * position 2, and builds GalleryActivity from the started intent. The gallery must hold exactly
 * one picture URL, and its ll layout must hold exactly one child. The test then waits until the
 * picture's drawable is a 32-pixel-wide bitmap served by the test server, which shows the download
 * completed.
 */
package com.zalvonix.chunan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.view.DiscoverActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GalleryJobTest extends JobTest {

	@Test
	public void aTopicsPictureOpensInTheGallery() {
		DiscoverActivity feed = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) feed.findViewById(R.id.discoverList)).getRefreshableView();
		waitUntil(() -> list.getAdapter().getCount() == 4);
		// getView with no convert view inflates a fresh row, and the row's picture is the first
		// child of one_image_layout.
		View topic = list.getAdapter().getView(2, null, list);
		((LinearLayout) topic.findViewById(R.id.one_image_layout)).getChildAt(0).performClick();
		Intent intent = shadowOf(feed).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());

		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		Gallery pictures = (Gallery) gallery.findViewById(R.id.gy);
		assertEquals(1, pictures.getAdapter().getCount());
		assertEquals("http://203.0.113.10:17777/appWeb/uploads/topicPic/t1311.png", pictures.getAdapter().getItem(0));
		assertEquals(1, ((LinearLayout) gallery.findViewById(R.id.ll)).getChildCount());
		// This builds a fresh ImageView that starts its own load, and the test polls that view
		// rather than the gallery's attached children.
		ImageView picture = (ImageView) pictures.getAdapter().getView(0, null, pictures);
		waitUntil(() -> {
			Drawable d = picture.getDrawable();
			// The width check tells the downloaded bitmap apart from any drawable shown before the
			// download finishes.
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 32;
		});
	}
}
