/*
 * End-to-end Robolectric tests of discover topics: viewing and liking, commenting and replying,
 * publishing with pictures and product tags, and a user's own topic list. Each test signs a user
 * in, builds screens from intents, and uses waitUntil for the asynchronous loads. It then checks
 * both the views and the records in server.store, the data the app's requests read and write. A
 * screen started by another screen is built from the intent that the shadow recorded. Answers to
 * startActivityForResult are fed back with receiveResult, and that is how picking a picture,
 * cropping it and choosing a tag are driven.
 */
package com.zalvonix.chunan.discover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.JobTest;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.activity.ProDetailActivity;
import com.zalvonix.chunan.view.DiscoverActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TopicJobTest extends JobTest {

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup takes the activity through create, start and resume, so its first requests are
		// already under way when it is returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent topic(String tId) {
		return new Intent().putExtra("tId", tId);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** the row a list shows at this position */
	private static View row(AdapterView<?> list, int position) {
		// The adapter builds a fresh row with no convertView instead of reading a child of the
		// list, so this works before any layout; clicks on the row reach the listeners the adapter
		// set, but the row is not attached to the list.
		return list.getAdapter().getView(position, null, list);
	}

	private static void send(Activity comment, String text) {
		((EditText) comment.findViewById(R.id.et_sendmessage)).setText(text);
		comment.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void aTopicShowsTextPicturesTagsAndIsLikedOnce() {
		signIn("1");
		DiscoverDetailActivity detail = open(DiscoverDetailActivity.class, topic("1311"));
		// The description is filled in only after the topic details load, so it also marks the end
		// of the load.
		waitUntil(() -> text(detail, R.id.describeDetail).equals("今天买的红富士苹果，很甜"));
		assertEquals("发现达人", text(detail, R.id.nickName));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.emp_comment).getVisibility());
		ImageView picture = (ImageView) ((LinearLayout) detail.findViewById(R.id.image_layout)).getChildAt(0);
		// The picture downloads separately, and the 32 px width tells the downloaded bitmap apart
		// from an empty or placeholder drawable.
		waitUntil(() -> {
			Drawable d = picture.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 32;
		});

		// a product tag opens its product
		GridView tags = (GridView) detail.findViewById(R.id.gv_pro_image);
		assertEquals(1, tags.getAdapter().getCount());
		row(tags, 0).findViewById(R.id.iv_image_icon).performClick();
		Intent product = shadowOf(detail).getNextStartedActivity();
		assertEquals(ProDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("201", product.getStringExtra("proID"));

		detail.findViewById(R.id.btn_zan).performClick();
		waitForToast("成功~");
		// There are two records after one successful like, so the topic already had one; the next
		// click must not add a third.
		assertEquals(2, server.store.all("zans", "tId", "1311").size());
		detail.findViewById(R.id.btn_zan).performClick();
		waitForToast("已点赞~");
		assertEquals(2, server.store.all("zans", "tId", "1311").size());
		// opened again, the topic knows the like: the server refuses a second one
		DiscoverDetailActivity again = open(DiscoverDetailActivity.class, topic("1311"));
		waitUntil(() -> text(again, R.id.nickName).length() > 0);
		// The toast is reset so the next assertion reads this click's toast; it is checked without
		// waiting, so the click must show it at once.
		ShadowToast.reset();
		again.findViewById(R.id.btn_zan).performClick();
		assertEquals("已点赞~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCommentAndAReplyShowInTheTopicAndInTheNotices() {
		signIn("1");
		CommentActivity comment = open(CommentActivity.class, topic("1311").putExtra("type", 1));
		// An empty comment is refused on the screen before anything is sent.
		send(comment, "");
		waitForToast("请输入评论内容");
		send(comment, "看着不错");
		waitForToast("评论成功~");
		// A successful comment closes the comment screen.
		assertTrue(comment.isFinishing());

		// reply to the comment of 发现达人 on the user's own topic
		DiscoverDetailActivity detail = open(DiscoverDetailActivity.class, topic("1312"));
		ListView comments = (ListView) detail.findViewById(R.id.commentList);
		waitUntil(() -> comments.getAdapter().getCount() == 1);
		View first = row(comments, 0);
		assertEquals("发现达人", text(first, R.id.nickName));
		CharSequence emoji = ((TextView) first.findViewById(R.id.commentDetail)).getText();
		// The comment text is shown as a Spanned that holds exactly one ImageSpan, the emoji.
		assertEquals(1, ((Spanned) emoji).getSpans(0, emoji.length(), ImageSpan.class).length);
		// Clicking a comment row starts CommentActivity set up as a reply to that comment's
		// author.
		comments.performItemClick(first, 0, 0);
		CommentActivity reply = open(CommentActivity.class, shadowOf(detail).getNextStartedActivity());
		ShadowToast.reset();
		send(reply, "谢谢[ee_2]");
		waitForToast("评论成功~");
		DiscoverDetailActivity shown = open(DiscoverDetailActivity.class, topic("1312"));
		ListView replies = (ListView) shown.findViewById(R.id.commentList);
		waitUntil(() -> replies.getAdapter().getCount() == 2);
		// A reply's row names the replier, then the author replied to, with the spacing as the
		// adapter joins them.
		assertEquals("厨男用户 回复  发现达人", text(row(replies, 1), R.id.nickName));

		// the notice bar of 发现达人: the comment on the topic and the reply, not the own comment
		signIn("1301");
		DiscoverActivity feed = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
		feed.findViewById(R.id.ll_notice).performClick();
		CommentActivity notices = open(CommentActivity.class, shadowOf(feed).getNextStartedActivity());
		assertEquals("评论我的", text(notices, R.id.title));
		ListView mine = (ListView) notices.findViewById(R.id.commentList);
		// The newest comes first: the reply sent last is row 0.
		waitUntil(() -> mine.getAdapter().getCount() == 2);
		assertEquals("谢谢[ee_2]", text(row(mine, 0), R.id.commentDetail));
		assertEquals("看着不错", text(row(mine, 1), R.id.commentDetail));
	}

	@Test
	public void aPublishedTopicKeepsItsPicturesAndTagsAndLeavingDropsUploads() throws Exception {
		signIn("1");
		// Registering the provider under the media store authority gives the camera branch a
		// Bundle back from its call to the media store.
		Robolectric.buildContentProvider(MediaStoreOnTheDevice.class).create(MediaStore.AUTHORITY);
		PubPostActivity post = open(PubPostActivity.class, new Intent());
		LinearLayout photos = (LinearLayout) post.findViewById(R.id.photoImageLayout);
		addPicture(post, R.id.btn_pick_photo);
		waitUntil(() -> photos.getChildCount() == 1);
		addPicture(post, R.id.btn_take_photo);
		waitUntil(() -> photos.getChildCount() == 2);
		// Each picture is uploaded as soon as it is cropped, so the upload table already holds
		// both, in the order they were added.
		List<JSONObject> uploads = server.store.table("topicPics");
		String removed = uploads.get(0).getString("pic"), kept = uploads.get(1).getString("pic");
		// Clicking a thumbnail removes it from the layout; whether its upload is deleted is
		// checked after publishing.
		photos.getChildAt(0).performClick();
		assertEquals(1, photos.getChildCount());

		// a product tag from the user's orders
		post.findViewById(R.id.addPro).performClick();
		// The tag screen is started for a result, so its intent comes from the for-result queue
		// and its answer is handed back below.
		Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
		PostOrderTagActivity tagScreen = open(PostOrderTagActivity.class, pick);
		ListView orders = ((PullToRefreshListView) tagScreen.findViewById(R.id.orderList)).getRefreshableView();
		waitUntil(() -> orders.getAdapter().getCount() == 3); // header, one order, footer
		// PullToRefreshListView adds a header and a footer around the adapter's rows, so position
		// 1 is the only order.
		row(orders, 1).performClick();
		assertTrue(tagScreen.isFinishing());
		// Robolectric does not pass the tag screen's result to the post screen on its own; handing
		// over its code and intent here runs the post screen's result handling, which adds the
		// product tag.
		shadowOf(post).receiveResult(pick, shadowOf(tagScreen).getResultCode(), shadowOf(tagScreen).getResultIntent());
		assertEquals(1, ((LinearLayout) post.findViewById(R.id.proImageLayout)).getChildCount());

		// Publishing with empty text is refused with a toast.
		post.findViewById(R.id.finish).performClick();
		waitForToast("请输入内容！");
		((EditText) post.findViewById(R.id.postEditText)).setText("新摘的苹果");
		post.findViewById(R.id.finish).performClick();
		waitForToast("成功~");
		assertTrue(post.isFinishing());
		JSONObject topic = server.store.find("topics", "tContent", "新摘的苹果");
		assertEquals("1", topic.getString("userId"));
		// Only the picture still on screen goes out with the topic, and only its file remains in
		// the upload folder.
		assertEquals(new JSONArray().put(kept).toString(), topic.getJSONArray("images").toString());
		assertEquals(new JSONArray().put("201").toString(), topic.getJSONArray("proTags").toString());
		assertNotNull(server.store.file("/appWeb/uploads/topicPic/" + kept));
		assertNull(server.store.file("/appWeb/uploads/topicPic/" + removed));
		DiscoverActivity feed = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) feed.findViewById(R.id.discoverList)).getRefreshableView();
		// Five rows are the header, three topics and the footer, with the new topic first after
		// the header.
		waitUntil(() -> list.getAdapter().getCount() == 5);
		assertEquals("新摘的苹果", text(row(list, 1), R.id.describe));

		// leaving before publishing drops the uploaded picture
		PubPostActivity left = open(PubPostActivity.class, new Intent());
		addPicture(left, R.id.btn_pick_photo);
		waitUntil(() -> ((LinearLayout) left.findViewById(R.id.photoImageLayout)).getChildCount() == 1);
		String dropped = server.store.table("topicPics").get(0).getString("pic");
		left.findViewById(R.id.back).performClick();
		// The back click does not finish the screen at once, so the test waits for it before
		// checking the file.
		waitUntil(left::isFinishing);
		assertNull(server.store.file("/appWeb/uploads/topicPic/" + dropped));
		// There are still three topics, so leaving published nothing.
		assertEquals(3, server.store.table("topics").size());
	}

	/** the device's media store, which scans the file the camera is to write (the app targets an old SDK) */
	public static class MediaStoreOnTheDevice extends ContentProvider {
		/**
		 * The only answer this provider gives is a Bundle with a fixed media content Uri under
		 * EXTRA_STREAM; the other methods do nothing and return null or 0.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	/** picks or takes a picture through the popup; the gallery/camera and the crop screen answer as they would */
	private static void addPicture(PubPostActivity post, int button) {
		// The add button opens a popup whose buttons choose the gallery or the camera, and the
		// application shadow records the latest popup.
		post.findViewById(R.id.addPhoto).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(button).performClick();
		// Whichever source was chosen, its for-result intent is answered with RESULT_OK and a
		// media content Uri as the picture.
		Intent source = shadowOf(post).getNextStartedActivityForResult().intent;
		shadowOf(post).receiveResult(source, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The screen must then start the crop action, and answering it with a 40x40 bitmap under
		// data is what makes it upload the picture and add a thumbnail.
		Intent crop = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(post).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void aUsersTopicsAreLikedCommentedAndTheOwnDeleted() {
		signIn("1");
		UserDiscoverActivity theirs = open(UserDiscoverActivity.class, new Intent().putExtra("userId", "1301"));
		ListView list = ((PullToRefreshListView) theirs.findViewById(R.id.discoverList)).getRefreshableView();
		// The three rows are header, one topic and footer, so the topic is at position 1.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("TA的发现", text(theirs, R.id.title));
		assertEquals("昵称：发现达人", text(theirs, R.id.nickName));
		View topic = row(list, 1);
		// The delete icon is hidden on another user's topics and shown on the signed-in user's own
		// topics.
		assertEquals(View.GONE, topic.findViewById(R.id.deleteTopic).getVisibility());
		topic.findViewById(R.id.ll_love).performClick();
		waitForToast("成功~");
		// The like is stored under the signed-in user's id.
		assertNotNull(server.store.find("zans", "userId", "1"));
		topic.findViewById(R.id.ll_comment).performClick();
		Intent comment = shadowOf(theirs).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals("1311", comment.getStringExtra("tId"));

		UserDiscoverActivity mine = open(UserDiscoverActivity.class, new Intent().putExtra("userId", "1"));
		ListView own = ((PullToRefreshListView) mine.findViewById(R.id.discoverList)).getRefreshableView();
		waitUntil(() -> own.getAdapter().getCount() == 3);
		assertEquals("我的发现", text(mine, R.id.title));
		View ownTopic = row(own, 1);
		assertEquals(View.VISIBLE, ownTopic.findViewById(R.id.deleteTopic).getVisibility());
		ownTopic.findViewById(R.id.deleteTopic).performClick();
		waitForToast("删除成功");
		assertNull(server.store.find("topics", "id", "1312"));
		// Deleting drops the row from the adapter, leaving only the header and the footer.
		assertEquals(2, own.getAdapter().getCount());
	}
}
