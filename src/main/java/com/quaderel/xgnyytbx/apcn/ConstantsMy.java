/*
 * Holds shared constant strings: base API and site addresses for two servers, app and
 * textbook-version IDs, and the WeChat OAuth endpoints for getting, refreshing and checking a
 * token and fetching user info.
 */
package com.quaderel.xgnyytbx.apcn;

public class ConstantsMy {
	public final static String rootUrl = "http://cz.example/index.php/api/";
	public final static String siteUrl = "http://cz.example";
	public final static String rootUrl2 = "http://cz.example/index.php/api2/";
	/**
	 * The xx pair serves old-user data; the word exercise fragment builds media URLs from
	 * xxsiteUrl when m_olduser is set.
	 */
	public final static String xxrootUrl = "http://xx.example/index.php/api/";
	public final static String xxsiteUrl = "http://xx.example";
	public final static String APP_ID="127";
	public final static String VERSION_BOOK_ID="127";//课本版本ID

	/**
	 * 第一步：获取access_token的url
	 */
	public final static String WX_APP_Access_Token_Url = "https://api.weixin.qq.com/sns/oauth2/access_token";
	/**
	 * 第二步：刷新access_token的url
	 */
	public final static String WX_APP_Refresh_Token_Url = "https://api.weixin.qq.com/sns/oauth2/refresh_token";

	/**
	 * 第三步：拉取用户信息的url
	 */
	public final static String  WX_APP_User_Info = "https://api.weixin.qq.com/sns/userinfo";
	/**
	 * 检验授权凭证（access_token）是否有效的url
	 */
	public final static String  WX_APP_Volidate_Access_Token_Url = "https://api.weixin.qq.com/sns/auth";
}
