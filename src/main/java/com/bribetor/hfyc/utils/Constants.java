/*
 * Gathers the app's fixed settings in one place: request and response field names, the response
 * code values, relative service paths, key names for saved user details, left and right display
 * mode codes, paging defaults and a seconds count. Nearly all are string or int literals.
 * DEBUG_LOG is the exception, read from Configuration once when the class initializes, so later
 * changes there are not seen. The two non-final fields, indexStr and flowindexStr, also break the
 * pattern and start as null.
 */
package com.bribetor.hfyc.utils;

/**
 * 系统主要配置项
 */
public class Constants {
    /**
     * 调试日志开关
     */
    public static final String DEBUG_LOG = Configuration.getDebugLogSign();
    /**
     * 系统log标签
     */
    public static final String SYS_TAG = "tag_log";
    /**
     * 系统响应编码字符集
     */
    public static final String CHAR_SET = "UTF-8";
    /**
     * 用户ID
     */
    public static final String USER_ID = "user_id";
    /**
     * Bare key names; the value "iflow" is the same text as the first segment of paths such as
     * USER_LOGIN, so search by full value when tracing use.
     */
    public static final String IFLOW = "iflow";
    public static final String IFLOWSIGN = "iflowSign";
    /**
     * 短信验证码
     */
    public static final String SMS_CODE = "user_msg_code";
    public static final String USER_SIGN = "user_sign";
    /**
     * 用户名
     */
    public static final String USER_NAME = "user_name";
    /**
     * 系统请求用户密码
     */
    public static final String USER_PASSWORD = "user_password";
    /**
     * 手机号
     */
    public static final String USER_MDN = "user_MDN";

    /**
     * 响应编码与响应消息字段
     */
    public static final String RESPONSE_CODE = "resCode";
    /**
     * The value under resCode is one of the four-character strings below, e.g. "0000" for success,
     * so compare it as text with equals, not with == and not as a number, since parsing would turn
     * "0001" into 1.
     */
    public static final String RESPONSE_MSG = "resMsg";

    /**
     * 请求服务器访问成功标识
     */
    public static final String RESPONSE_SUCCESS = "0000";
    /**
     * 请求服务器访问失败标识
     */
    public static final String RESPONSE_FAILED = "0001";
    /**
     * 用户已存在
     */
    public static final String RESPONSE_ALREADY_HAS = "0002";
    /**
     * 非法用户标识
     */
    public static final String RESPONSE_ILLEGAL_USERS = "0003";
    /**
     * 当前无网络连接
     */
    public static final String SYS_NET_ERROY = "亲,网络不给力！";
    /**
     * 短信状态
     */
    public static final String SMSPWD = "smspwd";

    /**
     * 短信接受方式
     */
    public static final String SMS_TEXT = "smsText";

    /**
     * 详单查询
     */
    public static final String CHECK_MONTH = "flowUsedInfo/flowUsedInfoService";
    /**
     * 详单查询
     */
    public static final String CHECK_TAOCAN = "flowUsedDetail/packageUsedDetailList";
    /**
     * 详单查询
     */
    public static final String CHECK_APP = "flowUsedDetail/flowUsedDetailService";
    /**
     * 消息列表
     */
    public static final String NEWS_NEWSLISTSERVICE = "news/newsListService";
    /**
     * 消息详细列表
     */
    public static final String NEWS_NEWSSERVICE = "news/newsService";
    /**
     * 消息更新接口接口
     */
    public static final String NEWS_UPDATENEWS = "news/updateNews";
    /**
     * 用户登录接口
     */
    public static final String USER_LOGIN = "iflow/login";
    /**
     * 解约接口
     */
    public static final String UNSUBSCRIBE_SERVICE = "users/userQueryService";
    /**
     * 分享列表接口
     */
    public static final String SHARE_LIST = "shareRecode/shareInfoList";
    /**
     * 分享点击更新接口
     */
    public static final String SHARE_RECORDS_CLICKS = "shareRecode/shareInfoUpdata";
    /**
     * 广告列表接口
     */
    public static final String ADVERTLIST = "advertList";
    
    
    
    /**
     * 广告
     */
    public static final String ADVERT = "advert";


    /**
     * 广告模块活动列表
     */
    public static final String ADVERT_ACTIVTY_LIST = "advert/getActivityList";

    /**
     * Service paths here are relative with no leading slash, mostly module/service pairs such as
     * "iflow/login"; APP, ADVERT and ADVERTLIST are single words with no slash.
     */
    public static final String APP = "app";

    /**
     * 积分商城流量查询接口
     */
    public static final String FLOW_EXCHANGE = "flowExchangeService/flowExchange";

    /**
     * 积分兑换
     */
    public static final String IFLOW_EXCHANGE_SERVICE = "iflowOrder/iflowExchangeService";

    /**
     * 用户积分详情
     */
    public static final String GetIntegralList = "iflowJifen/iflowJifenList";

    /**
     * 注册接口
     */
    public static final String USER_REGISTERATION = "iflow/userRegistration";
    /**
     * 密码修改接口
     */
    public static final String USER_PWDCHANGE = "iflow/userPwdChange";
    /**
     * 发送验证码接口
     */
    public static final String GET_SMS = "messageSend/messageService";

    /**
     * 金额兑换流量接口
     */
    public static final String TELEPHONE_FEE_EXCHANGE = "flowExchangeService/telephoneFeeExchange";

    /**
     * 套餐列表接口
     */
    public static final String FLOWPACKAGE_LIST = "flowPackage/flowPackageList";

    /**
     * 积分商城套餐子列表接口
     */
    public static final String FLOWPACKAGE_SUB_LIST = "flowPackage/flowPackageSubList";

    /**
     * 积分商城套餐详情接口
     */
    public static final String FLOWPACKAGE_INFO = "flowPackage/flowPackageDetailInfo";

    /**
     * 兑换套餐接口
     */
    public static final String FLOWPACKAGE_Order = "iflowOrder/iflowOrderService";

    /**
     * 退订套餐接口
     */
    public static final String FLOWPACKAGE_UNORDER_3G = "iflowOrder/iflowOrderCancelService";

    /**
     * 客服信息接口
     */
    public static final String CLIENTSERVICE_CLIENTINFO = "clientservice/clientInfo";

    /**
     * 意见反馈接口
     */
    public static final String OpinionFeedback = "feedback/feedBackService";

    /**
     * 兑换须知接口
     */
    public static final String EXPLAIN_INFO = "explain/ExplainInfo";

    /**
     * 分享记录录入
     */
    public static final String SHARE_RECORDS_SERVICE="shareRecode/shareRecordAdd";

    public static final String GOODS_SUB_LIST = "goodsService/goodsSubList";

    /**
     * 抽奖记录录入
     * 
     */
    public static final String USER_REWARD_ADD="rewardService/rewardAdd";

    public static final String USER_LOTTORY_SERVICE="rewardService/rewardPrizeInfoList";

    /**
     * 4g订购流量包
     */
    public static final String FLOWPACKAGE_Order_4G="orderIflowFour/orderIflowFourService";

    /***
     * 4g退定流量包
     */
    public static final String FLOWPACKAGE_UNORDER_4G="orderIflowFour/orderCancelIflowFourService";
    /**
     * 更新用户头像
     */
    public static final String UPDATE_USER_FACE="users/updateUserFace";


    /**
     * Profile update paths; all share the users/ prefix with UPDATE_USER_FACE above.
     */
    public static final String UPDATE_USER_NICK="users/updateUserNick";

    public static final String UPDATE_USER_ADDRESS="users/updateUserAddress";

    public static final String UPDATE_USER_SEX="users/updateUserSex";

    public static final String UPDATE_USER_PWD="users/updateUserPwd";

    public static final String USER_UPDATE_INFO="users/updateUserInfo";

    /**
     * getAppList and getAppInfo are single-segment paths, unlike the module/service pairs.
     */
    public static final String GET_APP_LIST="getAppList";

    public static final String USER_UPDATE_SEND_TYPE="users/updateUserSendType";

    public static final String SIGN_LOG="signLog";

    /**
     * Password operation types as strings: "1" for change, "2" for a forgotten password.
     */
    public static final String PSWD_TYPE_FORGET="2";
    public static final String PSWD_TYPE_CHANGE="1";
    
    /**
     * Verification code types; "1" here means password change and equals PSWD_TYPE_CHANGE, but the
     * two sets are separate codes, so do not use one in place of the other.
     */
    public static final String VERCODE_TYPE_REGISTER="0";
    public static final String VERCODE_TYPE_CHANGE_PWD="1";


    public static final String GET_APP_INFO="getAppInfo";

    /**
     * Activity log path under the advert/ module, like the activity list and info paths below.
     */
    public static final String SET_ACTIVITY="advert/activityLog";


    public static final String getUserBillInfo="user/userExtendInfoList";

    public static final String REFRESH_DOWN_CNT = "refreshDownCnt";

    /**
     * Same value as ADVERT_ACTIVTY_LIST, so both constants name one path; changing only one would
     * split callers between two paths.
     */
    public static  final String getActivityList="advert/getActivityList";

    public static  final String getActivityInfo="advert/getActivityInfo";

    /**
     * 登录之后保存登陆信息
     */
    public static final String SAVE_SETTING_INFO="tap_setting_info";

    /**
     * Key names for saved user details; the constant names match Cache field names, e.g.
     * USER_LEVEL here and Cache.USER_LEVEL, but these hold the key text "user_level", not the
     * value.
     */
    public static final String USER_LEVEL_NAME="user_level_name";

    public static final String USER_LEVEL="user_level";

    public static final String USER_LABEL="user_label";

    public static final String USER_ADDRESS="user_address";

    /**
     * The key text is "user_birth_day" although the constant reads BIETH, so searches for the
     * stored key must use the value.
     */
    public static final String USER_BIETH_DAY="user_birth_day";

    public static final String BIETH_DAY_EDIT_NUM="birth_day_edit_num";

    public static final String USER_SEX="user_sex";

    public static final String SEND_TYPE="send_type";

    public static final String USER_NICK="user_nick";

    public static final String USER_FACE="user_face";

    public static final String SHARE_TEXT="shareText";

    public static final String REGISTER_TIME="register_time";
    public static final String REGISTER_RANKING="register_ranking";

    public static final String REWARD_TIME="reward_time";

    public static final String USER_BILL_INFO="user_bill_info";


    public static final String FLOW_CLASS_LIST="flow_class_list";

    public static final String FLOW_USED="flow_used";

    public static final String HOT_FLOW_INFO="hot_flow_info";

    /**
     * Left-side modes run from 0 to 2. Hidden is 0 on both sides, so an int field left at its
     * default of 0 reads as hidden.
     */
    public static final int LEFT_TYPE_HIDDEN = 0;
    public static final int LEFT_TYPE_NOMAL = 1;
    public static final int LEFT_TYPE_BACK = 2;

    /**
     * Right-side modes 0 to 5; MESSAGE and MESSAGE_UNREAD differ only by code, 4 versus 5.
     */
    public static final int RIGHT_TYPE_HIDDEN = 0;
    public static final int RIGHT_TYPE_NOMAL = 1;
    public static final int RIGHT_TYPE_DELETE = 2;
    public static final int RIGHT_TYPE_FAV = 3;
    public static final int RIGHT_TYPE_MESSAGE = 4;
    public static final int RIGHT_TYPE_MESSAGE_UNREAD = 5;

    /**
     * The only non-final fields in this class, so unlike the rest they can be reassigned at run
     * time; both start as null.
     */
    public static String indexStr;
    public static String flowindexStr;

    public static final int TOTAL_SEC = 60;//总秒数


    /**
     * 每页数据大小
     */
    public static final int PAGE_SIZE = 10;
    /**
     * 页码
     */
    public static final int PAGE_INDEX = 0;
}
