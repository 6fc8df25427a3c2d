/*
 * Exercises the couple's album, video and promotion pages through AppRun's helpers against its
 * WeddingServer. Each test logs in, opens a menu entry, and polls with until for lists that load
 * off the main thread. Some tests edit server.db to add data or to make a request fail. The video
 * tests check that comments round-trip to the server and that a pull refresh rebuilds the list.
 * The promotion tests check category buttons, paging with more and pull, visit counts, and that
 * the chosen category survives leaving the page.
 */
package com.syrezo.wedding.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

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
		menu(centre, 3, R.id.menu_title, "我的相册");
		ListView albums = (ListView) centre.findViewById(R.id.photo_index_listView);
		// The adapter is set only once the album load has finished, so its presence marks the end
		// of the load.
		until(() -> albums.getAdapter() != null);
		assertEquals("婚纱照", text(albums, 0, R.id.row_name));
		assertEquals("2张", text(albums, 0, R.id.row_count));
		albums.performItemClick(null, 1, 1);
		PhotoCategoryActivity photos = next(PhotoCategoryActivity.class);
		AdapterView<?> grid = (AdapterView<?>) photos.findViewById(R.id.photo_category_gridView);
		until(() -> grid.getAdapter() != null);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("海边", text(grid, 0, R.id.row_name));
	}

	@Test
	public void videoDetailCommentsAndPlays() {
		ControlCenterActivity centre = logIn("couple", "123456");
		menu(centre, 6, R.id.menu_title, "我的配置");
		click(centre, R.id.config_video);
		AdapterView<?> videos = (AdapterView<?>) centre.findViewById(R.id.video_gridView);
		until(() -> videos.getAdapter() != null);
		assertEquals("婚礼预告", text(videos, 0, R.id.row_name));
		videos.performItemClick(null, 0, 0);
		VideoDetailActivity detail = next(VideoDetailActivity.class);
		XListView comments = (XListView) detail.findViewById(R.id.video_detail_listView);
		// The video's one stored comment must load before a new one is sent.
		until(() -> rows(comments) == 1);
		assertEquals("我们的婚礼预告片。", text(detail, R.id.video_detail_content));
		type(detail, R.id.video_detail_write_content, "百年好合");
		click(detail, R.id.video_detail_send);
		until(() -> rows(comments) == 2);
		// The old adapter is kept, so that the pull refresh can be seen to replace it rather than
		// refill it.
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
	public void aFailedVideoLoadIsToldAndAReplyStillGoesThrough() throws Exception {
		logIn("couple", "123456");
		JSONObject video = server.db.getJSONArray("videos").getJSONObject(0);
		// Removing the video's replies array makes the server fail this video's request. The array
		// is put back before the reply is sent.
		Object replies = video.remove("replies"); // the server fails on this video
		VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class,
				new Intent().putExtra("cid", "91")).setup().get();
		untilToast("请检查网络设置");
		video.put("replies", replies);
		type(detail, R.id.video_detail_write_content, "百年好合");
		click(detail, R.id.video_detail_send);
		// A cleared input means the send finished. The stored replies then grow from one to two.
		until(() -> "".equals(text(detail, R.id.video_detail_write_content)));
		assertEquals(2, video.getJSONArray("replies").length());
	}

	@Test
	public void promotionSwitchesPagesAndCountsVisits() throws Exception {
		JSONArray markets = server.db.getJSONArray("markets");
		// Ten extra markets in category 102 fill the first page of the first button's list.
		for (int i = 0; i < 10; i++) {
			markets.put(new JSONObject().put("id", "h" + i).put("cid", "102").put("title", "酒店" + i)
					.put("content", "宴会厅").put("picUrl", "").put("visitCount", "0"));
		}
		ControlCenterActivity centre = logIn("couple", "123456");
		menu(centre, 5, R.id.menu_title, "婚礼推广");
		LinearLayout buttons = (LinearLayout) centre.findViewById(R.id.promot_radio_layout);
		XListView list = (XListView) centre.findViewById(R.id.wedding_promote_listView);
		until(() -> buttons.getChildCount() == 3 && rows(list) == 10);
		buttons.getChildAt(1).performClick();
		until(() -> rows(list) == 10 && "长安饭店".equals(((Market) row(list, 0)).getTitle()));
		// more loads the next page and pull reloads from the start: 10 rows, then 11, then back to
		// 10.
		more(list);
		until(() -> rows(list) == 11);
		pull(list);
		until(() -> rows(list) == 10);
		list.performItemClick(null, 1, 1);
		WeddingPromoteDetailActivity page = next(WeddingPromoteDetailActivity.class);
		assertEquals(WeddingServer.BASE + "/front/market.htm?id=105",
				shadowOf((WebView) page.findViewById(R.id.promote_webview)).getLastLoadedUrl());
		click(page, R.id.head_back);
		// After returning from the detail page, the row shows the visit count the server holds for
		// that market.
		assertEquals("浏览 31", text(list, 1, R.id.row_count));
		buttons.getChildAt(2).performClick();
		until(() -> rows(list) == 10 && "花漾婚纱摄影".equals(((Market) row(list, 0)).getTitle()));
		more(list);
		until(() -> rows(list) == 13);
		// After leaving promotion and coming back, the third button's category is still chosen,
		// and its first page is shown.
		menu(centre, 0, R.id.menu_title, "我的首页");
		menu(centre, 5, R.id.menu_title, "婚礼推广");
		XListView reopened = (XListView) centre.findViewById(R.id.wedding_promote_listView);
		until(() -> rows(reopened) == 10 && "花漾婚纱摄影".equals(((Market) row(reopened, 0)).getTitle()));
	}

	@Test
	public void promotionRefreshesTheChosenOfFourCategoriesAndPagesOnAfterAFailure() throws Exception {
		// Two more categories give five buttons. Eleven of the new markets are in 109, so its
		// first page has 10 rows starting at 车1, and only 车0 is in 108.
		server.db.getJSONArray("marketCata").put(new JSONObject().put("id", "108").put("name", "婚庆"))
				.put(new JSONObject().put("id", "109").put("name", "婚车"));
		JSONArray markets = server.db.getJSONArray("markets");
		for (int i = 0; i < 12; i++) {
			markets.put(new JSONObject().put("id", "c" + i).put("cid", i == 0 ? "108" : "109").put("title", "车" + i)
					.put("content", "").put("picUrl", "").put("visitCount", "0"));
		}
		ControlCenterActivity centre = logIn("couple", "123456");
		menu(centre, 5, R.id.menu_title, "婚礼推广");
		LinearLayout buttons = (LinearLayout) centre.findViewById(R.id.promot_radio_layout);
		XListView list = (XListView) centre.findViewById(R.id.wedding_promote_listView);
		until(() -> buttons.getChildCount() == 5 && rows(list) == 10);
		buttons.getChildAt(3).performClick();
		until(() -> rows(list) == 10 && "车1".equals(((Market) row(list, 0)).getTitle()));
		pagesAfterAFailure(list, "markets", 11);
		// Choosing the already chosen button again reloads its first page.
		buttons.getChildAt(3).performClick();
		until(() -> rows(list) == 10);
		buttons.getChildAt(2).performClick();
		until(() -> rows(list) == 1);
		pull(list);
		// Category 108 holds the single market 车0, and a pull refresh must end with it still
		// there.
		until(() -> !refreshing(list));
		assertEquals("车0", ((Market) row(list, 0)).getTitle());
	}
}
