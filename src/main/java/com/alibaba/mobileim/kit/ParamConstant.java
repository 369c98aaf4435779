/*
 * Holds the intent extra keys, action names and integer flags that the kit classes share.
 * UITransGate reads TMCLINET, which holds a package name rather than a key, and compares it with
 * the caller passed to ToGoodsInfo to decide whether to try a Tmall deep link first.
 */
package com.alibaba.mobileim.kit;

public class ParamConstant {
	public static final String SAMPLE_CALLER = "sampleCaller";

	public static final String ACTION_NAME = "action_name";
	public static final String ACTION_START_CHAT = "action_startChat";
	public static final String ACTION_START_WETTAO_CHAT = "action_startWeiTaoChat";
	public static final String ACTION_START_WEITAO_MSG_LIST = "action_startWeiTaoMsgList";
	public static final String ACTION_START_WWMSG_LIST = "action_startWWMsgList";
	/**
	 * Unlike the other constants this field is not final, so any code can reassign it at runtime.
	 */
	public static String ACTION_WAP = "action_wap";
	
	
	public final static String EXTRA_PARAMS = "extraParams";
	public static final String CALLER = "caller";
	public static final String BACKTIP = "backtip";
	public static final String TARGET_CLICK = "target_click";

	public static final String TOUSER = "to_user";
	public static final String ITEMID = "itemid";
	public static final String SHOWSELECT ="showselect";
	public static final String ORDERID = "orderid";
	public static final String MESSAGE = "message";
	
	public final static String USERID = "userid";
	public final static String FIRSTSTARTUP = "startup";
	public final static String TBBROWSER = "tbbrowser";
	public final static String TBCLIENT = "tbclient";
	/**
	 * Compared with String.equals against the caller argument, so the caller must be exactly this
	 * package name to take the Tmall path.
	 */
	public static final String TMCLINET = "com.tmall.wireless";
	public static final int ENABLE_REDIRECT_ACCOUNT = 1;
	public static final int DISABLE_REDIRECT_ACCOUNT = 0;
	public static final String REDIRECT_ACCOUNT_FLAG = "redirect_account_flag";
	
	
	public static final String OPEN_GAME_PLUGIN = "open_game_plugin";
}
