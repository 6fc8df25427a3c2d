/*
 * Calls AppDataControl directly, with no screens, against a WeddingServer started anew for each
 * test, so every test begins from the same seeded data. Each feature test chains calls that change
 * server state, then reads that state back through other calls and asserts codes, counts and
 * totals that follow from the seed. The later tests take away the network, the server or a
 * readable reply. They check the fallback each call gives: an error code with the UNKNOWN text, a
 * null, or an empty list. They also check the static errorCode and errorText and the login kept in
 * WeddingSharedPreferences.
 */
package com.syrezo.wedding.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.syrezo.stub.WeddingServer;
import com.syrezo.wedding.bean.ActionResult;
import com.syrezo.wedding.bean.Blessing;
import com.syrezo.wedding.bean.Invitation;
import com.syrezo.wedding.bean.LoginResult;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.bean.Mood;
import com.syrezo.wedding.bean.MoodResult;
import com.syrezo.wedding.bean.Register;
import com.syrezo.wedding.bean.Video;
import com.syrezo.wedding.db.DBOpenHelper;
import com.syrezo.wedding.domain.CashGuests;
import com.syrezo.wedding.domain.Guest;
import com.syrezo.wedding.domain.GuestRelation;
import com.syrezo.wedding.domain.RoundCash;
import com.syrezo.wedding.domain.RoundTable;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.utils.ConnectionUtil;
import com.syrezo.wedding.utils.JsonUtil;
import com.syrezo.wedding.utils.Util;

/** AppDataControl against the in-process stand-in server, one test per group of calls, then its error paths. */
@RunWith(RobolectricTestRunner.class)
public class AppDataControlTest {
	/**
	 * The message a failed call carries when no usable reply arrived, whether offline or from a
	 * body that does not parse.
	 */
	private static final String UNKNOWN = "未知错误，请检查是否联网正常!";

	private WeddingServer server;
	/**
	 * Created only by replyThatDoesNotParse, so it is null in every other test.
	 */
	private HttpServer other;
	private Context ctx;
	private AppDataControl adc;

	@Before
	public void setUp() throws Exception {
		server = WeddingServer.start();
		ctx = RuntimeEnvironment.getApplication();
		adc = AppDataControl.getInstance();
	}

	@After
	public void tearDown() {
		// Tests that stop the server themselves set the field to null, so it is not stopped twice.
		if (server != null)
			server.stop();
		if (other != null)
			other.stop(0);
	}

	private LoginResult login(String user) throws Exception {
		LoginResult r = adc.login(ctx, user, "123456");
		// The server's retText becomes the assertion message, so a failed login explains itself.
		assertEquals(r.getRetText(), 0, r.getCode());
		return r;
	}

	@Test
	public void accounts() throws Exception {
		LoginResult couple = login("couple");
		assertEquals("1", couple.getMember().getId());
		assertEquals(4, couple.getMember().getType());
		// A wrong password gives a non-zero code rather than an exception.
		assertNotEquals(0, adc.login(ctx, "couple", "wrong").getCode());

		LoginResult invited = adc.invitationLogin(ctx, "888888");
		assertEquals(0, invited.getCode());
		assertEquals("1", invited.getMember().getId());
		// The code 888888 enters as member 1, and an unknown code is refused.
		assertNotEquals(0, adc.invitationLogin(ctx, "000000").getCode());

		Register reg = new Register();
		reg.setUserName("newcomer");
		reg.setPassword("pw1234");
		reg.setEmail("new@example.com");
		reg.setInvitationCode("888888");
		assertEquals(0, adc.register(ctx, reg).getCode());
		// Registering the same user name a second time is refused.
		assertNotEquals(0, adc.register(ctx, reg).getCode());
		LoginResult newcomer = adc.login(ctx, "newcomer", "pw1234");
		assertEquals(1, newcomer.getMember().getType());
		// the invitation code made the newcomer a friend of the couple
		assertEquals(2, adc.getFriends(ctx, "1", newcomer.getToken()).size());

		String token = couple.getToken();
		Member edit = new Member();
		edit.setTrueName("张大伟");
		edit.setAge(30);
		// With empty password arguments only the profile fields change.
		assertEquals(0, adc.updateUser(ctx, "1", edit, token, "", "").getCode());
		Member info = adc.getUserInfo(ctx, "1", token);
		assertEquals("张大伟", info.getTrueName());
		assertEquals(Integer.valueOf(30), info.getAge());
		// With a null member only the password changes, and the old password must match. The wrong
		// one is refused; 123456 sets abcdef, which the login below accepts.
		assertNotEquals(0, adc.updateUser(ctx, "1", null, token, "wrong", "abcdef").getCode());
		assertEquals(0, adc.updateUser(ctx, "1", null, token, "123456", "abcdef").getCode());
		assertEquals(0, adc.login(ctx, "couple", "abcdef").getCode());

		assertEquals(0, adc.forget(ctx, "couple", "couple@example.com").getCode());
		// A reset needs the email stored for the account.
		assertNotEquals(0, adc.forget(ctx, "couple", "other@example.com").getCode());

		// The token obtained before the password change still serves these calls, so changing the
		// password keeps the session.
		assertEquals("member", adc.getFriends(ctx, "1", token).get(0).getLoginName());
		assertEquals(1, adc.getMessage(ctx, "1", token).size());
	}

	@Test
	public void guestsAndGiftMoney() throws Exception {
		String token = login("couple").getToken();
		assertEquals("北京场", adc.getRounds(ctx, "1", token).get(0).getRoundName());

		// seed, round 11: 赵强 groom's side (1) 2 persons 1000; 钱丽 bride's side 600; 王芳 bride's side 0
		assertEquals(0, adc.addGuest(ctx, "1", token, "11", "周杰", "1", "200", "1", "2", "同事").getCode());
		List<GuestRelation> relations = adc.getRelations(ctx, "1", token, "11", "1");
		assertEquals("4", relations.get(0).getPersonCount());
		assertEquals("1", relations.get(0).getTypes().get(0).getType());
		List<Guest> groom = relations.get(0).getTypes().get(0).getGuests();
		assertEquals(2, groom.size());
		Guest added = groom.get(1);
		assertEquals("周杰", added.getUserName());
		assertEquals("北京场", added.getRoundName());

		// The edit raises the cash to 300 and moves the guest to type 2.
		assertEquals(0, adc.editGuest(ctx, "1", token, added.getId(), "11", "周杰", "1", "300", "2", "2", "同事").getCode());
		assertEquals("300", adc.getGuestInfo(ctx, "1", token, added.getId()).getCash());
		RoundCash round = adc.getRoundCashesInfo(ctx, "1", token).get(0);
		assertEquals("11", round.getId());
		// The round total is 1000 + 600 + 0 + 300 = 1900. The sides split it as 600 for the
		// bride's and 1000 + 300 = 1300 for the groom's.
		assertEquals("1900", round.getTotal());
		List<CashGuests> sides = adc.getRelationCashesInfo(ctx, "1", token, "11");
		assertEquals("600", sides.get(0).getTotal());
		assertEquals("1300", sides.get(1).getTotal());
		// An empty round id counts the relation's guests across all rounds (3), against 2 for
		// round 11 alone.
		assertEquals(3, adc.getCashesInfoByRelation(ctx, "1", token, "", "1").size());
		assertEquals(2, adc.getCashesInfoByRelation(ctx, "1", token, "11", "1").size());
		assertEquals(3, adc.getCashesInfoByType(ctx, "1", token, "2").size());
		assertEquals("1700", adc.getTypeCashesInfo(ctx, "1", token).get(1).getTotal());
		assertEquals(4, adc.getGuests(ctx, "1", token, "1").size());

		assertEquals(0, adc.deleteGuest(ctx, "1", token, added.getId()).getCode());
		// With the guest deleted, type 2 lists 2 guests instead of 3, and deleting the same id
		// again fails.
		assertEquals(2, adc.getCashesInfoByType(ctx, "1", token, "2").size());
		assertNotEquals(0, adc.deleteGuest(ctx, "1", token, added.getId()).getCode());

		// a guest signs up for the Shanghai round: the couple sees the guest and the join count
		assertEquals(0, adc.join(ctx, "1", "2", "王芳", "3", "0", "3", "12", "").getCode());
		Invitation invitation = adc.getWeedingList(ctx, "1");
		assertEquals("3", invitation.getList().get(1).getJoinCount());
		assertEquals(1, adc.getCashesInfoByRelation(ctx, "1", token, "12", "0").size());
	}

	@Test
	public void tables() throws Exception {
		String token = login("couple").getToken();
		// seed, round 11: table 31 seats 赵强 (2 persons), table 32 is empty, 4 persons not seated
		assertEquals(0, adc.addTable(ctx, "1", token, "11", "3号桌", "8", "").getCode());
		RoundTable round = adc.getRoundTables(ctx, "1", token, "11");
		// The new 8-seat table makes 3 tables and 28 seats, so the two seeded tables hold 20.
		assertEquals("3", round.getTableCount());
		assertEquals("28", round.getTotalCapacity());
		assertEquals("2", round.getArrangedCount());
		assertEquals("4", round.getNotArrangedCount());
		assertEquals("3号桌", round.getTables().get(2).getTableName());
		assertEquals("赵强", round.getTables().get(0).getGuests().get(0).getUserName());

		assertEquals(0, adc.editTable(ctx, "1", token, "31", "主桌", "12", "亲友").getCode());
		assertEquals("主桌", adc.getTableInfo(ctx, "1", token, "31").getTableName());
		assertEquals(0, adc.deleteTable(ctx, "1", token, "31").getCode());
		round = adc.getRoundTables(ctx, "1", token, "11");
		// Deleting table 31 unseats 赵强's 2 persons, so 4 + 2 = 6 persons are not arranged.
		assertEquals("6", round.getNotArrangedCount());
		assertEquals(3, round.getGuests().size());
		// A table with an empty capacity is refused.
		assertNotEquals(0, adc.addTable(ctx, "1", token, "11", "4号桌", "", "").getCode());
	}

	@Test
	public void moodsAndReplies() throws Exception {
		String token = login("member").getToken();
		List<Mood> moods = adc.getMoodList(ctx, "2", "1", "10");
		assertEquals("1", moods.get(0).getReplyCount());
		assertEquals("辛苦啦！", moods.get(0).getReplies().get(0).getContent());

		MoodResult added = adc.addMood(ctx, "2", token, "今天好开心");
		assertEquals(0, added.getCode());
		assertEquals(0, adc.reply(ctx, "2", token, added.getId(), "1", "我也是", "", "").getCode());
		moods = adc.getMoodList(ctx, "2", "1", "10");
		assertEquals(2, moods.size());
		// The new mood is listed after the seeded one.
		assertEquals(added.getId(), moods.get(1).getId());
		assertEquals("member", moods.get(1).getAuthor());
		assertEquals("1", moods.get(1).getReplyCount());
		// With a page size of 1, page 2 holds the second mood and page 3 is empty.
		assertEquals(1, adc.getMoodList(ctx, "2", "2", "1").size());
		assertEquals(0, adc.getMoodList(ctx, "2", "3", "1").size());

		// the mood's owner deletes another's reply; nobody deletes another's mood
		assertEquals(0, adc.deleteReply(ctx, "2", token, "42").getCode());
		assertEquals("0", adc.getMoodList(ctx, "2", "1", "10").get(0).getReplyCount());
		// Mood 43 belongs to someone else, so the member cannot delete it.
		assertNotEquals(0, adc.deleteContent(ctx, "2", token, "43").getCode());
		assertEquals(0, adc.deleteContent(ctx, "2", token, added.getId()).getCode());
		assertEquals(1, adc.getMoodList(ctx, "2", "1", "10").size());
	}

	@Test
	public void blessings() throws Exception {
		// a guest who entered by invitation code blesses without a login
		assertEquals(0, adc.blessing(ctx, "", "小李", "", "1", "1", "早生贵子", "4").getCode());
		// A blessing with empty content is refused.
		assertNotEquals(0, adc.blessing(ctx, "", "小李", "", "1", "1", "", "4").getCode());
		List<Blessing> list = adc.getBlessingList(ctx, "1", "1", "10");
		assertEquals(2, list.size());
		Blessing b = list.get(1);
		assertEquals("小李", b.getUserName());
		assertEquals("1", b.getTarget());
		assertEquals("4", b.getRelationship());

		String token = login("couple").getToken();
		// The accepted blessing reaches the couple as their second message.
		assertTrue(adc.getMessage(ctx, "1", token).get(1).getContent().contains("早生贵子"));
		assertEquals(0, adc.deleteBlessing(ctx, "1", token, "51").getCode());
		assertEquals(1, adc.getBlessingList(ctx, "1", "1", "10").size());
	}

	@Test
	public void cataloguesAndMedia() throws Exception {
		assertEquals("欢迎来到我们的婚礼主页！", adc.getHomepage(ctx, "1").getContent());
		Invitation invitation = adc.getWeedingList(ctx, "1");
		assertEquals("张伟", invitation.getBridegroom());
		assertEquals("北京", invitation.getList().get(0).getHotelCity());
		// Only the length of the date string is checked.
		assertEquals(10, invitation.getList().get(0).getGregorian().length());

		assertEquals("婚纱摄影", adc.getMarketCata(ctx).get(0).getName());
		// An empty category id lists all 3 market entries.
		assertEquals(3, adc.getMarketList(ctx, "", "1", "10").size());
		assertEquals("30", adc.getMarketList(ctx, "102", "1", "10").get(0).getVisitCount());
		assertEquals(1, adc.getNewsList(ctx, adc.getNewsCata(ctx).get(0).getId(), "1", "10").size());

		assertEquals("2", adc.getAlbums(ctx, "1").get(0).getPhotoCount());
		assertEquals(2, adc.getAlbumList(ctx, "1", "81", "1", "10").size());
		// Member 2 has no albums, which gives an empty list rather than null.
		assertEquals(0, adc.getAlbums(ctx, "2").size());

		// A page size of 100 fetches the list in one page, so its first video can be opened.
		Video video = adc.getVideoDetail(ctx, adc.getVideoList(ctx, "1", "", "1", "100").get(0).getId());
		assertEquals("婚礼预告", video.getTitle());
		assertEquals(1, video.getReplies().size());
		assertEquals(2, adc.getStoryList(ctx, "1", "1", "10").size());
		assertNotNull(adc.getStory(ctx, "1"));
	}

	@Test
	public void versionAndFeedback() throws Exception {
		assertNotNull(adc.getVersionInfo(ctx));
		// The server's record is changed between calls; the raw post through ConnectionUtil and
		// JsonUtil then reads the new version, so replies are built from current data.
		server.db.getJSONObject("version").put("version", "2.0");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("device", "android");
		assertEquals("2.0", JsonUtil.transformVersion(
				ConnectionUtil.doPost(ctx, Util.getConfig(ctx, "versionUrl"), params)).getVersionInfo());

		// feedback reports success as a boolean, here sent with member id -1.
		assertTrue(adc.feedback(ctx, "-1", "公司", "13800000000", "很好用"));
	}

	@Test
	public void offlineGivesThePresetFailure() throws Exception {
		// With no active network, the calls below fail before reaching the server.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LoginResult r = adc.login(ctx, "couple", "123456");
		assertEquals(-1, r.getCode());
		assertEquals(UNKNOWN, r.getRetText());
		// errorText is static on AppDataControl and carries the network message, while the result
		// keeps UNKNOWN.
		assertEquals("请检查网络", AppDataControl.errorText);
		// Offline, the mood list comes back empty, whereas an unreachable server gives null in the
		// next test.
		assertEquals(0, adc.getMoodList(ctx, "2", "1", "10").size());
		assertEquals(-1, adc.join(ctx, "1", "2", "王芳", "1", "0", "3", "11", "").getCode());
	}

	@Test
	public void unreachableServer() throws Exception {
		server.stop();
		server = null;
		// register has its own failure message instead of UNKNOWN.
		assertEquals("访问注册服务失败,请检查联网是否正常.", adc.register(ctx, new Register()).getMsg());
		assertEquals(-1, adc.login(ctx, "couple", "123456").getCode());
		assertNull(adc.getMoodList(ctx, "2", "1", "10"));
	}

	@Test
	public void errorEnvelopeSetsTheErrorAndOutdatedLoginLogsOut() throws Exception {
		LoginResult couple = login("couple");
		WeddingSharedPreferences prefs = new WeddingSharedPreferences(ctx);
		prefs.putMemberInfo(couple.getMember());
		// Storing the member and token lets the test see whether an error logs out.
		prefs.putToken(couple.getToken());

		// another error: null result, the login stays
		assertNull(adc.getGuestInfo(ctx, "1", couple.getToken(), "9999"));
		// An unknown guest id gives null and sets errorCode to -1.
		assertEquals(-1, AppDataControl.errorCode);
		assertTrue(prefs.getIsLogin());

		// outdated login
		ActionResult failed = adc.addGuest(ctx, "1", "stale", "11", "周杰", "1", "200", "1", "2", "同事");
		assertEquals(-1, failed.getCode());
		assertEquals("登录已过期，请重新登录", failed.getMsg());
		// errorCode -10 marks an outdated token; it clears the stored login and leaves the stored
		// id at -1.
		assertEquals(-10, AppDataControl.errorCode);
		assertFalse(prefs.getIsLogin());
		assertEquals(-1, prefs.getId());
	}

	@Test
	public void replyThatDoesNotParse() throws Exception {
		server.stop();
		server = null;
		// A one-slot array lets every request read whatever body the test set last.
		final String[] body = { "<html>service unavailable</html>" };
		other = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		other.createContext("/", ex -> {
			byte[] b = body[0].getBytes(StandardCharsets.UTF_8);
			// Every reply has status 200 and the body's byte length, so only the body's content
			// decides the outcome.
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		other.start();
		LoginResult r = adc.login(ctx, "couple", "123456");
		assertEquals(-1, r.getCode());
		assertEquals(UNKNOWN, r.getRetText());
		// An HTML body gives null for the mood list, as an unreachable server does.
		assertNull(adc.getMoodList(ctx, "2", "1", "10"));

		// a body that names errorCode but is no error envelope counts as no reply
		body[0] = "{\"errorCode\": oops";
		assertEquals(UNKNOWN, adc.addGuest(ctx, "1", "t", "11", "周杰", "1", "200", "1", "2", "同事").getMsg());
		// This malformed body gives an empty mood list instead of null.
		assertEquals(0, adc.getMoodList(ctx, "2", "1", "10").size());
		// A code that is not a number also counts as no reply.
		body[0] = "{\"code\":\"zero\"}";
		assertEquals(UNKNOWN, adc.deleteGuest(ctx, "1", "t", "21").getMsg());
	}

	@Test
	public void cityCodeInsertStoresItsArguments() {
		DBOpenHelper helper = new DBOpenHelper(ctx);
		SQLiteDatabase db = helper.getWritableDatabase();
		helper.insert(db, "上海", "101020100");
		// The parameterised query reads back the code stored for the city.
		Cursor c = db.rawQuery("select code from city_code where city = ?", new String[] { "上海" });
		assertTrue(c.moveToFirst());
		assertEquals("101020100", c.getString(0));
		c.close();
		db.close();
	}
}
