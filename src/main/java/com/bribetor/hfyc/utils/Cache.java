/*
 * Holds app-wide state as public static fields that other classes read and write directly: the
 * signed-in user's profile values, device and screen details, account figures such as points and
 * remaining flow, and server-supplied lists and maps. Nothing here has accessors or locking. Most
 * strings start as null until assigned. HAS_NEWS starts false, INTEGRAL and SIGN_JIFEN start at
 * "0", and every list and map is created empty so callers can add to it without a null check.
 */
package com.bribetor.hfyc.utils;

import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cache {

	//服务器请求地址
	public static String serverUrl;

	//缓存的用户手机号码
	public static String USER_MDN;

	public static String USER_NAME;
	//缓存的用户ID
	public static String USER_ID;

	//缓存的用户密码
	public static String USER_PASSWORD;

	//缓存的用户头像地址
	public static String USER_FACE;

	//缓存的用户昵称
	public static String USER_NICK;

	//缓存的用户地址
	public static String USER_ADDRESS;

	//缓存的用户生日
	public static String USER_BIETH_DAY;
	//用户修改生日的次数
	public static String BIETH_DAY_EDIT_NUM;

	//缓存的用户等级
	public static String USER_LEVEL;

	//缓存的用户等级名称
	public static String USER_LEVEL_NAME;

	public static String USER_SEX;

	//是否有新消息
	public static Boolean HAS_NEWS = false;

	//当前账户积分
	public static String INTEGRAL = "0";

	//当前账户标签图片地址
	public static String USER_LABEL;

	//当前手机界面的分辨率宽度
	public static int screenWidth;

	//当前手机界面的分辨率高度
	public static int screenHeight;

	/**
	 * Full display metrics, kept beside the separate screenWidth and screenHeight values.
	 */
	public static DisplayMetrics DISPLAY;

	public static String IMSI;

	public static String IMEI;

	public static String REGISTER_TIME;

	public static String REGISTER_RANKING;

	public static String REWARD_TIME;
	//当前手机预留百分比额度
	public static String BILL_RESIDUAL;

	//缓存的详单信息
	public static String FLOW_USED;

	//用户详单信息更新时间
	public static String USER_INFO_UPDATE_TIME;

	//缓存的累计消费金额
	public static String BILL_CURRENT;

	public static List<Map<String, Object>> listSysInfo = new ArrayList<Map<String,Object>>();

	public static String PHONE_MODEL;

	public static String OS_VER;

	public static String CLIENT_VER;

	//缓存的剩余流量
	public static String FLOW_RESIDUAL;

	//短信发送的类型，是否设置成自动发送。
	public static String SEND_TYPE;

	//设置中的短信发送类型，是否设置成自动发送。
	public static String USER_SETTING_SEND_TYPE;

	public static List<Map<String,Object>> flowClassList = new ArrayList<Map<String,Object>>();

	public static String ShareAppText = "我正在使用“话费易查”，流量超精准实时监控，打折流量爽翻天！";
	
	/**
	 * Template with one %s slot for the verification code, e.g. formatting it with "123456" puts
	 * that code in the slot's place.
	 */
	public static String  SMSText= "话费易查验证码：%s，5分钟内输入有效，切勿向任何人泄露短信内容。【话费易查】";

	public static String SIGN_FLAG;

	//欢迎页图片地址
	public static String WelcomeImageUrl = "";

	public static String SIGN_JIFEN = "0";

	public static String SIGN_MSG = "";



	/**
	 * ShareText, ShareTextID and GoodsTypeClick start as empty strings rather than null, so string
	 * methods can be called on them before assignment.
	 */
	public static String ShareText = "";

	public static String ShareTextID ="";

	public static String GoodsTypeClick= "";

	public static List<Map<String,Object>> UserRemarksList = new ArrayList<Map<String,Object>>();

	public static Map<String, Object> HotFlowInfo = new HashMap<String, Object>();

}
