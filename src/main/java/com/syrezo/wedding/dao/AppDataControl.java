/*
 * Sends the app's network requests and turns the JSON replies into bean and domain objects. Every
 * request method builds a parameter map and looks up its endpoint with Util.getConfig. It then
 * calls getRemoteObject, which POSTs the request and converts server error replies into
 * exceptions. Action methods start from a result with code -1 and return either that result or the
 * parsed reply. Read methods return an empty object or list when there is no usable reply, the
 * parsed value on success, and mostly null when an exception is caught. The static errorCode and
 * errorText fields are shared by every call and carry the last failure's details to the callers.
 */
package com.syrezo.wedding.dao;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.actionbarsherlock.R;
import com.syrezo.wedding.bean.ActionResult;
import com.syrezo.wedding.bean.Album;
import com.syrezo.wedding.bean.Albums;
import com.syrezo.wedding.bean.Blessing;
import com.syrezo.wedding.bean.Cata;
import com.syrezo.wedding.bean.ErrorResult;
import com.syrezo.wedding.bean.Friend;
import com.syrezo.wedding.bean.Homepage;
import com.syrezo.wedding.bean.Invitation;
import com.syrezo.wedding.bean.LoginResult;
import com.syrezo.wedding.bean.Market;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.bean.Mood;
import com.syrezo.wedding.bean.MoodResult;
import com.syrezo.wedding.bean.Msg;
import com.syrezo.wedding.bean.News;
import com.syrezo.wedding.bean.Register;
import com.syrezo.wedding.bean.Story;
import com.syrezo.wedding.bean.VersionInfo;
import com.syrezo.wedding.bean.Video;
import com.syrezo.wedding.domain.CashGuests;
import com.syrezo.wedding.domain.Guest;
import com.syrezo.wedding.domain.GuestRelation;
import com.syrezo.wedding.domain.Round;
import com.syrezo.wedding.domain.RoundCash;
import com.syrezo.wedding.domain.RoundTable;
import com.syrezo.wedding.domain.Table;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.utils.ConnectionUtil;
import com.syrezo.wedding.utils.NetWorkUtil;
import com.syrezo.wedding.utils.StringUtil;
import com.syrezo.wedding.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no instance fields. Every method works only from its arguments and the two static error
 * fields, so the object from getInstance is just a shared handle.
 */
public class AppDataControl {
	/**
	 * Created on the first getInstance call and reused for the rest of the process.
	 */
	private static AppDataControl instance;
	/**
	 * Starts at -1 and changes only when getRemoteObject parses a server error reply. A later
	 * successful call does not reset it, so it keeps the code of the most recent parsed error.
	 */
	public static int errorCode = -1;
	/**
	 * Overwritten when the network is unavailable and when a server error reply is parsed. The
	 * catch blocks of the action methods copy it into their results. It is never cleared, so an
	 * exception that did not come from those two paths reports whatever text an earlier call left
	 * here.
	 */
	public static String errorText = "未知错误";

	/**
	 * Lazy initialisation: the first call creates the instance and every later call returns that
	 * same object.
	 */
	public static AppDataControl getInstance() {
		if (instance == null) {
			instance = new AppDataControl();
		}
		return instance;
	}

	/**
	 * Returns the raw reply body on success. Returns null when there is no network, or when a
	 * reply mentions errorCode but cannot be parsed as an ErrorResult. Throws when a parsed
	 * ErrorResult is found, so callers must treat null and an exception as two separate failure
	 * paths.
	 */
	public static String getRemoteObject(Context context, String url,
			Map<String, Object> params) throws Exception {
		String ret = null;
		// No request is sent in this branch. Only errorText changes, errorCode keeps its previous
		// value, and the method returns null.
		if (!NetWorkUtil.isNetworkAvailable(context)) {
			errorText = "请检查网络";
		} else {
			// The params map is passed to ConnectionUtil.doPost as given, so the keys chosen by
			// each caller are exactly what the endpoint receives.
			ret = ConnectionUtil.doPost(context, url, params);
			// Error detection is a plain substring test on the body. Any reply that contains the
			// text errorCode anywhere goes down the error-parsing path.
			if (ret.indexOf("errorCode") != -1) {
				ErrorResult error = JSONHelper.convertToObject(ret,
						ErrorResult.class);

				// A reply that parses as an ErrorResult is recorded in both static fields before
				// anything else happens. That way the callers' catch blocks can read errorText
				// after the throw.
				if (error != null) {
					errorCode = error.getCode();
					errorText = error.getErrorText();

					// For codes at or below ERROR_LOGIN_OUTDATE, the stored login is cleared
					// before the exception is thrown. By the time the caller handles the failure,
					// the session is already gone.
					if (error.getCode() <= ErrorResult.ERROR_LOGIN_OUTDATE) {
						AppDataControl.getInstance().logout(context);
					}
					// The message joins the code and the text. Most callers ignore the exception
					// object and read errorText instead, so changing this message only affects
					// logs and register's stack trace.
					throw new Exception("错误码：" + error.getCode() + ":"
							+ error.getErrorText());
				} else {
					// A body that mentions errorCode but does not parse is discarded. Callers then
					// see null, the same as when the network is unavailable.
					ret = null;
				}
			}
		}

		return ret;
	}

	/**
	 * Shows a remote image in a logo view, with the launcher icon as a placeholder until an image
	 * is available.
	 */
	public void load_logo(ImageView logo, String img_url) {
		// A new loader is created on every call, so nothing is shared between two calls through
		// this method.
		AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
		try {
			// The loader either returns a Bitmap straight away or returns null. The callback sets
			// the image on the view whenever the loader invokes it.
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(logo, img_url,
					new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView,
								Bitmap bitmap) {
							imageView.setImageBitmap(bitmap);
						}
					});
			// A null return means no image is ready yet. The launcher icon is shown, and the
			// callback can replace it later.
			if (bitmap == null) {
				logo.setImageResource(R.drawable.ic_launcher);
			} else {
				logo.setImageBitmap(bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as load_logo, for any ImageView: the launcher icon is the fallback and the
	 * callback fills in the image later.
	 */
	public void load_img(ImageView imageView, String img_url) {
		AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
		try {
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(imageView, img_url,
					new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView,
								Bitmap bitmap) {
							imageView.setImageBitmap(bitmap);
						}
					});
			if (bitmap == null) {
				imageView.setImageResource(R.drawable.ic_launcher);
			} else {
				imageView.setImageBitmap(bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 注册
	public ActionResult register(Context context, Register m) throws Exception {
		// The default result, code -1 with a connectivity hint, is returned unchanged when there
		// is no reply or the reply does not parse as an ActionResult.
		ActionResult ret = new ActionResult();
		ret.setCode(-1);
		ret.setMsg("未知错误，请检查是否联网正常!");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", m.getUserName());
		params.put("password", m.getPassword());
		params.put("email", m.getEmail());
		params.put("trueName", m.getTrueName());
		params.put("gender", m.getGender());
		params.put("mobile", m.getMobile());
		// The invitation code goes under the key code, which is the same key invitationLogin uses.
		params.put("code", m.getInvitationCode());

		try {
			// The registerUrl config key names the endpoint. A missing network or an unparseable
			// error body sends control back through the tmp == null check below.
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "registerUrl"), params);
			if (tmp == null) {
				return ret;
			}
			ActionResult m1 = JSONHelper.convertToObject(tmp,
					ActionResult.class);
			if (m1 == null) {
				return ret;
			}
			// The parsed server result replaces the default completely, including its code and
			// message.
			ret = m1;
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the other action methods, register tells an IOException apart from other
			// exceptions. An IOException gets a fixed network-failure message; every other
			// exception gets the shared errorText.
			if (e instanceof IOException) {
				ret.setCode(-1);
				ret.setMsg("访问注册服务失败,请检查联网是否正常.");
			} else {
				ret.setCode(-1);
				ret.setMsg(errorText);
			}
		}
		return ret;
	}

	/**
	 * Sends only the profile fields that are set. A null Member sends just userId and token, plus
	 * the password pair if both passwords are given.
	 */
	public ActionResult updateUser(Context context, String memberId, Member m,
			String token, String old_psw, String new_psw) throws Exception {
		ActionResult ret = new ActionResult();
		ret.setCode(-1);
		ret.setMsg("未知错误，请检查是否联网正常!");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", memberId);
		params.put("token", token);
		// Each field of m is added only when it is non-null, so a field left null keeps its
		// server-side value instead of being sent as null.
		if (m != null) {
			if (m.getAge() != null)
				params.put("age", m.getAge());
			if (m.getMobile() != null)
				params.put("mobile", m.getMobile());
			if (m.getTrueName() != null)
				params.put("trueName", m.getTrueName());
			if (m.getGender() != null)
				params.put("gender", m.getGender());
		}

		// The password pair is sent only when both strings are non-empty. If just one is given,
		// neither is sent and the call updates only the profile fields.
		if (StringUtil.isNotEmpty(old_psw) && StringUtil.isNotEmpty(new_psw)) {
			params.put("old_psw", old_psw);
			params.put("new_psw", new_psw);
		}
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "updateUserUrl"), params);
			if (tmp == null) {
				return ret;
			}
			ActionResult m1 = JSONHelper.convertToObject(tmp,
					ActionResult.class);
			if (m1 == null) {
				return ret;
			}
			ret = m1;
		} catch (Exception e) {
			// Any exception, including the one getRemoteObject throws for a parsed server error,
			// becomes code -1 with the shared errorText.
			ret.setCode(-1);
			ret.setMsg(errorText);
		}
		return ret;
	}

	// 登录
	public LoginResult login(Context context, String userName, String pass)
			throws Exception {
		// LoginResult stores its message through setRetText rather than setMsg. The default and
		// the catch block both use that setter.
		LoginResult ret = new LoginResult();
		ret.setCode(-1);
		ret.setRetText("未知错误，请检查是否联网正常!");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", userName);
		params.put("password", pass);

		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "loginUrl"), params);
			if (tmp == null) {
				return ret;
			}
			LoginResult m = JSONHelper.convertToObject(tmp,
					LoginResult.class);
			if (m == null) {
				return ret;
			}
			ret = m;
		} catch (Exception e) {
			// For a server error reply, the returned text is the server's own errorText, stored
			// just before getRemoteObject threw.
			ret.setCode(-1);
			ret.setRetText(errorText);
		}
		return ret;
	}

	/**
	 * Delegates to WeddingSharedPreferences.exit(). getRemoteObject also calls this when it
	 * receives a login-outdated error code.
	 */
	public void logout(Context context) {
		new WeddingSharedPreferences(context).exit();
	}

	/**
	 * There are three outcomes: an empty Member when there is no usable reply, the converted
	 * Member on success, and null when any exception is caught. A server error reply therefore
	 * yields null, not an empty object.
	 */
	public Member getUserInfo(Context context, String userId, String token)
			throws Exception {
		Member ret = new Member();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		Member m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "userInfoUrl"), params);
			if (tmp == null) {
				return ret;
			}
			// The conversion result is returned even if it is null, so a body that fails to
			// convert also gives null.
			m1 = JSONHelper.convertToObject(tmp, Member.class);
		} catch (Exception e) {
			return null;
		}
		return m1;
	}

	// ////////////////////首页//////////////////////
	public List<Mood> getMoodList(Context context, String memberId,
			String pageNo, String pageSize) throws Exception {
		// Read pattern shared by the list methods below: an empty list when getRemoteObject
		// returns null, the converted list on success, and null on any exception. The pageSize
		// argument is sent under the key count.
		List<Mood> ret = new ArrayList<Mood>();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("member", memberId);
		params.put("pageNo", pageNo);
		params.put("count", pageSize);

		List<Mood> m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "moodListUrl"), params);
			if (tmp == null) {
				return ret;
			}
			m1 = JSONHelper.convertToList(tmp, Mood.class);
		} catch (Exception e) {
			return null;
		}
		return m1;
	}

	/**
	 * Same paging keys and three outcomes as getMoodList, sent to the storyListUrl endpoint.
	 */
	public List<Story> getStoryList(Context context, String memberId,
			String pageNo, String pageSize) throws Exception {
		List<Story> ret = new ArrayList<Story>();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("member", memberId);
		params.put("pageNo", pageNo);
		params.put("count", pageSize);

		List<Story> m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "storyListUrl"), params);
			if (tmp == null) {
				return ret;
			}
			m1 = JSONHelper.convertToList(tmp, Story.class);
		} catch (Exception e) {
			return null;
		}
		return m1;
	}

	/**
	 * Posts only the member id to the storyListUrl endpoint, the same one getStoryList uses, and
	 * converts the body into a single Story rather than a list.
	 */
	public Story getStory(Context context, String memberId) throws Exception {
		Story ret = new Story();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("member", memberId);

		Story m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "storyListUrl"), params);
			if (tmp == null) {
				return ret;
			}
			m1 = JSONHelper.convertToObject(tmp, Story.class);
		} catch (Exception e) {
			return null;
		}
		return m1;
	}

	// ////////////////市场////////////////
	public List<Cata> getMarketCata(Context context) throws Exception {
		// Posts an empty parameter map. The request carries no filters, and the outcomes follow
		// the getMoodList pattern.
		List<Cata> ret = new ArrayList<Cata>();

		Map<String, Object> params = new HashMap<String, Object>();

		List<Cata> m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "marketCataUrl"), params);
			if (tmp == null) {
				return ret;
			}
			m1 = JSONHelper.convertToList(tmp, Cata.class);
		} catch (Exception e) {
			return null;
		}
		return m1;
	}

	/**
	 * The cid argument selects the category, so values come from the Cata entries returned by
	 * getMarketCata. pageSize is sent as count.
	 */
	public List<Market> getMarketList(Context context, String cid,
			String pageNo, String pageSize) throws Exception {
		List<Market> ret = new ArrayList<Market>();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cid", cid);
		params.put("pageNo", pageNo);
		params.put("count", pageSize);

		List<Market> m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "marketContentUrl"), params);
			if (tmp == null) {
				return ret;
			}
			m1 = JSONHelper.convertToList(tmp, Market.class);
		} catch (Exception e) {
			return null;
		}
		return m1;
	}

	// ////////////圈子///////////////////
	// 新闻
	public List<Cata> getNewsCata(Context context) throws Exception {
		// Posts an empty map to newsCataUrl. An empty list means no usable reply; null means an
		// exception.
		List<Cata> ret = new ArrayList<Cata>();

		Map<String, Object> params = new HashMap<String, Object>();

		List<Cata> m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "newsCataUrl"), params);
			if (tmp == null) {
				return ret;
			}
			m1 = JSONHelper.convertToList(tmp, Cata.class);
		} catch (Exception e) {
			return null;
		}

		return m1;
	}

	/**
	 * Same cid and paging keys as getMarketList, sent to the newsListUrl endpoint and converted
	 * into News items.
	 */
	public List<News> getNewsList(Context context, String cid, String pageNo,
			String pageSize) throws Exception {
		List<News> ret = new ArrayList<News>();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cid", cid);
		params.put("pageNo", pageNo);
		params.put("count", pageSize);

		List<News> m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "newsListUrl"), params);
			if (tmp == null) {
				return ret;
			}
			m1 = JSONHelper.convertToList(tmp, News.class);
		} catch (Exception e) {
			return null;
		}
		return m1;
	}

	// ///////////相册/////////////////
	public List<Albums> getAlbums(Context context, String memberId)
			throws Exception {
		// Sends only the member id and converts the reply into a list of Albums.
		List<Albums> ret = new ArrayList<Albums>();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("member", memberId);

		List<Albums> m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "albumsUrl"), params);
			if (tmp == null) {
				return ret;
			}
			m1 = JSONHelper.convertToList(tmp, Albums.class);
		} catch (Exception e) {
			return null;
		}
		return m1;
	}

	/**
	 * Unlike most list methods, the catch block prints the trace and falls through. m1 is still
	 * null at that point, so the caller receives null.
	 */
	public List<Album> getAlbumList(Context context, String memberId,
			String cid, String pageNo, String pageSize) throws Exception {
		List<Album> ret = new ArrayList<Album>();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("member", memberId);
		params.put("cid", cid);
		params.put("pageNo", pageNo);
		params.put("count", pageSize);

		List<Album> m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "albumListUrl"), params);
			if (tmp == null) {
				return ret;
			}
			m1 = JSONHelper.convertToList(tmp, Album.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return m1;
	}

	// ///////////////////////视频
	public List<Video> getVideoList(Context context, String memberId,
			String cid, String pageNo, String pageSize) throws Exception {
		// Sends the member, cid and paging keys to videoListUrl, with the usual empty, parsed or
		// null outcomes.
		List<Video> ret = new ArrayList<Video>();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("member", memberId);
		params.put("cid", cid);
		params.put("pageNo", pageNo);
		params.put("count", pageSize);

		List<Video> m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "videoListUrl"), params);
			if (tmp == null) {
				return ret;
			}
			m1 = JSONHelper.convertToList(tmp, Video.class);
		} catch (Exception e) {
			return null;
		}
		return m1;
	}

	/**
	 * The id argument is sent under the key id. The method returns an empty Video when there is no
	 * reply, the converted Video on success, and null on exception.
	 */
	public Video getVideoDetail(Context context, String id) throws Exception {
		Video ret = new Video();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);

		Video m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "videoDetailUrl"), params);
			if (tmp == null) {
				return ret;
			}
			m1 = JSONHelper.convertToObject(tmp, Video.class);
		} catch (Exception e) {
			return null;
		}
		return m1;
	}

	// ////////////////////////宾客////////
	// 请柬登录
	public LoginResult invitationLogin(Context context, String invitationCode)
			throws Exception {
		// Logs in with an invitation code alone, sent under the key code. Results follow the login
		// pattern: a default LoginResult, the parsed reply, or errorText on exception.
		LoginResult ret = new LoginResult();
		ret.setCode(-1);
		ret.setRetText("未知错误，请检查是否联网正常!");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("code", invitationCode);

		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "invitationLoginUrl"), params);
			if (tmp == null) {
				return ret;
			}
			LoginResult m = JSONHelper.convertToObject(tmp,
					LoginResult.class);
			if (m == null) {
				return ret;
			}
			ret = m;
		} catch (Exception e) {
			ret.setCode(-1);
			ret.setRetText(errorText);
		}
		return ret;
	}

	/**
	 * The catch block only prints the trace, so an exception returns null. No usable reply returns
	 * an empty Homepage instead.
	 */
	public Homepage getHomepage(Context context, String memberId)
			throws Exception {
		Homepage ret = new Homepage();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("member", memberId);

		Homepage m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "homepageUrl"), params);
			if (tmp == null) {
				return ret;
			}

			m1 = JSONHelper.convertToObject(tmp, Homepage.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return m1;
	}

	/**
	 * Starts from null rather than an empty object, so a missing reply and a caught exception both
	 * give the caller null.
	 */
	public Invitation getWeedingList(Context context, String memberId)
			throws Exception {
		Invitation ret = null;

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("member", memberId);

		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "weddingUrl"), params);
			if (tmp == null) {
				return ret;
			}
			ret = JSONHelper
					.convertToObject(tmp, Invitation.class);
		} catch (Exception e) {
			return ret;
		}
		return ret;
	}

	/**
	 * Paged list of Blessing items for one member, using the same keys and outcomes as
	 * getMoodList.
	 */
	public List<Blessing> getBlessingList(Context context, String memberId,
			String pageNo, String pageSize) throws Exception {
		List<Blessing> ret = new ArrayList<Blessing>();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("member", memberId);
		params.put("pageNo", pageNo);
		params.put("count", pageSize);

		List<Blessing> m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "blessingListUrl"), params);
			if (tmp == null) {
				return ret;
			}
			m1 = JSONHelper.convertToList(tmp, Blessing.class);
		} catch (Exception e) {
			return null;
		}
		return m1;
	}

	// 出席
	public ActionResult join(Context context, String memberId, String userId,
			String name, String personCount, String target,
			String relationship, String roundId, String desc) throws Exception {
		// Parameter names and request keys differ here: userId goes out as guest, target as
		// relationship, relationship as type, and roundId as round. Keep this mapping when
		// changing either side.
		ActionResult ret = new ActionResult();
		ret.setCode(-1);
		ret.setMsg("未知错误，请检查是否联网正常!");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("guest", userId);
		params.put("member", memberId);
		params.put("name", name);
		params.put("personCount", personCount);
		params.put("relationship", target);
		params.put("type", relationship);
		params.put("round", roundId);
		params.put("desc", desc);

		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "joinUrl"), params);
			if (tmp == null) {
				return ret;
			}
			ActionResult m1 = JSONHelper.convertToObject(tmp,
					ActionResult.class);
			if (m1 == null) {
				return ret;
			}
			ret = m1;
		} catch (Exception e) {
			ret.setCode(-1);
			ret.setMsg(errorText);
		}
		return ret;
	}

	/**
	 * 寄语
	 * 
	 * @param context
	 * @param userId
	 *            宾客userId
	 * @param name
	 *            宾客姓名
	 * @param token
	 *            宾客token
	 * @param memberId
	 *            主人用户id
	 * @param target
	 *            寄语对象
	 * @param content
	 *            寄语内容
	 * @param relationship
	 *            关系
	 * @return
	 * @throws Exception
	 */
	public ActionResult blessing(Context context, String userId, String name,
			String token, String memberId, String target, String content,
			String relationship) throws Exception {
		// Sends the guest's userId and token together with the host member id. The name argument
		// is sent under the key userName.
		ActionResult ret = new ActionResult();
		ret.setCode(-1);
		ret.setMsg("未知错误，请检查是否联网正常!");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("member", memberId);
		params.put("target", target);
		params.put("content", content);
		params.put("relationship", relationship);
		params.put("userName", name);

		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "blessingUrl"), params);
			if (tmp == null) {
				return ret;
			}
			ActionResult m1 = JSONHelper.convertToObject(tmp,
					ActionResult.class);
			if (m1 == null) {
				return ret;
			}
			ret = m1;
		} catch (Exception e) {
			ret.setCode(-1);
			ret.setMsg(errorText);
		}
		return ret;
	}

	/**
	 * Sends the user name and email to forgetUrl. The result follows the shared action pattern:
	 * default -1, the parsed ActionResult, or errorText on exception.
	 */
	public ActionResult forget(Context context, String userName, String email)
			throws Exception {
		ActionResult ret = new ActionResult();
		ret.setCode(-1);
		ret.setMsg("未知错误，请检查是否联网正常!");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", userName);
		params.put("email", email);

		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "forgetUrl"), params);
			if (tmp == null) {
				return ret;
			}
			ActionResult m1 = JSONHelper.convertToObject(tmp,
					ActionResult.class);
			if (m1 == null) {
				return ret;
			}
			ret = m1;
		} catch (Exception e) {
			ret.setCode(-1);
			ret.setMsg(errorText);
		}
		return ret;
	}

	/**
	 * contentId goes out under the key id. The type, title and share strings are passed through
	 * unchanged.
	 */
	public ActionResult reply(Context context, String userId, String token,
			String contentId, String type, String content, String title,
			String share) throws Exception {
		ActionResult ret = new ActionResult();
		ret.setCode(-1);
		ret.setMsg("未知错误，请检查是否联网正常!");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("id", contentId);
		params.put("type", type);
		params.put("content", content);
		params.put("title", title);
		params.put("share", share);
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "replyUrl"), params);
			if (tmp == null) {
				return ret;
			}
			ActionResult m1 = JSONHelper.convertToObject(tmp,
					ActionResult.class);
			if (m1 == null) {
				return ret;
			}
			ret = m1;
		} catch (Exception e) {
			ret.setCode(-1);
			ret.setMsg(errorText);
		}
		return ret;
	}

	/**
	 * Uses MoodResult instead of ActionResult. The default, no-reply and exception handling follow
	 * the same steps as the other action methods.
	 */
	public MoodResult addMood(Context context, String userId, String token,
			String content) throws Exception {
		MoodResult ret = new MoodResult();
		ret.setCode(-1);
		ret.setMsg("未知错误，请检查是否联网正常!");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("content", content);
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "addMoodUrl"), params);
			if (tmp == null) {
				return ret;
			}
			MoodResult m1 = JSONHelper.convertToObject(tmp,
					MoodResult.class);
			if (m1 == null) {
				return ret;
			}
			ret = m1;
		} catch (Exception e) {
			ret.setCode(-1);
			ret.setMsg(errorText);
		}
		return ret;
	}

	/**
	 * deleteReply, deleteContent and deleteBlessing send the same userId, token and id keys. They
	 * differ only in the configured endpoint.
	 */
	public ActionResult deleteReply(Context context, String userId,
			String token, String id) throws Exception {
		ActionResult ret = new ActionResult();
		ret.setCode(-1);
		ret.setMsg("未知错误，请检查是否联网正常!");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("id", id);
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "deleteReplyUrl"), params);
			if (tmp == null) {
				return ret;
			}
			ActionResult m1 = JSONHelper.convertToObject(tmp,
					ActionResult.class);
			if (m1 == null) {
				return ret;
			}
			ret = m1;
		} catch (Exception e) {
			ret.setCode(-1);
			ret.setMsg(errorText);
		}
		return ret;
	}

	/**
	 * Same request shape as deleteReply, sent to the deleteContentUrl endpoint.
	 */
	public ActionResult deleteContent(Context context, String userId,
			String token, String id) throws Exception {
		ActionResult ret = new ActionResult();
		ret.setCode(-1);
		ret.setMsg("未知错误，请检查是否联网正常!");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("id", id);
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "deleteContentUrl"), params);
			if (tmp == null) {
				return ret;
			}
			ActionResult m1 = JSONHelper.convertToObject(tmp,
					ActionResult.class);
			if (m1 == null) {
				return ret;
			}
			ret = m1;
		} catch (Exception e) {
			ret.setCode(-1);
			ret.setMsg(errorText);
		}
		return ret;
	}

	/**
	 * Same request shape as deleteReply, sent to the deleteBlessingUrl endpoint.
	 */
	public ActionResult deleteBlessing(Context context, String userId,
			String token, String id) throws Exception {
		ActionResult ret = new ActionResult();
		ret.setCode(-1);
		ret.setMsg("未知错误，请检查是否联网正常!");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("id", id);
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "deleteBlessingUrl"), params);
			if (tmp == null) {
				return ret;
			}
			ActionResult m1 = JSONHelper.convertToObject(tmp,
					ActionResult.class);
			if (m1 == null) {
				return ret;
			}
			ret = m1;
		} catch (Exception e) {
			ret.setCode(-1);
			ret.setMsg(errorText);
		}
		return ret;
	}

	/**
	 * Always sends device set to android. The method returns an empty VersionInfo when there is no
	 * reply, the converted value on success, and null on exception.
	 */
	public VersionInfo getVersionInfo(Context context) throws Exception {
		VersionInfo ret = new VersionInfo();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("device", "android");
		VersionInfo m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "versionUrl"), params);
			if (tmp == null) {
				return ret;
			}
			m1 = JSONHelper.convertToObject(tmp,
					VersionInfo.class);
		} catch (Exception e) {
			return null;
		}
		return m1;
	}

	/**
	 * 意见反馈
	 * 
	 * @param context
	 * @param userid
	 * @param name
	 * @param phone
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public Boolean feedback(Context context, String userid, String name,
			String phone, String content) throws Exception {
		// There is no JSON conversion: the endpoint is expected to reply with a plain boolean
		// word.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", userid);
		params.put("name", name);
		params.put("phone", phone);
		params.put("content", content);
		try {
			String ret = getRemoteObject(context,
					Util.getConfig(context, "feedbackUrl"), params);
			// Only a body equal to true, ignoring case, counts as success. A null body fails this
			// test, so a missing network returns false.
			if ("true".equalsIgnoreCase(ret)) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * 消息
	 * 
	 * @param context
	 * @param userId
	 *            宾客userId
	 * @param token
	 *            宾客token
	 * @return List<Msg>
	 */
	public List<Msg> getMessage(Context context, String userId, String token)
			throws Exception {
		// Returns the converted list directly, with no intermediate variable. The outcomes are
		// still an empty list with no reply, the list on success, and null on exception.
		List<Msg> ret = new ArrayList<Msg>();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "messageUrl"), params);
			if (tmp == null) {
				return ret;
			}
			return JSONHelper.convertToList(tmp, Msg.class);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 好友列表
	 * 
	 * @param context
	 * @param userId
	 * @param token
	 * @return
	 */
	public List<Friend> getFriends(Context context, String userId, String token)
			throws Exception {
		// Same structure as getMessage, posting userId and token to friendsUrl and converting the
		// reply into Friend items.
		List<Friend> ret = new ArrayList<Friend>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "friendsUrl"), params);
			if (tmp == null) {
				return ret;
			}
			return JSONHelper.convertToList(tmp, Friend.class);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 新建餐桌
	 * 
	 * @param context
	 * @param userId
	 * @param token
	 * @param roundId
	 * @param tableName
	 * @param capacity
	 * @param demo
	 * @return
	 */
	public ActionResult addTable(Context context, String userId, String token,
			String roundId, String tableName, String capacity, String demo)
			throws Exception {
		// roundId is sent under the key round and tableName under name. Capacity is passed as a
		// string and is not checked before sending.
		ActionResult ret = new ActionResult();
		ret.setCode(-1);
		ret.setMsg("未知错误，请检查是否联网正常!");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("round", roundId);
		params.put("name", tableName);
		params.put("capacity", capacity);
		params.put("demo", demo);

		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "addTableUrl"), params);
			if (tmp == null) {
				return ret;
			}
			ActionResult m1 = JSONHelper.convertToObject(tmp,
					ActionResult.class);
			if (m1 == null) {
				return ret;
			}
			ret = m1;
		} catch (Exception e) {
			ret.setCode(-1);
			ret.setMsg(errorText);
		}
		return ret;
	}

	/**
	 * 修改餐桌
	 * 
	 * @param context
	 * @param userId
	 * @param token
	 * @param tableId
	 * @param tableName
	 * @param capacity
	 * @param demo
	 * @return
	 */
	public ActionResult editTable(Context context, String userId, String token,
			String tableId, String tableName, String capacity, String demo)
			throws Exception {
		// Identifies the table by the key tid, unlike getTableInfo, which sends tableId.
		ActionResult ret = new ActionResult();
		ret.setCode(-1);
		ret.setMsg("未知错误，请检查是否联网正常!");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("tid", tableId);
		params.put("name", tableName);
		params.put("capacity", capacity);
		params.put("demo", demo);

		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "editTableUrl"), params);
			if (tmp == null) {
				return ret;
			}
			ActionResult m1 = JSONHelper.convertToObject(tmp,
					ActionResult.class);
			if (m1 == null) {
				return ret;
			}
			ret = m1;
		} catch (Exception e) {
			ret.setCode(-1);
			ret.setMsg(errorText);
		}
		return ret;
	}

	/**
	 * 删除餐桌
	 * 
	 * @param context
	 * @param userId
	 * @param token
	 * @param tableId
	 * @return
	 */
	public ActionResult deleteTable(Context context, String userId,
			String token, String tableId) throws Exception {
		// Sends only the credentials and tid. The result follows the shared action pattern.
		ActionResult ret = new ActionResult();
		ret.setCode(-1);
		ret.setMsg("未知错误，请检查是否联网正常!");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("tid", tableId);

		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "deleteTableUrl"), params);
			if (tmp == null) {
				return ret;
			}
			ActionResult m1 = JSONHelper.convertToObject(tmp,
					ActionResult.class);
			if (m1 == null) {
				return ret;
			}
			ret = m1;
		} catch (Exception e) {
			ret.setCode(-1);
			ret.setMsg(errorText);
		}
		return ret;
	}

	/**
	 * 添加宾客/礼金
	 * 
	 * @param context
	 * @param userId
	 * @param token
	 * @param roundId
	 * @param userName
	 * @param relationship
	 * @param cash
	 * @param type
	 *            添加类型
	 * @param count
	 * @param demo
	 * @return
	 * @throws Exception
	 */
	public ActionResult addGuest(Context context, String userId, String token,
			String roundId, String userName, String relationship, String cash,
			String type, String count, String demo) throws Exception {
		// Here roundId goes out under the key roundId, not round as in addTable. cash and count
		// are sent as strings even when the type entry does not use them.
		ActionResult ret = new ActionResult();
		ret.setCode(-1);
		ret.setMsg("未知错误，请检查是否联网正常!");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("roundId", roundId);
		params.put("name", userName);
		params.put("relationship", relationship);
		params.put("type", type);
		params.put("cash", cash);
		params.put("count", count);
		params.put("demo", demo);

		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "addGuestUrl"), params);
			if (tmp == null) {
				return ret;
			}
			ActionResult m1 = JSONHelper.convertToObject(tmp,
					ActionResult.class);
			if (m1 == null) {
				return ret;
			}
			ret = m1;
		} catch (Exception e) {
			ret.setCode(-1);
			ret.setMsg(errorText);
		}
		return ret;
	}

	/**
	 * 修改宾客信息
	 * 
	 * @param context
	 * @param userId
	 * @param token
	 * @param guestId
	 * @param roundId
	 * @param userName
	 * @param relationship
	 * @param cash
	 * @param type
	 * @param count
	 * @param demo
	 * @return
	 * @throws Exception
	 */
	public ActionResult editGuest(Context context, String userId,
			String token, String guestId, String roundId, String userName,
			String relationship, String cash, String type, String count,
			String demo) throws Exception {
		// The guest is identified under the key joinId. The other keys match addGuest, so a full
		// set of values is sent on every edit.
		ActionResult ret = new ActionResult();
		ret.setCode(-1);
		ret.setMsg("未知错误，请检查是否联网正常!");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("joinId", guestId);
		params.put("roundId", roundId);
		params.put("name", userName);
		params.put("relationship", relationship);
		params.put("type", type);
		params.put("cash", cash);
		params.put("count", count);
		params.put("demo", demo);

		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "editGuestUrl"), params);
			if (tmp == null) {
				return ret;
			}
			ActionResult m1 = JSONHelper.convertToObject(tmp,
					ActionResult.class);
			if (m1 == null) {
				return ret;
			}
			ret = m1;
		} catch (Exception e) {
			ret.setCode(-1);
			ret.setMsg(errorText);
		}
		return ret;
	}

	/**
	 * 删除宾客信息
	 * 
	 * @param context
	 * @param userId
	 * @param token
	 * @param guestId
	 * @return
	 * @throws Exception
	 */
	public ActionResult deleteGuest(Context context, String userId,
			String token, String guestId) throws Exception {
		// Uses the same joinId key as editGuest, with only the credentials added.
		ActionResult ret = new ActionResult();
		ret.setCode(-1);
		ret.setMsg("未知错误，请检查是否联网正常!");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("joinId", guestId);

		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "deleteGuestUrl"), params);
			if (tmp == null) {
				return ret;
			}
			ActionResult m1 = JSONHelper.convertToObject(tmp,
					ActionResult.class);
			if (m1 == null) {
				return ret;
			}
			ret = m1;
		} catch (Exception e) {
			ret.setCode(-1);
			ret.setMsg(errorText);
		}
		return ret;
	}

	/**
	 * 获取轮数列表
	 * 
	 * @param context
	 * @param userId
	 * @param token
	 * @return
	 * @throws Exception
	 */
	public List<Round> getRounds(Context context, String userId, String token)
			throws Exception {
		// Returns an empty list when there is no reply, the Round list on success, and null on
		// exception.
		List<Round> ret = new ArrayList<Round>();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);

		List<Round> m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "roundsUrl"), params);
			if (tmp == null) {
				return ret;
			}
			m1 = JSONHelper.convertToList(tmp, Round.class);
		} catch (Exception e) {
			return null;
		}
		return m1;
	}

	/**
	 * 获取宾客关系列表
	 * 
	 * @param context
	 * @param userId
	 * @param token
	 * @param roundId
	 * @param relationId
	 * @return List<GuestRelation>
	 * @throws Exception
	 */
	public List<GuestRelation> getRelations(Context context, String userId,
			String token, String roundId, String relationId) throws Exception {
		// relationId is normalised before sending, and the rest follows the list pattern.
		List<GuestRelation> ret = new ArrayList<GuestRelation>();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("roundId", roundId);
		// A null or empty relationId is replaced by the integer 0. For example, "" becomes 0,
		// while "5" is sent unchanged as the string "5".
		if (relationId == null || "".equals(relationId)
				|| relationId.length() == 0) {
			params.put("relationId", 0);
		} else {
			params.put("relationId", relationId);
		}

		List<GuestRelation> m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "relationsUrl"), params);
			if (tmp == null) {
				return ret;
			}
			m1 = JSONHelper.convertToList(tmp, GuestRelation.class);
		} catch (Exception e) {
			return null;
		}
		return m1;
	}

	/**
	 * 获取轮次餐桌列表
	 * 
	 * @param context
	 * @param userId
	 * @param token
	 * @param roundId
	 * @return
	 * @throws Exception
	 */
	public RoundTable getRoundTables(Context context, String userId,
			String token, String roundId) throws Exception {
		// Converts the whole reply into one RoundTable object. An empty RoundTable means no usable
		// reply; null means an exception.
		RoundTable ret = new RoundTable();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("roundId", roundId);

		RoundTable m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "roundTablesUrl"), params);
			if (tmp == null) {
				return ret;
			}
			m1 = JSONHelper.convertToObject(tmp, RoundTable.class);
		} catch (Exception e) {
			return null;
		}
		return m1;
	}

	/**
	 * 查询餐桌信息
	 * 
	 * @param context
	 * @param userId
	 * @param token
	 * @param tableId
	 * @return
	 * @throws Exception
	 */
	public Table getTableInfo(Context context, String userId, String token,
			String tableId) throws Exception {
		// Sends the table id under tableId and converts the reply into a single Table.
		Table ret = new Table();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("tableId", tableId);

		Table m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "tableInfoUrl"), params);
			if (tmp == null) {
				return ret;
			}
			m1 = JSONHelper.convertToObject(tmp, Table.class);
		} catch (Exception e) {
			return null;
		}
		return m1;
	}

	/**
	 * 获取宾客信息
	 * 
	 * @param context
	 * @param userId
	 * @param token
	 * @param guestId
	 * @return
	 * @throws Exception
	 */
	public Guest getGuestInfo(Context context, String userId, String token,
			String guestId) throws Exception {
		// Sends the guest id under guestId. The same three outcomes apply, with an empty Guest as
		// the no-reply value.
		Guest ret = new Guest();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("guestId", guestId);

		Guest m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "guestInfoUrl"), params);
			if (tmp == null) {
				return ret;
			}
			m1 = JSONHelper.convertToObject(tmp, Guest.class);
		} catch (Exception e) {
			return null;
		}
		return m1;
	}

	/**
	 * 获取宾客/礼金列表
	 * 
	 * @param context
	 * @param userId
	 * @param token
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public List<Guest> getGuests(Context context, String userId, String token,
			String type) throws Exception {
		// One endpoint, guestCashUrl, serves this list. The type string is forwarded as is to
		// select which entries the server returns.
		List<Guest> ret = new ArrayList<Guest>();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("type", type);

		List<Guest> m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "guestCashUrl"), params);
			if (tmp == null) {
				return ret;
			}
			m1 = JSONHelper.convertToList(tmp, Guest.class);
		} catch (Exception e) {
			return null;
		}
		return m1;
	}

	/**
	 * 获取轮次礼金
	 * 
	 * @param context
	 * @param userId
	 * @param token
	 * @return List<RoundCash>
	 * @throws Exception
	 */
	public List<RoundCash> getRoundCashesInfo(Context context, String userId,
			String token) throws Exception {
		// Takes only the credentials and converts the reply into one RoundCash per entry in the
		// JSON list.
		List<RoundCash> ret = new ArrayList<RoundCash>();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);

		List<RoundCash> m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "roundCashUrl"), params);
			if (tmp == null) {
				return ret;
			}

			m1 = JSONHelper.convertToList(tmp, RoundCash.class);
		} catch (Exception e) {
			return null;
		}
		return m1;
	}

	/**
	 * 获取次序礼金列表
	 * 
	 * @param context
	 * @param userId
	 * @param token
	 * @param roundId
	 * @return
	 * @throws Exception
	 */
	public List<CashGuests> getRelationCashesInfo(Context context,
			String userId, String token, String roundId) throws Exception {
		// Takes a roundId and converts the reply into CashGuests groups. The relation ids in that
		// reply can then be passed to getCashesInfoByRelation.
		List<CashGuests> ret = new ArrayList<CashGuests>();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("roundId", roundId);

		List<CashGuests> m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "relationCashUrl"), params);
			if (tmp == null) {
				return ret;
			}

			m1 = JSONHelper.convertToList(tmp, CashGuests.class);
		} catch (Exception e) {
			return null;
		}
		return m1;
	}

	/**
	 * 根据次序获取礼金宾客
	 * 
	 * @param context
	 * @param userId
	 * @param token
	 * @param roundId
	 * @param relationId
	 * @return
	 * @throws Exception
	 */
	public List<Guest> getCashesInfoByRelation(Context context, String userId,
			String token, String roundId, String relationId) throws Exception {
		// Sends both relationId and roundId, with no normalisation of an empty relationId, unlike
		// getRelations.
		List<Guest> ret = new ArrayList<Guest>();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("relationId", relationId);
		params.put("roundId", roundId);

		List<Guest> m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "guestsByRelationUrl"), params);
			if (tmp == null) {
				return ret;
			}
			m1 = JSONHelper.convertToList(tmp, Guest.class);

		} catch (Exception e) {
			return null;
		}
		return m1;
	}

	/**
	 * 获取分类礼金列表
	 * 
	 * @param context
	 * @param userId
	 * @param token
	 * @return
	 * @throws Exception
	 */
	public List<CashGuests> getTypeCashesInfo(Context context, String userId,
			String token) throws Exception {
		// Takes only the credentials and returns CashGuests groups, with an empty list on no reply
		// and null on exception.
		List<CashGuests> ret = new ArrayList<CashGuests>();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);

		List<CashGuests> m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "typeCashUrl"), params);
			if (tmp == null) {
				return ret;
			}

			m1 = JSONHelper.convertToList(tmp, CashGuests.class);
		} catch (Exception e) {
			return null;
		}
		return m1;
	}

	/**
	 * 根据分类获取礼金宾客
	 * 
	 * @param context
	 * @param userId
	 * @param token
	 * @param guestType
	 * @return
	 * @throws Exception
	 */
	public List<Guest> getCashesInfoByType(Context context, String userId,
			String token, String guestType) throws Exception {
		// The guestType argument is sent under the key guestType, and the reply is converted into
		// Guest items.
		List<Guest> ret = new ArrayList<Guest>();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		params.put("guestType", guestType);

		List<Guest> m1 = null;
		try {
			String tmp = getRemoteObject(context,
					Util.getConfig(context, "guestsByTypeUrl"), params);
			if (tmp == null) {
				return ret;
			}
			m1 = JSONHelper.convertToList(tmp, Guest.class);
		} catch (Exception e) {
			return null;
		}
		return m1;
	}

}
