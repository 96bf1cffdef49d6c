/*
 * Collects shared constants: user-facing texts, string keys, role names, status labels and integer
 * result codes. CookiesManager uses COOKIEKEY, COOKIEVALUE and PHONECHANGE as SharedPreferences
 * keys, so their literal values are what is stored on the device. The names and services arrays
 * are public static but not final, so any code can replace or edit them at runtime.
 */
package com.obnelia.neighborhoodapp.utils;

public class ConstantValue {
    public static final long INTERVALTIME=3;
    /**
     * Ends with a space, so a reason can follow it directly; FailReasonNULL below covers the case
     * with no reason.
     */
    public static final String FailReason="失败原因 ";
    //程序名称
    public static final String AppName="邻家";
    //再次输入验证码
    public static final String InputValidateCode="输入验证码";

    //maincontent
    public static final String MAIN_CONTENT="main_content";
    //消息列表
    public static final String MESSAGEITEM="messageItem";
    //地址列表
    private static final String CONTACTITEM="contactItem";
    //消息详情
    public static final String ACTIVITYNAME="ACTIVITYNAME";
    //菜单名称
    public static String[] names = new String[] { "我的社区","我的工单", "我的投诉",
            "我的车证","修改密码", "联系邻家" };
    //社区服务
    public static String[] services = new String[] { "物业服务","投诉申请" };
    //注册标题
    public static final String RegisterTitle="注册邻家";
    //WEB 错误信息  失败原因 +NULL
    public static final String NetCrash="网络连接失败,访问服务器失败 ";
    //网络返回数据 网络无返回数据,返回体为空
    public static final String ResponseBodyNULL="网络无返回数据,返回体为空";
    public static final String ResponseCODEFAIL="访问服务器失败";
    public static final String ResponseCODESUCESS="访问服务器成功";
    //登陆页面
    public static final String LoginUI="登录页面";
    //是否需要清除cookie的标记
    public static final String PHONECHANGE="phoneChange";
    public static final String TOKENNAME="TOKENNAME";
    public static final String TOKENVALUE="TOKENVALUE";
    public static final String COOKIENAME="COOKIENAME";
    /**
     * CookiesManager stores the first cookie's value under this key and its name under COOKIEKEY,
     * not COOKIENAME. Changing either string stops previously saved values from being found.
     */
    public static final String COOKIEVALUE="COOKIEVALUE";
    //请求cookie
    public static final String COOKIEKEY="COOKIEKEY";
    //身份验证
    public static final String LoginInApp="身份验证";
    //密码设置
    public static final String PasswordSet="密码设置";
    public static final String FailReasonNULL="失败原因未知";
    //手机 验证码登录
    public static final int DEVICETYPE=3;
    //注册随时传递参数
    public static final String CHANNELID="channelId";
    /**
     * DEVICETYPE, USERTYPE and URL_TYPE all hold 3, so they cannot be told apart by value.
     */
    public static final int USERTYPE=3;
    // 手机传递
    public static final int URL_TYPE=3;
    //手机号码传递取值
    public static final String ROLE="role";
    //业主
    public static final String ROLE_EMPLOYER="employer";
    //物业
    public static final String ROLE_EMPLOYEE="employee";

    //个人一级资料
    public static final String PERSONALNAME="person_name";
    public static final String PERSONALEMAIL="email";
    public static final String PERSONALDUTY="personalduty";
    public static final String AVATAR="headimage";
    //公司名称
    public static final String COMNAME="companyname";
    //登录跳转
    public static final String KIND="WHICHKIND";
    //下拉刷新标识
    public static final String COMMINGNEWSFLAG="LastServiceTip";
    //上一次消息
    public static final String LASTMSG="LastMsg";
    //上一次未读消息
    public static final String NOREADMSG="NoReadMsg";
    //最新一条未读工单列表
    public static final String NOREADSERVICETIP="NoReadServiceTip";
    /**
     * Holds the same string as COMMINGNEWSFLAG, so the two names refer to one key, and a value
     * stored under either is read back by both.
     */
    public static final String LASTSERVICETIP="LastServiceTip";
    //工单
    public static final String SERVICEITEM="serviceItem";
    //记录
    private static final String RECORDITEM="recordItem";
    //存储登录
    public static final boolean Flag=true;
    //保存用户名 密码key
    public static final String ACCOUNTID="AccountId";
    public static final String ACCOUNTPWD="AccountPwd";
    //前一个用户
    public static final String PREACCOUNTID="PreAccountId";
    //物业id
    public static final String PROPERTYID="PropertyId";
    /**
     * The value is the literal PropertyIName, which differs from the constant's name; renaming the
     * string changes the key itself.
     */
    public static final String PROPERTYNAME="PropertyIName";
    //最后一次工单刷新日期
    public static final String LASTNEWSDATE="lastnewsdate";
    public static final String EXITCODE="exitcode";
    public static final String Tip="提示信息";
    //投诉点击类型key
    //投诉
    public static final String COMPLAIN="投诉";
    //报修
    public static final String REPAIR="维修";
    //保洁
    public static final String CLEAN="保洁";

    //投诉状态
    public static final String REGISTERED="已登记";
    /**
     * The five status labels read registered, revisited, handled, evaluated and assigned; each one
     * is a distinct string.
     */
    public static final String REVISIT="已回访";
    public static final String FINISHED="已处理";
    public static final String ELEVATED="已评价";
    public static final String ASSIGNED="已指派";

    //投诉根据key跳转界面设置点击类型
    public static final String SINGLENEIGHBORHOOD="SINGLENEIGHBORHOOD";
    //保存当前选择物业id
    public static final String CURRENTSELECTED="CURRENTSELECTEDNEIGHBORHOOD";
    //后台返回所有保存投诉字段
    public static final String CURRENTPROJECTID="CURRENTPROJECTID";
    //后台返回所有保存投诉字段
    public static final String CURRENTPROJECTADDRESS="CURRENTPROJECTADDRESS";
    //后台返回所有楼栋字段
    public static final String BUILDING="building";
    //楼栋列表id
    public static final String CURRENTBUILDINGID="CURRENTBUILDINGID";
    //当前单元id
    public static final String CURRENTUNITID="CURRENTUNITID";
    //后台返回所有单元号信息
    public static final String CURRENTROOMNO="CURRENTROOMNO";

    /**
     * Three distinct result codes, 99 for failure, 100 for success and 101 for a web error, so
     * they can share one switch without clashing.
     */
    public static final int UPLOADSUCCESS=100;
    public static final int UPLOADFAIL=99;
    public static final int WEBERROR=101;
        /**
         * Notification source types: 1 for government and 2 for property.
         */
        public static final int NOTIFYGOVERNMENT=1;
    public static final int NOTIFYPROPERTY=2;
}
