/*
 * Uploads one file on a new thread through HttpClient and hands the parsed ActionResult to a
 * MemberEditActivity's handler. When the upload throws a RuntimeException or the reply does not
 * parse, it substitutes code -1 with a failure message. getInstance lazily creates one shared
 * instance.
 */
package com.syrezo.wedding.utils;

import java.io.File;
import java.util.Map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanmelin.http.client.HttpClient;
import com.syrezo.wedding.activity.MemberEditActivity;
import com.syrezo.wedding.bean.ActionResult;
import com.syrezo.wedding.dao.JSONHelper;

public class UpLoadUtil {

	private static UpLoadUtil upLoadUtil;

	public static synchronized UpLoadUtil getInstance() {
		if (upLoadUtil == null) {
			upLoadUtil = new UpLoadUtil();
		}
		return upLoadUtil;
	}

	/**
	 * 在新线程中上传文件, 结果(ActionResult "actionResult")发给MemberEditActivity的handler
	 * @param fileKey 文件的参数名
	 */
	public void uploadFile(final Context context, final String filePath, String fileKey,
			final String requestURL, final Map<String, String> params) {
		// Writes into the caller's map before the thread starts, so the map must be mutable.
		params.put("http_upload_fileObjName", fileKey);
		new Thread() {
			public void run() {
				ActionResult result = null;
				try {
					String ret = new HttpClient().upload(requestURL, params, new File(filePath));
					result = JSONHelper.convertToObject(ret, ActionResult.class);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				if (result == null) {
					result = new ActionResult();
					result.setCode(-1);
					result.setMsg("上传失败");
				}
				// context must be a MemberEditActivity; the message is delivered on its handler's
				// thread.
				Handler handler = ((MemberEditActivity) context).getHandler();
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putSerializable("actionResult", result);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();
	}
}
