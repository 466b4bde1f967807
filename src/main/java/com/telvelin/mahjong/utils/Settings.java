/*
 * Holds app-wide configuration as mutable public static fields that other classes read directly,
 * such as the interstitial ad unit id and the ad intervals used by AdManager and CustomAdManager.
 * The GAME_* strings, GAME_ORIENTATION, LAST_PLAYED and the NEW_APP_* URLs start out empty, zero
 * or null here. Any assignment changes the value for every reader, since no copies are kept.
 */
package com.telvelin.mahjong.utils;

import com.telvelin.mahjong.models.Game;

public class Settings {

	public static String GAME_URL = "";
	public static String GAME_NAME = "";
	public static String GAME_ID = "";
	public static String GAME_THUMB = "";
    public static int GAME_ORIENTATION;
	public static String WEBSITE_URL = "http://www.games.example/";
	public static String GAMES_LIST_URL = "http://app.games.example/games/butterfly-kyodai-hd.json";
	public static String ADMOB_INTERSTITIAL_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	public static String APP_URL = "http://play.google.com/store/apps/details?id=com.telvelin.mahjong";
    public static String APP_MARKET_URL = "market://details?id=com.telvelin.mahjong";
    public static String DEFAULT_PIC = "http://download.publisher.example/games/profile.jpg";

    public static Game LAST_PLAYED;
    public static String GAME_TYPE = "highscore";
    /**
     * Both intervals are in seconds; the ad managers multiply them by 1000 to get milliseconds, so
     * 40 means 40000 ms between ads.
     */
    public static int CUSTOM_ADS_INTERVAL = 40;
	public static int INTERSTITIAL_ADS_INTERVAL = 40;
	
	public static String FACEBOOK_INVITE_IMAGE_URL = "http://download.publisher.example/games/fb_promo.png";
	public static String FACEBOOK_INVITE_APP_URL = "https://fb.me/FACEBOOK_APP_LINK_ID";
    public static String GCM_ID = "YOUR_GCM_SENDER_ID";
    public static String GCM_URL = "http://push.example/apps/mahjong/gcm/register.php";

    public static String NEW_APP_URL = "";
    public static String NEW_APP_IMAGE_URL = "";

    /**
     * Boxed Booleans: if one is set to null, an unboxing check such as if
     * (Settings.SHOW_INGAME_ADS) throws a NullPointerException.
     */
    public static Boolean SHOW_GRID_ADS = false;
    public static Boolean SHOW_GAME_ADS = false;
    public static Boolean SHOW_INGAME_ADS = false;
    public static Boolean NEW_APP_GRID_ON = false;
    public static Boolean NEW_APP_GAMES_ON = false;
    public static Boolean NEW_APP_CAN_CLOSE = true;
	
}
