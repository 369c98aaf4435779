/*
 * Opens screens in other apps through intents: an item detail page and a web page. ToGoodsInfo
 * tries a Tmall deep link only when the caller is the Tmall package, then falls back to a generic
 * detail action. ToWebview uses an action and flags set earlier through setAction and setFlag,
 * then a fixed web-view action, then the system viewer. The action and flags live in static fields
 * that every caller shares.
 */
package com.alibaba.mobileim.kit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;

public class UITransGate {
	/**
	 * When null or empty, ToWebview skips the configured intent and goes straight to the fixed
	 * action.
	 */
	private static String sAction;
	/**
	 * Passed to setFlags, which replaces every flag on the intent; stays 0 until setFlag is
	 * called.
	 */
	private static int sFlag;
	public static void setAction( String action ){
		sAction = action;
	}
	public static void setFlag( int flags ){
		sFlag = flags;
	}
	/**
	 * 跳到详情
	 * @param ctx
	 * @param caller 调用者的包名
	 * @param goodsId
	 * @return
	 */
	public static boolean ToGoodsInfo(Context ctx, String caller,
			String goodsId) {
		// Stays true unless the input check fails or the generic detail launch throws.
		boolean isSucess = true;
		if (ctx != null && !TextUtils.isEmpty(goodsId)) {
			// On a successful launch this returns true at once; on ActivityNotFoundException or
			// SecurityException it falls through to the generic detail intent below.
			if(caller != null && caller.equals(ParamConstant.TMCLINET)){
				String url = "tmall://mobile.tmall.com/page/itemDetail?itemId=" + goodsId;
				String param = "tmall://tmallclient/?{\"action\":\"internal:url=" + url + "\"}";
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(param));
				try {
					ctx.startActivity(intent);
					return isSucess;
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
			
			Intent intent = new Intent();
			intent.setAction("action_start_tb_detail");
			// The caller extra is always the fixed value, not the caller argument.
			intent.putExtra("caller", "wangxin");
			intent.putExtra("item_id", goodsId);
			try {
				ctx.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				isSucess = false;
			} catch (SecurityException e) {
				e.printStackTrace();
				isSucess = false;
			}
		} else {
			// A null context or empty goodsId returns false without launching anything.
			isSucess = false;
		}
		return isSucess;
	}

	public static boolean ToWebview(Context context, String url) {
		// Only ActivityNotFoundException is caught here, so a SecurityException from this launch
		// reaches the caller.
		if(!TextUtils.isEmpty(sAction)){
			try {
				Intent intent = new Intent(sAction);
				intent.setFlags(sFlag);
				intent.putExtra("url",url);
				context.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				WxLog.w("ToWebview",e);
			}
		}
		try {

			// Second attempt, with FLAG_ACTIVITY_CLEAR_TOP instead of the configured flags.
			Intent intent = new Intent("COM_TAOBAO_TAE_SDK_TRADE_WEB_VIEW_ACTION");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("url", url);
			context.startActivity(intent);

		} catch (ActivityNotFoundException e) {
			WxLog.w("ToWebview",e);
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			// Last resort, with no try around it, so an ActivityNotFoundException here propagates
			// out of ToWebview.
			context.startActivity(it);
		}
		// Returns true whenever the method returns normally, so the result does not tell which of
		// the three intents opened.
		return true;
	}

}
