/*
 * Drives the friends-circle posting flow under Robolectric. Each test opens the post screen
 * through the friends page's script bridge, then walks the screens the post starts for result: the
 * shop list (201), the activity list (202) and the album (225). For each, it reads the started
 * intent, launches that screen, and feeds its result back with receiveResult. Album tests first
 * register Media under the media store authority and write real PNG files into a temporary folder,
 * so the album sees two folders. The fields page, postIntent and albumIntent carry request intents
 * between helpers, so openFromPage must run first and openAlbum must run before choose.
 */
package net.pelvitro.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import net.pelvitro.shop.appcontext.SevenOrangeApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Composing a post for the friends circle (FriendsActivity and the screens it opens). */
public class FriendsPostTest extends ShopTestBase {

	/**
	 * Put into SevenOrangeApp.memeberNo before the page starts. Tests expect it as the name shown
	 * when no nickname is stored, as the sent memberNo, and appended to AC_URL when the page
	 * reloads.
	 */
	private static final String MEMBER = "13800138000";
	/**
	 * The activity link the page hands to postAMessage. After a send, the page is expected to load
	 * it with "&memberNo=" and MEMBER appended.
	 */
	private static final String AC_URL = "http://www.shop.example/youfan/page/playDetail?activityId=a4001";

	/**
	 * A fresh directory for each test holds the picture files, and JUnit deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The device's picture library: rows inserted through the content resolver (kept in order, sort ignored). */
	public static class Media extends ContentProvider {
		/**
		 * Rows are kept in insertion order. query returns all of them whatever the selection or
		 * sort, so every inserted picture is visible to the album.
		 */
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			rows.add(v);
			// Ids are 1-based positions in rows, so the third insert gets id 3.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
			// The columns are whatever the caller projects, and a column a row lacks comes out as
			// null.
			MatrixCursor c = new MatrixCursor(projection);
			for (ContentValues v : rows) {
				Object[] r = new Object[projection.length];
				for (int i = 0; i < r.length; i++)
					r[i] = v.get(projection[i]);
				c.addRow(r);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Pops the next activity started for result from a's shadow, so a second call sees the
	 * following start. It checks both the target class and the request code, then returns the
	 * intent, which later serves as the request key for receiveResult.
	 */
	private static Intent nextForResult(Activity a, Class<?> c, int requestCode) {
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(c.getName(), r.intent.getComponent().getClassName());
		assertEquals(requestCode, r.requestCode);
		return r.intent;
	}

	private ShopGoodFriendsActivity page;
	private Intent postIntent;
	private Intent albumIntent;

	/** The friends page, then its bridge's postAMessage as the page's script calls it. */
	private FriendsActivity openFromPage() {
		SevenOrangeApp.memeberNo = MEMBER;
		page = start(ShopGoodFriendsActivity.class, null);
		// The bridge is the object the page registered on its web view under the name "orange".
		// Calling postAMessage on it is what makes the page start the post screen.
		WebView web = (WebView) page.findViewById(R.id.repast_webview);
		((LoactionBaseActivity.javaScriptListener) shadowOf(web).getJavascriptInterface("orange"))
				.postAMessage("a4001", "早茶八折周", AC_URL, "http://www.shop.example/youfan/page/friends");
		// The page must start FriendsActivity with request code 0. That intent is kept so the page
		// can later receive the post's result.
		postIntent = nextForResult(page, FriendsActivity.class, 0);
		return start(FriendsActivity.class, postIntent);
	}

	/**
	 * Stores the nickname and head picture URL in the "userInfo.ini" preferences, which the post
	 * tests expect to be shown. commit writes synchronously, so the values are in place before the
	 * next activity starts.
	 */
	private static void prefs(String nickname, String headImg) {
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo.ini", 0).edit()
				.putString("nickname", nickname).putString("headImg", headImg).commit();
	}

	private static void send(FriendsActivity post, String content) {
		((EditText) post.findViewById(R.id.edit_idea)).setText(content);
		post.findViewById(R.id.txt_send).performClick();
	}

	/** A real picture file in a folder of the temp dir, listed in the device's picture library. */
	private String picture(String folder, String name) throws Exception {
		File dir = new File(tmp.getRoot(), folder);
		// The folder may already exist (the second Camera picture); mkdirs then does nothing and
		// the write still succeeds.
		dir.mkdirs();
		File f = new File(dir, name);
		// A blank 64×48 image, so a loaded thumbnail can be told apart from the 96-wide default
		// picture by its width.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", f);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getPath());
		// Goes through the content resolver to whatever provider holds the media store authority,
		// so album must register Media before any picture is written.
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		return f.getPath();
	}

	/** The album opened from the post for result 225, showing its folders. */
	private ShowphotoActivity openAlbum(FriendsActivity post) {
		// txt_cam opens the album for request 225. albumIntent is kept so choose can answer that
		// request.
		post.findViewById(R.id.txt_cam).performClick();
		albumIntent = nextForResult(post, ShowphotoActivity.class, 225);
		ShowphotoActivity album = start(ShowphotoActivity.class, albumIntent);
		GridView groups = (GridView) album.findViewById(R.id.main_grid);
		// Two folders are expected: Camera and Screenshots, from the pictures album wrote.
		waitFor(() -> groups.getCount() == 2);
		return album;
	}

	/** A post with text, a shop and the page's activity; the album opened from it. */
	private ShowphotoActivity album(FriendsActivity post) throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// Camera gets two pictures and Screenshots one, which matches the counts the folder grid
		// is expected to show.
		picture("Camera", "a.png");
		picture("Screenshots", "s.png");
		picture("Camera", "b.png");
		// Fills the post before opening the album: a shop answered straight to request 201, and
		// text padded with spaces, which tests later expect trimmed to "好吃".
		post.findViewById(R.id.my_shop).performClick();
		Intent shop = new Intent().putExtra("shopanme", "粤香楼茶餐厅").putExtra("businessId", "s1001");
		shadowOf(post).receiveResult(nextForResult(post, FindRepastActivity.class, 201), 201, shop);
		((EditText) post.findViewById(R.id.edit_idea)).setText("  好吃  ");
		return openAlbum(post);
	}

	/** The pictures of the album's first folder, once their thumbnails are loaded; the album gives way to them. */
	private static ShowImageActivity folder(ShowphotoActivity album) {
		GridView groups = (GridView) album.findViewById(R.id.main_grid);
		// Opens the first folder, Camera.
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		Intent i = next(album, ShowImageActivity.class);
		// The forwarding flag lets the picture screen answer the post directly, which is why the
		// album is already finishing here.
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		assertTrue(album.isFinishing());
		ShowImageActivity show = start(ShowImageActivity.class, i);
		GridView grid = (GridView) show.findViewById(R.id.child_grid);
		// Both Camera cells must show a 64-wide bitmap, meaning real thumbnails have replaced the
		// default picture.
		waitFor(() -> grid.getChildCount() == 2 && loaded(grid.getChildAt(0)) && loaded(grid.getChildAt(1)));
		return show;
	}

	/** Width of the bitmap an image view shows (the default picture is 96 wide, test pictures 64, the server's head 48). */
	private static int width(View v) {
		Drawable d = ((ImageView) v).getDrawable();
		// Returns 0 for no drawable or a non-bitmap one, so waitFor keeps polling.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	private static boolean loaded(View cell) {
		// 64 is the width picture gives every test image; any other width means the thumbnail has
		// not loaded yet.
		return width(cell.findViewById(R.id.child_image)) == 64;
	}

	/** Taps a picture: the grid answers the post's request 225 in the album's stead (the forwarded result). */
	private Intent choose(FriendsActivity post, ShowImageActivity show, int index) {
		GridView grid = (GridView) show.findViewById(R.id.child_grid);
		grid.performItemClick(grid.getChildAt(index), index, index);
		assertTrue(show.isFinishing());
		// The picture screen finishes with result code 225, the same number as the request.
		assertEquals(225, shadowOf(show).getResultCode());
		Intent back = shadowOf(show).getResultIntent();
		// Delivered against albumIntent, the post's own request, because the album forwarded its
		// result and took no part.
		shadowOf(post).receiveResult(albumIntent, 225, back);
		return back;
	}

	/**
	 * With a nickname stored, the post shows the page's activity name and the nickname, and the
	 * head picture arrives from the server (48 wide). Switcher child 0 is the state before a
	 * picture is chosen.
	 */
	@Test
	public void aPageOpensThePostWithItsActivityAndTheMembersNameAndPicture() {
		prefs("小王", "http://www.shop.example/img/head1.png");
		FriendsActivity post = openFromPage();
		assertEquals("早茶八折周", text(post, R.id.txt_ac));
		assertEquals("小王", text(post, R.id.txt_memberno));
		waitFor(() -> width(post.findViewById(R.id.img_huodong_head)) == 48);
		assertEquals(0, ((ViewSwitcher) post.findViewById(R.id.show_ornot)).getDisplayedChild());
	}

	/**
	 * With no preferences written, the name falls back to MEMBER and the head shows the
	 * default_youfan drawable.
	 */
	@Test
	public void withoutANicknameThePostShowsTheMemberNumberAndTheDefaultPicture() {
		FriendsActivity post = openFromPage();
		assertEquals(MEMBER, text(post, R.id.txt_memberno));
		ImageView head = (ImageView) post.findViewById(R.id.img_huodong_head);
		assertEquals(R.drawable.default_youfan, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theShopChosenInTheShopListComesBackIntoThePost() {
		FriendsActivity post = openFromPage();
		post.findViewById(R.id.my_shop).performClick();
		Intent i = nextForResult(post, FindRepastActivity.class, 201);
		// The post marks the shop list with category "postamessage".
		assertEquals("postamessage", i.getStringExtra("category"));
		FindRepastActivity find = start(FindRepastActivity.class, i);
		ListView list = (ListView) find.findViewById(R.id.lv_shoplist);
		waitFor(() -> list.getCount() > 3);
		// 第 0 行是下拉刷新的头, 第 1 行是第一家店
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertTrue(find.isFinishing());
		assertEquals(201, shadowOf(find).getResultCode());
		Intent back = shadowOf(find).getResultIntent();
		assertEquals("s1001", back.getStringExtra("businessId"));
		// Passing the list's result back under the original request intent puts the chosen shop
		// name on the post.
		shadowOf(post).receiveResult(i, 201, back);
		assertEquals("粤香楼茶餐厅", text(post, R.id.txt_shop));
	}

	@Test
	public void theActivityChosenInTheActivityListComesBackIntoThePost() {
		FriendsActivity post = openFromPage();
		post.findViewById(R.id.my_activity).performClick();
		Intent i = nextForResult(post, HuodongActivity.class, 202);
		HuodongActivity hd = start(HuodongActivity.class, i);
		ListView list = (ListView) hd.findViewById(R.id.ac_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(14, list.getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("火锅双人套餐", ((TextView) row.findViewById(R.id.ac_name)).getText().toString());
		list.performItemClick(row, 1, 1);
		assertTrue(hd.isFinishing());
		assertEquals(202, shadowOf(hd).getResultCode());
		Intent back = shadowOf(hd).getResultIntent();
		// The returned id a4002 differs from the page's a4001, so the post's activity is replaced
		// rather than kept.
		assertEquals("a4002", back.getStringExtra("ac_id"));
		shadowOf(post).receiveResult(i, 202, back);
		assertEquals("火锅双人套餐", text(post, R.id.txt_ac));
	}

	@Test
	public void aPictureChosenFromAFolderComesBackIntoThePostWithTheEarlierChoices() throws Exception {
		FriendsActivity post = openFromPage();
		// 两个按钮都打开相册
		post.findViewById(R.id.take_plus).performClick();
		// take_plus also starts the album for 225. That start is only popped and checked, and the
		// album actually used comes from txt_cam in album.
		nextForResult(post, ShowphotoActivity.class, 225);
		ShowphotoActivity album = album(post);
		GridView groups = (GridView) album.findViewById(R.id.main_grid);
		// Each folder cell joins its title and picture count.
		assertEquals("Camera 2张", text(groups.getChildAt(0), R.id.group_title) + " " + text(groups.getChildAt(0), R.id.group_count));
		assertEquals("Screenshots 1张", text(groups.getChildAt(1), R.id.group_title) + " " + text(groups.getChildAt(1), R.id.group_count));

		// 勾选框只标记图片, 返回时提示选了几张, 回到发布页面(相册已关)
		ShowImageActivity show = folder(album);
		((CheckBox) ((GridView) show.findViewById(R.id.child_grid)).getChildAt(1).findViewById(R.id.child_checkbox)).performClick();
		show.onBackPressed();
		assertEquals("选中1item", ShadowToast.getTextOfLatestToast());
		assertTrue(show.isFinishing());
		// The checked picture is not returned: the screen finishes with RESULT_CANCELED and
		// nothing is delivered to the post.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(show).getResultCode());

		// A new album and folder; index 1 in Camera is b.png, the later-inserted of its two
		// pictures.
		Intent back = choose(post, folder(openAlbum(post)), 1);
		assertTrue(back.getStringExtra("mydata").endsWith("Camera/b.png"));
		// Child 1 of the switcher shows the chosen 64-wide picture. The text comes back trimmed,
		// and the shop and activity chosen earlier survive the round trip.
		assertEquals(1, ((ViewSwitcher) post.findViewById(R.id.show_ornot)).getDisplayedChild());
		assertEquals(64, width(post.findViewById(R.id.img_share)));
		assertEquals("好吃", text(post, R.id.edit_idea));
		assertEquals("粤香楼茶餐厅", text(post, R.id.txt_shop));
		assertEquals("早茶八折周", text(post, R.id.txt_ac));
	}

	@Test
	public void sendingPostsTheTextFieldsAndThePictureAndThePageLoadsTheActivity() throws Exception {
		prefs("小王", "http://www.shop.example/img/head1.png");
		FriendsActivity post = openFromPage();
		// Index 0 in Camera is a.png, so the upload is expected to carry that file name.
		choose(post, folder(album(post)), 0);
		int before = server.posts().size();
		post.findViewById(R.id.txt_send).performClick();
		// Sending is asynchronous; the post finishes only after the server has answered.
		waitFor(post::isFinishing);
		List<Map<String, String>> posts = server.posts();
		assertEquals(before + 1, posts.size());
		Map<String, String> p = posts.get(before);
		assertEquals("好吃", p.get("content"));
		assertEquals(MEMBER, p.get("memberNo"));
		assertEquals("小王", p.get("nickName"));
		assertEquals("s1001", p.get("shopId"));
		assertEquals("粤香楼茶餐厅", p.get("shopName"));
		assertEquals("a4001", p.get("activityId"));
		assertEquals("早茶八折周", p.get("activityName"));
		assertEquals("img", p.get("fileKey"));
		assertEquals("a.png", p.get("fileName"));
		// A picture post sends a positive "picture" value, whereas the text-only post below sends
		// "0".
		assertTrue(Integer.parseInt(p.get("picture")) > 0);
		assertEquals(0, shadowOf(post).getResultCode());
		// The post finishes with result code 0. Delivering its result intent under postIntent
		// makes the page load AC_URL with memberNo appended.
		shadowOf(page).receiveResult(postIntent, 0, shadowOf(post).getResultIntent());
		assertEquals(AC_URL + "&memberNo=" + MEMBER,
				shadowOf((WebView) page.findViewById(R.id.repast_webview)).getLastLoadedUrl());
	}

	@Test
	public void aTextPostReturnsTheActivityUrlToThePageWhichLoadsIt() {
		FriendsActivity post = openFromPage();
		int before = server.posts().size();
		send(post, "好吃");
		waitFor(post::isFinishing);
		Map<String, String> p = server.posts().get(before);
		assertEquals("好吃", p.get("content"));
		// No picture was chosen, so "picture" is "0" and no file fields are needed.
		assertEquals("0", p.get("picture"));
		assertEquals(0, shadowOf(post).getResultCode());
		shadowOf(page).receiveResult(postIntent, 0, shadowOf(post).getResultIntent());
		assertEquals(AC_URL + "&memberNo=" + MEMBER,
				shadowOf((WebView) page.findViewById(R.id.repast_webview)).getLastLoadedUrl());
	}

	@Test
	public void anEmptyOrRejectedOrUnsentPostStaysWithAToast() {
		FriendsActivity post = openFromPage();
		int before = server.posts().size();
		// Empty text is refused before any request is made, so the toast is already there without
		// waiting.
		send(post, "");
		assertEquals("内容或图片不能为空！", ShadowToast.getTextOfLatestToast());

		// 只有空格: 服务器不收
		send(post, "   ");
		waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		// The whitespace-only send reached the server but added no post.
		assertEquals(before, server.posts().size());

		// Clearing toasts stops waitFor from matching the earlier "发送失败".
		ShadowToast.reset();
		// Stopping the server makes the send fail. The finally block restarts it so the server is
		// running again after this test.
		server.stop();
		try {
			send(post, "好吃");
			waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			startServer();
		}
		// After each failure the post stays open with its content.
		assertFalse(post.isFinishing());
	}

	@Test
	public void cancelAsksBeforeLeaving() {
		FriendsActivity post = openFromPage();
		// 返回键同样先问, 取消后留下
		post.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		post.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// idle lets the dialog's click and dismissal run before the checks.
		idle();
		assertFalse(post.isFinishing());
		post.findViewById(R.id.txt_cancel).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出此次编辑？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(d.isShowing());
		assertFalse(post.isFinishing());
		post.findViewById(R.id.txt_cancel).performClick();
		// Only the positive button closes the post.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(post.isFinishing());
	}
}
