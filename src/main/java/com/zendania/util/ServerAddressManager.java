/*
 * Builds base URLs for the app's HTTP services from an API name. The name picks the scheme: https
 * unless it is listed in ServerInterface.HTTP_API. For the default web address it also picks the
 * REST sub-path when listed in ServerInterface.REST_API. Hosts come either from the
 * "server_address" preference through getHost, falling back to a built-in default, or from
 * UserInfoUtil lookups cached lazily in static fields. Several base addresses are built once and
 * cached, and later calls only swap their scheme, so the host, sub-path and trailing slash fixed
 * by the first call stay for the rest of the process.
 */
package com.zendania.util;

import android.text.TextUtils;

import com.zendania.Application;
import com.zendania.network.ServerInterface;

/**
 * 地址管理器，根据传入的api接口获取到基础的地址，如http或者https的地址
 * Server-address setting: SharedPreferences "server_address", key "host", a host[:port] that
 * replaces each example host named here and in rechargeExchangeCodeFragment; unset keeps them.
 */
public class ServerAddressManager {

	/**
	 * Reads the preference file in private mode (0) on every call, so a changed host takes effect
	 * on the next URL built; returns defaultHost while "host" is unset.
	 */
	public static String getHost(String defaultHost) {
		return Application.getContext().getSharedPreferences("server_address", 0).getString("host", defaultHost);
	}

	private static String bbsWebDomain;
	private static String chatFsDomain;
	private static String clubWebDomain;
	private static String clubFsDomain;
	private static String bbsFsDomain;
	private static String netstatDomain;
	private static String confCallDomain;
	private static String sipDomain;
	private static final String CLUB_SUB_PAHT = "/club";
	/**
	 * http地址
	 */
	private static final String HTTP_SCHEMA = "http://";
	/**
	 * https地址
	 */
	private static final String HTTPS_SCHEMA = "https://";

	private static final String DEFAULT_SUBPATH = "/QQHApiServer/api";
	private static final String DEFAULT_SUBPATH_REST = "/QQHApiServer/";
	private static final String DEFAULT_GET_FRIEND_SUBPATH = "/OChatNetstat/api";
	private static final String FILE_SYS_SUB_PATH = "/FileServer/upload";

	/**
	 * Built-in file-server host; the default file-server domain below points at this same string.
	 */
	private static String avatarFsDomain = "head.file.service.example";
	private static String defualtVicWebDomain = "login.service.example";
	private static String defualtVicFSDomain = avatarFsDomain;

	private static String getAvatarFsDomain() {
		return avatarFsDomain;
	}

	private static String getDefualtVicWebDomainess() {
		return getHost(defualtVicWebDomain);
	}

	/**
	 * Each of these lazy getters caches the UserInfoUtil result in its static field;
	 * TextUtils.isEmpty covers null too, so an empty or null result is never cached and the lookup
	 * repeats on the next call.
	 */
	private static String getConfCallDomain() {
		if (TextUtils.isEmpty(confCallDomain)) {
			confCallDomain = UserInfoUtil
					.getConfCallAddress(Application.getContext());
		}
		return confCallDomain;
	}

	private static String getBbsWebDomain() {
		if (TextUtils.isEmpty(bbsWebDomain)) {
			bbsWebDomain = UserInfoUtil
					.getBBSWebAddress(Application.getContext());
		}
		return bbsWebDomain;
	}

	private static String getNetstatDomain() {
		if (TextUtils.isEmpty(netstatDomain)) {
			netstatDomain = UserInfoUtil
					.getNetWorkStatusAddress(Application.getContext());
		}
		return netstatDomain;
	}

	private static String getClubWebDomain() {
		if (TextUtils.isEmpty(clubWebDomain)) {
			clubWebDomain = UserInfoUtil
					.getClubWebAddress(Application.getContext());
		}
		return clubWebDomain;
	}

	public static String getChatFsDomain() {
		if (TextUtils.isEmpty(chatFsDomain)) {
			chatFsDomain = UserInfoUtil
					.getChatFSAddress(Application.getContext());
		}
		return chatFsDomain;
	}

	public static String getClubFsDomain() {
		if (TextUtils.isEmpty(clubFsDomain)) {
			clubFsDomain = UserInfoUtil.getClubFSAddress(Application
					.getContext());
		}
		return clubFsDomain;
	}

	public static String getBbsFsDomain() {
		if (TextUtils.isEmpty(bbsFsDomain)) {
			bbsFsDomain = UserInfoUtil.getBBSFSAddress(Application.getContext());
		}
		return bbsFsDomain;
	}

	/**
	 * Uses the same "host" key as the login host, so a single override replaces both the login and
	 * the file-server hosts.
	 */
	public static String getDefaultFsDomain() {
		return getHost(defualtVicFSDomain);
	}

	private static String getSipDomain() {
		return sipDomain;
	}

	/**
	 * Cached base addresses, where empty means not built yet; each one is written back whenever
	 * its scheme is swapped.
	 */
	private static String DEFAULT_BASE_ADDRESS = "";
	private static String CONFERENCE_CALL_ADDRESS = "";
	private static String BBS_ADDRESS = "";
	private static String NETWORK_STATUS_ADDRESS = "";
	private static String CLUB_ADDRESS = "";

	/**
	 * 默认的接口地址
	 */
	public static String getDefaultVICWebAddr(String api) {
		// The base address is built once per host, ending in "/"; later calls only swap the scheme.
		if (TextUtils.isEmpty(DEFAULT_BASE_ADDRESS) || !DEFAULT_BASE_ADDRESS.contains("//" + getDefualtVicWebDomainess() + "/")) {

			StringBuilder defaultAddr = new StringBuilder();
			defaultAddr.append(getSchema(api));
			defaultAddr.append(getDefualtVicWebDomainess()).append(
					DEFAULT_SUBPATH);
			defaultAddr.append("/");
			DEFAULT_BASE_ADDRESS = defaultAddr.toString();
		}
		String schema = getSchema(api);
		if (isRestApi(api)) {
			return new StringBuilder(schema).append(getDefualtVicWebDomainess())
					.append(DEFAULT_SUBPATH_REST).toString();
		}
		String urlSchema = getUrlSchema(DEFAULT_BASE_ADDRESS);
		/**
		 * 检查schema, 如果不相同替换
		 */
		if (!urlSchema.equals(schema)) {
			DEFAULT_BASE_ADDRESS = DEFAULT_BASE_ADDRESS.replace(urlSchema,
					schema);
		}

		return DEFAULT_BASE_ADDRESS;
	}

	/**
	 * MOTT接口统一地址
	 */
	public static String getDefaultMOTTAddr(String api) {
		// Ignores api and is always https, with no caching.
		return "https://" + getHost("login.service.example") + "/MOTT/";
	}

	/**
	 * 获取俱乐部地址
	 * 
	 * 此处有可能会改变，主要是和上面的schema是否相同 例如api接口地址是http，而club地址是https
	 */

	public static String getClubWebAddress(String api) {
		if (TextUtils.isEmpty(CLUB_ADDRESS)) {

			StringBuilder defaultAddr = new StringBuilder();
			defaultAddr.append(getSchema(api));
			defaultAddr.append(getClubWebDomain()).append(CLUB_SUB_PAHT);
			if (!api.startsWith("/")) {
				defaultAddr.append("/");
			}
			CLUB_ADDRESS = defaultAddr.toString();
		}
		String urlSchema = getUrlSchema(CLUB_ADDRESS);
		String schema = getSchema(api);
		if (!urlSchema.equals(schema)) {
			CLUB_ADDRESS = CLUB_ADDRESS.replace(urlSchema, schema);
		}
		return CLUB_ADDRESS;
	}

	/**
	 * BBS 地址
	 * 
	 * 同俱乐部
	 */

	public static String getBbsWebAddress(String api) {
		if (TextUtils.isEmpty(BBS_ADDRESS)) {

			StringBuilder defaultAddr = new StringBuilder();
			defaultAddr.append(getSchema(api));
			// Uses the same "/QQHApiServer/api" sub-path as the default address, but on the BBS
			// host.
			defaultAddr.append(getBbsWebDomain()).append(DEFAULT_SUBPATH)
					.toString();
			if (!api.startsWith("/")) {
				defaultAddr.append("/");
			}
			BBS_ADDRESS = defaultAddr.toString();
		}
		String urlSchema = getUrlSchema(BBS_ADDRESS);
		String schema = getSchema(api);
		if (!urlSchema.equals(schema)) {
			BBS_ADDRESS = BBS_ADDRESS.replace(urlSchema, schema);
		}
		return BBS_ADDRESS;
	}

	/**
	 * 电话会议的地址
	 */
	public static String getConfCallAddress(String api) {
		// Always http and ignores api; an override replaces the whole host and port, so it must
		// carry ":8080" itself if that port is still wanted.
		return "http://" + getHost("conf.service.example:8080") + "/";
	}

	/**
	 * 获取好友网络状况的地址
	 */
	public static String getFriendsNetStatusAddress(String api) {
		// Not cached: it is rebuilt on every call from the netstat host plus "/OChatNetstat/api",
		// with the slash chosen by this call's api.
		StringBuilder defaultAddr = new StringBuilder();
		defaultAddr.append(getSchema(api));
		defaultAddr.append(getNetstatDomain()).append(
				DEFAULT_GET_FRIEND_SUBPATH);

		if (!api.startsWith("/")) {
			defaultAddr.append("/");
		}

		return defaultAddr.toString();
	}

	/**
	 * 网络状态地址
	 */
	public static String getNetStatusAddress(String api) {
		// Same cache-then-swap-scheme pattern as the club address, on the netstat host with
		// "/QQHApiServer/api".
		if (TextUtils.isEmpty(NETWORK_STATUS_ADDRESS)) {

			StringBuilder defaultAddr = new StringBuilder();
			defaultAddr.append(getSchema(api));
			defaultAddr.append(getNetstatDomain()).append(DEFAULT_SUBPATH);
			if (!api.startsWith("/")) {
				defaultAddr.append("/");
			}
			NETWORK_STATUS_ADDRESS = defaultAddr.toString();
		}
		String urlSchema = getUrlSchema(NETWORK_STATUS_ADDRESS);
		String schema = getSchema(api);
		if (!urlSchema.equals(schema)) {
			NETWORK_STATUS_ADDRESS = NETWORK_STATUS_ADDRESS.replace(urlSchema,
					schema);
		}

		return NETWORK_STATUS_ADDRESS;
	}

	/**
	 * 获取url的协议
	 */
	private static String getUrlSchema(String url) {
		if (url.startsWith(HTTPS_SCHEMA)) {
			return HTTPS_SCHEMA;
		}
		return HTTP_SCHEMA;
	}

	/**
	 * 获取api的协议
	 */
	private static String getSchema(String api) {
		if (isHttpsApi(api)) {
			return HTTPS_SCHEMA;
		}
		return HTTP_SCHEMA;
	}

	/**
	 * 贴图商店的地址
	 */
	private static final String STICKE_SHOP_URL = "https://shop.service.example/shop/pasterlist.html";

	public static String getStickerShopUrl() {

		return STICKE_SHOP_URL.replace("shop.service.example", getHost("shop.service.example"));
	}

	/**
	 * 检测接口是否要使用https，此处主要检查是否是不用https的接口
	 */
	private static boolean isHttpsApi(String api) {
		// https is the default; only names found in HTTP_API drop to http.
		if (ServerInterface.HTTP_API.contains(api)) {
			return false;
		}
		return true;
	}

	private static boolean isRestApi(String api) {
		if (ServerInterface.REST_API.contains(api)) {
			return true;
		}
		return false;
	}
}
