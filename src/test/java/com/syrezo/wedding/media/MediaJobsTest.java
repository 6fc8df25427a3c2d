package com.syrezo.wedding.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrezo.stub.WeddingServer;
import com.syrezo.wedding.activity.PhotoCategoryActivity;
import com.syrezo.wedding.activity.R;
import com.syrezo.wedding.activity.VideoDetailActivity;
import com.syrezo.wedding.activity.VideoPlayActivity;
import com.syrezo.wedding.activity.WeddingPromoteDetailActivity;
import com.syrezo.wedding.bean.Market;
import com.syrezo.wedding.bean.Reply;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;
import com.syrezo.wedding.start.AppRun;
import com.syrezo.wedding.xlist.XListView;

/** The couple's albums, videos and the promotion pages, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest extends AppRun {

	@Test
	public void albumOpensItsPhotos() {
		ControlCenterActivity centre = logIn("couple", "123456");
		menu(centre, 3, "我的相册");
		ListView albums = (ListView) centre.findViewById(R.id.photo_index_listView);
		until(() -> albums.getAdapter() != null);
		assertEquals("婚纱照", cell(albums, 0, R.id.row_name));
		assertEquals("2张", cell(albums, 0, R.id.row_count));
		albums.performItemClick(null, 1, 1);
		PhotoCategoryActivity photos = next(PhotoCategoryActivity.class);
		AdapterView<?> grid = (AdapterView<?>) photos.findViewById(R.id.photo_category_gridView);
		until(() -> grid.getAdapter() != null);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("海边", cell(grid, 0, R.id.row_name));
	}

	@Test
	public void videoDetailCommentsAndPlays() {
		ControlCenterActivity centre = logIn("couple", "123456");
		menu(centre, 6, "我的配置");
		click(centre, R.id.config_video);
		AdapterView<?> videos = (AdapterView<?>) centre.findViewById(R.id.video_gridView);
		until(() -> videos.getAdapter() != null);
		assertEquals("婚礼预告", cell(videos, 0, R.id.row_name));
		videos.performItemClick(null, 0, 0);
		VideoDetailActivity detail = next(VideoDetailActivity.class);
		XListView comments = (XListView) detail.findViewById(R.id.video_detail_listView);
		until(() -> rows(comments) == 1);
		assertEquals("我们的婚礼预告片。", text(detail, R.id.video_detail_content));
		type(detail, R.id.video_detail_write_content, "百年好合");
		click(detail, R.id.video_detail_send);
		until(() -> rows(comments) == 2);
		Object before = comments.getAdapter();
		pull(comments);
		until(() -> comments.getAdapter() != before && rows(comments) == 2);
		assertEquals("百年好合", ((Reply) row(comments, 1)).getContent());
		click(detail, R.id.video_detail_play);
		VideoPlayActivity play = next(VideoPlayActivity.class);
		assertEquals(WeddingServer.BASE + "/front/video.htm?id=91",
				shadowOf((WebView) play.findViewById(R.id.video_webview)).getLastLoadedUrl());
	}

	@Test
	public void promotionSwitchesPagesAndCountsVisits() throws Exception {
		JSONArray markets = server.db.getJSONArray("markets");
		for (int i = 0; i < 10; i++) {
			markets.put(new JSONObject().put("id", "h" + i).put("cid", "102").put("title", "酒店" + i)
					.put("content", "宴会厅").put("picUrl", "").put("visitCount", "0"));
		}
		ControlCenterActivity centre = logIn("couple", "123456");
		menu(centre, 5, "婚礼推广");
		LinearLayout buttons = (LinearLayout) centre.findViewById(R.id.promot_radio_layout);
		XListView list = (XListView) centre.findViewById(R.id.wedding_promote_listView);
		until(() -> buttons.getChildCount() == 3 && rows(list) == 10);
		buttons.getChildAt(1).performClick();
		until(() -> rows(list) == 10 && "长安饭店".equals(((Market) row(list, 0)).getTitle()));
		more(list);
		until(() -> rows(list) == 11);
		pull(list);
		until(() -> rows(list) == 10);
		list.performItemClick(null, 1, 1);
		WeddingPromoteDetailActivity page = next(WeddingPromoteDetailActivity.class);
		assertEquals(WeddingServer.BASE + "/front/market.htm?id=105",
				shadowOf((WebView) page.findViewById(R.id.promote_webview)).getLastLoadedUrl());
		click(page, R.id.head_back);
		assertEquals("浏览 31", cell(list, 1, R.id.row_count));
	}

	/** Opens an entry of the left menu and waits for the page's title. */
	private static void menu(ControlCenterActivity centre, int index, String title) {
		click(centre, R.id.menu_titile_left);
		ListView menu = (ListView) centre.findViewById(android.R.id.list);
		until(() -> menu.getChildCount() > index);
		menu.performItemClick(menu.getChildAt(index), index, index);
		until(() -> title.equals(text(centre, R.id.menu_title)));
	}

	private static String cell(AdapterView<?> list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	private static int rows(XListView list) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		return a == null ? -1 : a.getWrappedAdapter().getCount();
	}

	private static Object row(XListView list, int i) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i);
	}

	/** Scrolls the list to its top, pulls it down past its header and lets go. */
	private static void pull(XListView list) {
		until(() -> {
			list.scrollListBy(-10000);
			return list.getFirstVisiblePosition() == 0;
		});
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 300, 0));
	}

	/** Taps the load-more footer. */
	private static void more(XListView list) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		a.getView(a.getCount() - 1, null, list).performClick();
	}
}
