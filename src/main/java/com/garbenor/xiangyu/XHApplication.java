/*
 * Sets up the application process at startup. It configures image caching, registers the IM system
 * and its replaceable modules with IMKernel, installs UI providers and chat settings, and binds
 * each event code the app raises to the runner that handles it on the shared AndroidEventManager.
 * It also builds a static registry of home-screen entries (AppPlugin) sorted into AppPluginGroup
 * lists; two event runners change their status strings, which are then read back as unread counts.
 * Static helpers keep IM credentials in the "im" preferences file and drive login, auto-login and
 * logout through IMKernel. Further helpers format and sign latitude/longitude strings, build a
 * device name and tear down an embedded activity of an ActivityGroup.
 */
package com.garbenor.xiangyu;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.android.pushservice.PushManager;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseUIProvider;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.HttpDownloadRunner;
import com.garbenor.core.LoggerSystemOutHandler;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBitmapDisplayer;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMLoginInfo;
import com.garbenor.im.RecentChatManager;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.messageprocessor.PhotoMessageUploadProcessor;
import com.garbenor.im.messageprocessor.VideoMessageUploadProcessor;
import com.garbenor.im.messageprocessor.VoiceMessageUploadProcessor;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.LocalAvatar;
import com.garbenor.im.ui.TypeSendPlugin;
import com.garbenor.utils.Encrypter;
import com.garbenor.xiangyu.activity.AddMerchantActivityEx;
import com.garbenor.xiangyu.activity.AdvancedSearchActivity;
import com.garbenor.xiangyu.activity.Around_TabActivity;
import com.garbenor.xiangyu.activity.FindMerchantActivity;
import com.garbenor.xiangyu.activity.Find_PreferentialActivity;
import com.garbenor.xiangyu.activity.GameActivity;
import com.garbenor.xiangyu.activity.GlobalFocusActivity;
import com.garbenor.xiangyu.activity.GroupParchaseActivity;
import com.garbenor.xiangyu.activity.HistoricalRecordsTabActivity;
import com.garbenor.xiangyu.activity.Hot_TabActivity;
import com.garbenor.xiangyu.activity.LoginAndRegisterActivity;
import com.garbenor.xiangyu.activity.MoreSetActivity;
import com.garbenor.xiangyu.activity.MyFriendTabActivity;
import com.garbenor.xiangyu.activity.PointsDetailTabActivity;
import com.garbenor.xiangyu.activity.PointsMallTabActivity;
import com.garbenor.xiangyu.activity.RecentlyActionActivity;
import com.garbenor.xiangyu.db.ReadGroupMemberLastTalkTime;
import com.garbenor.xiangyu.httprunner.AddBlackListRunner;
import com.garbenor.xiangyu.httprunner.AddDiscountBook;
import com.garbenor.xiangyu.httprunner.AddGlobalFocusRunner;
import com.garbenor.xiangyu.httprunner.AddGroup;
import com.garbenor.xiangyu.httprunner.AddNearbyShow;
import com.garbenor.xiangyu.httprunner.AttentionRunner;
import com.garbenor.xiangyu.httprunner.BindEmailRunner;
import com.garbenor.xiangyu.httprunner.BindPhoneRunner;
import com.garbenor.xiangyu.httprunner.BindThirdRunner;
import com.garbenor.xiangyu.httprunner.BuyGiftRunner;
import com.garbenor.xiangyu.httprunner.BuyPropsRunner;
import com.garbenor.xiangyu.httprunner.CancelAdminRunner;
import com.garbenor.xiangyu.httprunner.ChangeHomePageBaseDataRunner;
import com.garbenor.xiangyu.httprunner.ChangeRemarkNameRunner;
import com.garbenor.xiangyu.httprunner.CheckBindEmailRunner;
import com.garbenor.xiangyu.httprunner.CheckBindPhoneRunner;
import com.garbenor.xiangyu.httprunner.CheckInfo;
import com.garbenor.xiangyu.httprunner.CheckIsRegisterRunner;
import com.garbenor.xiangyu.httprunner.CheckUpdate;
import com.garbenor.xiangyu.httprunner.DeleteBlackListRunner;
import com.garbenor.xiangyu.httprunner.DeleteComment;
import com.garbenor.xiangyu.httprunner.DeletePhoto;
import com.garbenor.xiangyu.httprunner.DeleteShare;
import com.garbenor.xiangyu.httprunner.DeleteVideoRunner;
import com.garbenor.xiangyu.httprunner.DeleteVisitorRunner;
import com.garbenor.xiangyu.httprunner.DiscountCancelGroup;
import com.garbenor.xiangyu.httprunner.DiscountGroupPlaza;
import com.garbenor.xiangyu.httprunner.DiscountJoinGroup;
import com.garbenor.xiangyu.httprunner.EnablePropsRunner;
import com.garbenor.xiangyu.httprunner.Examine;
import com.garbenor.xiangyu.httprunner.FMGetAdvertisementRunner;
import com.garbenor.xiangyu.httprunner.FMGetCityListRunner;
import com.garbenor.xiangyu.httprunner.FMGetHotMerchantListRunner;
import com.garbenor.xiangyu.httprunner.FMGetMerchantListRunner;
import com.garbenor.xiangyu.httprunner.FMGetPageParametersRunner;
import com.garbenor.xiangyu.httprunner.FMGetPopularityChartsRunner;
import com.garbenor.xiangyu.httprunner.FMGetPraiseChartsRunner;
import com.garbenor.xiangyu.httprunner.FindCities;
import com.garbenor.xiangyu.httprunner.FindDiscount;
import com.garbenor.xiangyu.httprunner.FindDiscountBook;
import com.garbenor.xiangyu.httprunner.FindDiscountindex;
import com.garbenor.xiangyu.httprunner.FindParameter;
import com.garbenor.xiangyu.httprunner.Findphoto;
import com.garbenor.xiangyu.httprunner.GameAddress;
import com.garbenor.xiangyu.httprunner.GameAwardinfo;
import com.garbenor.xiangyu.httprunner.GameAwardlist;
import com.garbenor.xiangyu.httprunner.GameBuy;
import com.garbenor.xiangyu.httprunner.GameNewreward;
import com.garbenor.xiangyu.httprunner.GameNotice;
import com.garbenor.xiangyu.httprunner.GameRecordlist;
import com.garbenor.xiangyu.httprunner.GameUserlist;
import com.garbenor.xiangyu.httprunner.Gamead;
import com.garbenor.xiangyu.httprunner.Gameinit;
import com.garbenor.xiangyu.httprunner.GeneralLoginRunner;
import com.garbenor.xiangyu.httprunner.GetAdvancedMapSearchRunner;
import com.garbenor.xiangyu.httprunner.GetAdvancedNameSearchRunner;
import com.garbenor.xiangyu.httprunner.GetAdvancedSearchRunner;
import com.garbenor.xiangyu.httprunner.GetAllVisitorsRunner;
import com.garbenor.xiangyu.httprunner.GetAttentionListRunner;
import com.garbenor.xiangyu.httprunner.GetBlackListRunner;
import com.garbenor.xiangyu.httprunner.GetCharmRank;
import com.garbenor.xiangyu.httprunner.GetChatSceneDetailRunner;
import com.garbenor.xiangyu.httprunner.GetChatSceneListRunner;
import com.garbenor.xiangyu.httprunner.GetCheckCode;
import com.garbenor.xiangyu.httprunner.GetConsumeRunner;
import com.garbenor.xiangyu.httprunner.GetDiscountDetail;
import com.garbenor.xiangyu.httprunner.GetDynamic;
import com.garbenor.xiangyu.httprunner.GetDynamicStore;
import com.garbenor.xiangyu.httprunner.GetFansListRunner;
import com.garbenor.xiangyu.httprunner.GetFateNum;
import com.garbenor.xiangyu.httprunner.GetFriendListRunner;
import com.garbenor.xiangyu.httprunner.GetGameFate;
import com.garbenor.xiangyu.httprunner.GetGiftRunner;
import com.garbenor.xiangyu.httprunner.GetGlobalFocusParamsRunner;
import com.garbenor.xiangyu.httprunner.GetGlobalFocusRunner;
import com.garbenor.xiangyu.httprunner.GetGroundFilterParams;
import com.garbenor.xiangyu.httprunner.GetGroupDetailRunner;
import com.garbenor.xiangyu.httprunner.GetGroupUser;
import com.garbenor.xiangyu.httprunner.GetGrouplist;
import com.garbenor.xiangyu.httprunner.GetGrouppeople;
import com.garbenor.xiangyu.httprunner.GetHelpUrlRunner;
import com.garbenor.xiangyu.httprunner.GetHomePageBaseInfo;
import com.garbenor.xiangyu.httprunner.GetHomePageFengcaiRunner;
import com.garbenor.xiangyu.httprunner.GetHotParam;
import com.garbenor.xiangyu.httprunner.GetHotPhoto;
import com.garbenor.xiangyu.httprunner.GetLikePhotoinfo;
import com.garbenor.xiangyu.httprunner.GetLikeRunner;
import com.garbenor.xiangyu.httprunner.GetMapRunner;
import com.garbenor.xiangyu.httprunner.GetMyCharm;
import com.garbenor.xiangyu.httprunner.GetMyGroupRunner;
import com.garbenor.xiangyu.httprunner.GetMyPropsExRunner;
import com.garbenor.xiangyu.httprunner.GetMyWealth;
import com.garbenor.xiangyu.httprunner.GetNearbyGroupRunner;
import com.garbenor.xiangyu.httprunner.GetNearbyShowList;
import com.garbenor.xiangyu.httprunner.GetNearbyUserList;
import com.garbenor.xiangyu.httprunner.GetNearbychoiceparam;
import com.garbenor.xiangyu.httprunner.GetNewPhoto;
import com.garbenor.xiangyu.httprunner.GetOriginalUserNameRunner;
import com.garbenor.xiangyu.httprunner.GetPhoneCode;
import com.garbenor.xiangyu.httprunner.GetPhoto;
import com.garbenor.xiangyu.httprunner.GetPhotoComment;
import com.garbenor.xiangyu.httprunner.GetPhotoInfo;
import com.garbenor.xiangyu.httprunner.GetPhotoLike;
import com.garbenor.xiangyu.httprunner.GetPhotoList;
import com.garbenor.xiangyu.httprunner.GetPwdCode;
import com.garbenor.xiangyu.httprunner.GetReceiveGiftRunner;
import com.garbenor.xiangyu.httprunner.GetSendGiftRunner;
import com.garbenor.xiangyu.httprunner.GetShareListRunner;
import com.garbenor.xiangyu.httprunner.GetUnreadStatus;
import com.garbenor.xiangyu.httprunner.GetUploadVideoParamRunner;
import com.garbenor.xiangyu.httprunner.GetVerificationCodeRunner;
import com.garbenor.xiangyu.httprunner.GetWealthRank;
import com.garbenor.xiangyu.httprunner.Getaccostedparam;
import com.garbenor.xiangyu.httprunner.Getpassword;
import com.garbenor.xiangyu.httprunner.Getshowparams;
import com.garbenor.xiangyu.httprunner.HRGetMyHobbyRunner;
import com.garbenor.xiangyu.httprunner.HRGetPreferentialRecordsRunner;
import com.garbenor.xiangyu.httprunner.HRGetReserveRecordsRunner;
import com.garbenor.xiangyu.httprunner.Kickout;
import com.garbenor.xiangyu.httprunner.LogoutGroup;
import com.garbenor.xiangyu.httprunner.NormalRegisterRunner;
import com.garbenor.xiangyu.httprunner.PhotoSendLike;
import com.garbenor.xiangyu.httprunner.PhotoSethead;
import com.garbenor.xiangyu.httprunner.PostFileRunner;
import com.garbenor.xiangyu.httprunner.PublishShareCommentRunner;
import com.garbenor.xiangyu.httprunner.PublishShareRunner;
import com.garbenor.xiangyu.httprunner.ReportChatRunner;
import com.garbenor.xiangyu.httprunner.ReportComment;
import com.garbenor.xiangyu.httprunner.ReportShare;
import com.garbenor.xiangyu.httprunner.Reportpic;
import com.garbenor.xiangyu.httprunner.SaveGroundFilterParams;
import com.garbenor.xiangyu.httprunner.SearchGroupRunner;
import com.garbenor.xiangyu.httprunner.SendAccosted;
import com.garbenor.xiangyu.httprunner.SendComment;
import com.garbenor.xiangyu.httprunner.SendPhoneVerifyCodeRunner;
import com.garbenor.xiangyu.httprunner.SetGamePKWin;
import com.garbenor.xiangyu.httprunner.SetGamePKscore;
import com.garbenor.xiangyu.httprunner.SetOrderPhoto;
import com.garbenor.xiangyu.httprunner.SetSignRunner;
import com.garbenor.xiangyu.httprunner.UploadLocationRunner;
import com.garbenor.xiangyu.httprunner.UploadPhotoRunner;
import com.garbenor.xiangyu.httprunner.UploadVideoRunner;
import com.garbenor.xiangyu.httprunner.UploadVoiceRunner;
import com.garbenor.xiangyu.httprunner.UseChatSceneRunner;
import com.garbenor.xiangyu.im.UpdateOtherSideReadRunner;
import com.garbenor.xiangyu.im.XHIMSystem;
import com.garbenor.xiangyu.im.XHMessage;
import com.garbenor.xiangyu.im.XHMessageFactory;
import com.garbenor.xiangyu.im.XHMessageRecentChatProvider;
import com.garbenor.xiangyu.im.XHPhotoMessageUploadProcessor;
import com.garbenor.xiangyu.im.XHRecentChatManager;
import com.garbenor.xiangyu.im.XHVCardProvider;
import com.garbenor.xiangyu.im.XHVideoMessageUploadProcessor;
import com.garbenor.xiangyu.im.XHVoiceMessageUploadProcessor;
import com.garbenor.xiangyu.im.ui.GiftSendPlugin;
import com.garbenor.xiangyu.im.ui.XHCommonViewProviderDelegate;
import com.garbenor.xiangyu.im.ui.XHEditViewQQExpressionProvider;
import com.garbenor.xiangyu.im.ui.XHIMMessageViewProviderFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * Besides setting up the process, the application registers itself as a listener for the two
 * action events in onCreate, and onEventRunEnd records them in static flags.
 */
public class XHApplication extends XApplication implements EventManager.OnEventListener{
	
	/**
	 * Appended to a point string before SHA-1 hashing in locationToPoint and getKeyPoint, so both
	 * produce the same tag for the same point text.
	 */
	public static final String KEY_HTTP="12345678901234567890";
	
	/**
	 * Plugins keyed by id, which initAppPlugin sets to the target activity's class name. The
	 * status event runners and getAppPluginUnreadCount look plugins up here. Each plugin object is
	 * also held in one of the groups in mAppPluginGroups, so a status change is seen through both.
	 */
	private static HashMap<String, AppPlugin> mMapIdToAppPlugin = new HashMap<String, AppPlugin>();
	/**
	 * Groups in the order their first plugin was registered. Because initAppPlugin registers
	 * merchant, social, contact and other in that sequence, callers of getAllAppPluginGroups get
	 * them in that order.
	 */
	private static List<AppPluginGroup> mAppPluginGroups = new ArrayList<AppPluginGroup>();
	/**
	 * Set to true by onEventRunEnd when a ReceivePersonalAction event finishes. Nothing in this
	 * class sets either flag back to false, so it stays true until other code clears it.
	 */
	public static boolean hasPersonalAction = false;
	public static boolean hasMerchantAction = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		LoggerSystemOutHandler.WARNING_FILE = false;
		
		// Both calls go through FinalBitmap.create(this). One sets the displayer and the other
		// sets a disk cache of 100*1024*1024 = 104,857,600 bytes (100 MiB), both before any image
		// is loaded.
		FinalBitmap.create(this).configDisplayer(new XBitmapDisplayer());
		FinalBitmap.create(this).configDiskCacheSize(100*1024*1024);

		// The IM system class and every module override are handed to the kernel before
		// kernel.initial(this) runs further down. Each override is registered under the name of
		// the core class it replaces.
		IMKernel kernel = IMKernel.getInstance();
		kernel.registerIMSystem(XHIMSystem.class);
		kernel.registerModule(VCardProvider.class.getName(), XHVCardProvider.class,false);
		kernel.registerModule(VoiceMessageUploadProcessor.class.getName(), XHVoiceMessageUploadProcessor.class,false);
		kernel.registerModule(PhotoMessageUploadProcessor.class.getName(), XHPhotoMessageUploadProcessor.class,false);
		kernel.registerModule(VideoMessageUploadProcessor.class.getName(), XHVideoMessageUploadProcessor.class, false);
		// This is the only module registered with true as the last argument; the other four pass
		// false.
		kernel.registerModule(RecentChatManager.class.getName(), XHRecentChatManager.class, true);
		
		// Runs after all registrations above, so the kernel starts with the app's own IM system
		// and modules in place.
		kernel.initial(this);
		
		// Installs the factories that the shared base UI and the chat message views build their
		// objects from.
		BaseUIProvider.setBaseUIFactoryClass(XHBaseUIFactory.class);
		IMMessageViewProvider.setIMMessageViewProviderFactory(new XHIMMessageViewProviderFactory());
		
		// Process-wide chat settings read by the IM UI code. They are static, so setting them here
		// affects every chat screen opened later.
		IMGlobalSetting.msgReSendDialog = true;
		IMGlobalSetting.viewPictureActivityShowTitle = true;
		IMGlobalSetting.sendPhotoUseMultiChoose = true;
		IMGlobalSetting.msgViewInfoShowType = 1;
		
		// Adds the expression provider class to the edit bar's provider list and swaps in the
		// app's own message factory and view delegate.
		IMGlobalSetting.editViewExpProviders.add(XHEditViewQQExpressionProvider.class);
		IMGlobalSetting.msgFactory = new XHMessageFactory();
		IMGlobalSetting.msgViewProviderDelegate = new XHCommonViewProviderDelegate();
		
		// Maps each button id in the chat edit bar to its send plugin. The photo and camera
		// buttons share TypeSendPlugin with different type numbers, while the gift button has its
		// own plugin.
		IMGlobalSetting.mapEditViewBtnIdToSendPlugin.put(R.id.btnPhoto, new TypeSendPlugin(1));
		IMGlobalSetting.mapEditViewBtnIdToSendPlugin.put(R.id.btnCamera, new TypeSendPlugin(4));
		IMGlobalSetting.mapEditViewBtnIdToSendPlugin.put(R.id.btnGift, new GiftSendPlugin());
		
		// Two different activity type codes both resolve to the login/register screen.
		ActivityType.registerActivityClassName(21, LoginAndRegisterActivity.class.getName());
		ActivityType.registerActivityClassName(23, LoginAndRegisterActivity.class.getName());
		
		// Registers a local drawable for each of two avatar codes.
		LocalAvatar.registerAvatarResId(10, R.drawable.default_mishu_100);
		LocalAvatar.registerAvatarResId(1, R.drawable.default_group_100);
		
		// Recent-chat entries for messages of class XHMessage are built by this provider, keyed by
		// the message class name.
		RecentChatManager.getInstance().registerRecentChatProvider(XHMessage.class.getName(), new XHMessageRecentChatProvider());
		
		// Runners for two database events; these are registered separately from the HTTP runners
		// in initHttpRunner.
		AndroidEventManager.getInstance().registerEventRunner(XHEventCode.DB_UpdateOtherSideRead, new UpdateOtherSideReadRunner());
		AndroidEventManager.getInstance().registerEventRunner(XHEventCode.DB_ReadGroupMemberLastSendTime, new ReadGroupMemberLastTalkTime());
		
		// initAppPlugin runs before the status runners below are registered, so the map they read
		// is already filled when the first status event can arrive.
		initAppPlugin();
		initHttpRunner();
		// The share and sign-in platforms that ShareUtils and ShareHelper hand out.
		ShareSDK.initSDK(this);
		ShareUtils.init(this);
		
		// onEventRunEnd receives these two events and sets the static action flags.
		AndroidEventManager.getInstance().addEventListener(XHEventCode.ReceivePersonalAction, this, false);
		AndroidEventManager.getInstance().addEventListener(XHEventCode.ReceiveMerchantAction, this, false);
		
		// Sets a plugin's status outright. Parameter 0 is the plugin id and parameter 1 is the new
		// status; a null parameter becomes "", and any other object is turned into text (an
		// Integer 5 becomes "5").
		AndroidEventManager.getInstance().registerEventRunner(XHEventCode.ChangeAppPluginStatus, new EventManager.OnEventRunner() {
			
			@Override
			public void onEventRun(Event event) throws Exception {
				String id = (String) event.getParamAtIndex(0);
				Object param = event.getParamAtIndex(1);
				String status;
				if(param == null){
					status = "";
				}else{
					status = param.toString();
				}
				
				// An id with no registered plugin is ignored. Locking on the plugin keeps this
				// write from interleaving with the read-increment-write in the AddAppPluginStatus
				// runner, which locks the same object.
				AppPlugin ap = mMapIdToAppPlugin.get(id);
				if(ap != null){
					synchronized (ap) {
						ap.setStatus(status);
					}
				}
			}
		});
		// Adds one to a plugin's numeric status, treating the status as an unread count. Only
		// parameter 0, the plugin id, is read.
		AndroidEventManager.getInstance().registerEventRunner(XHEventCode.AddAppPluginStatus, new EventManager.OnEventRunner() {
			
			@Override
			public void onEventRun(Event event) throws Exception {
				String id = (String) event.getParamAtIndex(0);
				
				AppPlugin ap = mMapIdToAppPlugin.get(id);
				if(ap != null){
					synchronized (ap) {
						int count = 0;
						// A status of "3" becomes "4". An empty or non-numeric status makes
						// parseInt throw; the stack trace is printed, count stays 0, and the
						// status becomes "1". A status of "2147483647" wraps to "-2147483648"
						// after the increment.
						try{
							count = Integer.parseInt(ap.getStatus());
						}catch (Exception e) {
							e.printStackTrace();
						}
						++count;
						ap.setStatus(String.valueOf(count));
					}
				}
			}
		});
	}
	
	/**
	 * Registers the home-screen entries in four groups: merchant, social, contact and other. A
	 * group's id is its localized string resource, and each plugin id is its activity's class
	 * name. Calls are made in display sequence, so each plugin reaches its group's addAppPlugin in
	 * the order shown.
	 */
	protected void initAppPlugin(){
		String group = getString(R.string.merchant);
		registerAppPlugin(group, FindMerchantActivity.class.getName(), getString(R.string.find_merchant), R.drawable.main_icon_shop);
		registerAppPlugin(group, Find_PreferentialActivity.class.getName(), getString(R.string.find_preferential), R.drawable.main_icon_discount);
		registerAppPlugin(group, GroupParchaseActivity.class.getName(), getString(R.string.find_groupparchase), R.drawable.main_icon_tuan);
		registerAppPlugin(group, HistoricalRecordsTabActivity.class.getName(), getString(R.string.history_record),R.drawable.main_icon_history);
		registerAppPlugin(group, AddMerchantActivityEx.class.getName(), getString(R.string.add_merchant),R.drawable.main_icon_add);
		
		group = getString(R.string.social);
		registerAppPlugin(group, GameActivity.class.getName(), getString(R.string.xiehou_game),R.drawable.main_icon_games);
		registerAppPlugin(group, GlobalFocusActivity.class.getName(), getString(R.string.global_focus),R.drawable.main_icon_focus);
		registerAppPlugin(group, Around_TabActivity.class.getName(), getString(R.string.nearby_friend),R.drawable.main_icon_nearby);
		registerAppPlugin(group, Hot_TabActivity.class.getName(), getString(R.string.hot_square),R.drawable.main_icon_plaza);
		registerAppPlugin(group, AdvancedSearchActivity.class.getName(), getString(R.string.advanced_search),R.drawable.main_icon_search);
		
		group = getString(R.string.contact);
		registerAppPlugin(group, MyFriendTabActivity.class.getName(), getString(R.string.my_friend),R.drawable.main_icon_friend);
		registerAppPlugin(group, RecentlyActionActivity.class.getName(), getString(R.string.lasted_developments),R.drawable.main_icon_trends);
		
		group = getString(R.string.other);
		registerAppPlugin(group, PointsMallTabActivity.class.getName(), getString(R.string.points_mall),R.drawable.main_icon_shop);
		registerAppPlugin(group, PointsDetailTabActivity.class.getName(), getString(R.string.points_detail),R.drawable.main_icon_detail);
		registerAppPlugin(group, MoreSetActivity.class.getName(), getString(R.string.more_set),R.drawable.main_icon_setting);
	}
	
	/**
	 * Binds each event code to a new runner instance on the shared event manager. Some runner
	 * classes serve two codes, such as EnablePropsRunner for enable and disable, or
	 * FMGetMerchantListRunner for the plain and BL codes; each code still gets its own instance.
	 */
	protected void initHttpRunner(){
		AndroidEventManager eventManager = AndroidEventManager.getInstance();
		eventManager.registerEventRunner(XHEventCode.HTTP_CheckIsRegister, new CheckIsRegisterRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_NormalRegister, new NormalRegisterRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_PostFile, new PostFileRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GeneralLogin, new GeneralLoginRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetHomePageBaseInfo, new GetHomePageBaseInfo());
		eventManager.registerEventRunner(XHEventCode.HTTP_UploadLocation, new UploadLocationRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetUnreadStatus, new GetUnreadStatus());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetHomePageFengcai, new GetHomePageFengcaiRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetGlobalFocus, new GetGlobalFocusRunner());
		// Downloads use the core library's HttpDownloadRunner rather than an app-specific runner.
		eventManager.registerEventRunner(XHEventCode.Http_Download, new HttpDownloadRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetGlobalFocusParams, new GetGlobalFocusParamsRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_AddGlobalFocus, new AddGlobalFocusRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetShareList, new GetShareListRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_UploadVoice, new UploadVoiceRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_UploadPhoto, new UploadPhotoRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_UploadVideo, new UploadVideoRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetFriendList, new GetFriendListRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetAttentionList, new GetAttentionListRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetFansList, new GetFansListRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetBlackList, new GetBlackListRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_SetSign, new SetSignRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_ATTENTION, new AttentionRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetNearbyUserList, new GetNearbyUserList());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetNearbychoiceparams, new GetNearbychoiceparam());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetNeabyrShowList, new GetNearbyShowList());
		eventManager.registerEventRunner(XHEventCode.HTTP_SendAccosted, new SendAccosted());
		eventManager.registerEventRunner(XHEventCode.SP_XH_SaveGroundFilterParams, new SaveGroundFilterParams());
		eventManager.registerEventRunner(XHEventCode.SP_XH_GetGroundFilterParams, new GetGroundFilterParams());
		eventManager.registerEventRunner(XHEventCode.HTTP_Getaccostedparam, new Getaccostedparam());
		eventManager.registerEventRunner(XHEventCode.HTTP_Getshowparams, new Getshowparams());
		eventManager.registerEventRunner(XHEventCode.HTTP_AddNearbyShow, new AddNearbyShow());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetAdvancedSearch, new GetAdvancedSearchRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetAdvancedNameSearch, new GetAdvancedNameSearchRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetAdvancedMapSearch, new GetAdvancedMapSearchRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetMap, new GetMapRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetHotPhoto, new GetHotPhoto());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetNewPhoto, new GetNewPhoto());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetPhoto, new GetPhoto());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetWealthRank, new GetWealthRank());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetMyWealth, new GetMyWealth());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetCharmRank, new GetCharmRank());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetMyCharm, new GetMyCharm());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetAllVisitors, new GetAllVisitorsRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_DeleteVisitor, new DeleteVisitorRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetGift, new GetGiftRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetOriginalUserName, new GetOriginalUserNameRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_ChangeRemarkName, new ChangeRemarkNameRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_AddBlackList, new AddBlackListRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_DeleteBlackList, new DeleteBlackListRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetChatSceneList, new GetChatSceneListRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetChatSceneDetail, new GetChatSceneDetailRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetNearbyGroup, new GetNearbyGroupRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_SearchGroup, new SearchGroupRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetMyGroup, new GetMyGroupRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetGroupDetail, new GetGroupDetailRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetGameFate, new GetGameFate());
		eventManager.registerEventRunner(XHEventCode.HTTP_SetGamePKscore, new SetGamePKscore());
		eventManager.registerEventRunner(XHEventCode.HTTP_SetGamePKWin, new SetGamePKWin());
		eventManager.registerEventRunner(XHEventCode.HTTP_BuyProps, new BuyPropsRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_UseChatScene, new UseChatSceneRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetDynamic, new GetDynamic());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetPhotoList, new GetPhotoList());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetPhotoInfo, new GetPhotoInfo());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetPhotoLike, new GetPhotoLike());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetPhotoComment, new GetPhotoComment());
		eventManager.registerEventRunner(XHEventCode.HTTP_SendComment, new SendComment());
		eventManager.registerEventRunner(XHEventCode.HTTP_ReportComment, new ReportComment());
		eventManager.registerEventRunner(XHEventCode.HTTP_PhotoSendLike, new PhotoSendLike());
		eventManager.registerEventRunner(XHEventCode.HTTP_PhotoSethead, new PhotoSethead());
		eventManager.registerEventRunner(XHEventCode.HTTP_DeleteComment, new DeleteComment());
		eventManager.registerEventRunner(XHEventCode.HTTP_Reportpic, new Reportpic());
		eventManager.registerEventRunner(XHEventCode.HTTP_CheckUpdate, new CheckUpdate());
		eventManager.registerEventRunner(XHEventCode.HTTP_SetOrderPhoto, new SetOrderPhoto());
		eventManager.registerEventRunner(XHEventCode.HTTP_DeletePhoto, new DeletePhoto());
		eventManager.registerEventRunner(XHEventCode.HTTP_DeleteVideo, new DeleteVideoRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_ChangeHomePageBaseData, new ChangeHomePageBaseDataRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetReceiveGift, new GetReceiveGiftRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetSendGift, new GetSendGiftRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetMyPropsEx, new GetMyPropsExRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_EnableProps, new EnablePropsRunner());
		// The disable code is bound to the same runner class as the enable code.
		eventManager.registerEventRunner(XHEventCode.HTTP_DisableProps, new EnablePropsRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_ReportChat, new ReportChatRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetGroupUser, new GetGroupUser());
		eventManager.registerEventRunner(XHEventCode.HTTP_BuyGift, new BuyGiftRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_BindThird, new BindThirdRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_BindEmail, new BindEmailRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_CheckBindEmail, new CheckBindEmailRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_CheckBindPhone, new CheckBindPhoneRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_SendPhoneVerifyCode, new SendPhoneVerifyCodeRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_BindPhone, new BindPhoneRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetHotParam, new GetHotParam());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetPhoneCode, new GetPhoneCode());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetPwdCode, new GetPwdCode());
		eventManager.registerEventRunner(XHEventCode.HTTP_Getpassword, new Getpassword());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetLikePhotoinfo, new GetLikePhotoinfo());
		eventManager.registerEventRunner(XHEventCode.HTTP_ReportShare, new ReportShare());
		eventManager.registerEventRunner(XHEventCode.HTTP_DeleteShare, new DeleteShare());
		eventManager.registerEventRunner(XHEventCode.HTTP_PublishShare, new PublishShareRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_PublishShareComment, new PublishShareCommentRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetCheckCode, new GetCheckCode());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetVideoUploadParam, new GetUploadVideoParamRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_CancelAdmin, new CancelAdminRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_CheckInfo, new CheckInfo());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetFateNum, new GetFateNum());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetHelpUrl, new GetHelpUrlRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetVerificationCode, new GetVerificationCodeRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetLike, new GetLikeRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetConsume, new GetConsumeRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_FindCities, new FindCities());
		eventManager.registerEventRunner(XHEventCode.HTTP_FindDiscount, new FindDiscount());
		eventManager.registerEventRunner(XHEventCode.HTTP_Findphoto, new Findphoto());
		eventManager.registerEventRunner(XHEventCode.HTTP_FindParameter, new FindParameter());
		eventManager.registerEventRunner(XHEventCode.HTTP_FMGetCityList, new FMGetCityListRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_FMGetPageParameters, new FMGetPageParametersRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_FMGetPopularityCharts, new FMGetPopularityChartsRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_FMGetPraiseCharts, new FMGetPraiseChartsRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_FMGetMerchantList, new FMGetMerchantListRunner());
		// Each BL code here and below reuses the runner class of the matching plain code.
		eventManager.registerEventRunner(XHEventCode.HTTP_FMGetMerchantListBL, new FMGetMerchantListRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_FMGetHotMerchantList, new FMGetHotMerchantListRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_FMGetAdvertisement, new FMGetAdvertisementRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_HRGetReserveRecords, new HRGetReserveRecordsRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_HRGetReserveRecordsBL, new HRGetReserveRecordsRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_HRGetPreferentialRecords, new HRGetPreferentialRecordsRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_HRGetPreferentialRecordsBL, new HRGetPreferentialRecordsRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_HRGetMyHobby, new HRGetMyHobbyRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_HRGetMyHobbyBL, new HRGetMyHobbyRunner());
		eventManager.registerEventRunner(XHEventCode.HTTP_FindDiscountindex, new FindDiscountindex());
		eventManager.registerEventRunner(XHEventCode.HTTP_FindDiscountBook, new FindDiscountBook());
		eventManager.registerEventRunner(XHEventCode.HTTP_AddDiscountBook, new AddDiscountBook());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetGrouplist, new GetGrouplist());
		eventManager.registerEventRunner(XHEventCode.HTTP_AddGroup, new AddGroup());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetDiscountDetail, new GetDiscountDetail());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetGrouppeople, new GetGrouppeople());
		eventManager.registerEventRunner(XHEventCode.HTTP_GetDynamicStore, new GetDynamicStore());
		eventManager.registerEventRunner(XHEventCode.HTTP_LogoutGroup,new LogoutGroup());
		eventManager.registerEventRunner(XHEventCode.HTTP_DiscountJoinGroup,new DiscountJoinGroup());
		eventManager.registerEventRunner(XHEventCode.HTTP_DiscountCancelGroup,new DiscountCancelGroup());
		eventManager.registerEventRunner(XHEventCode.HTTP_Kickout,new Kickout());
		eventManager.registerEventRunner(XHEventCode.HTTP_Examine,new Examine());
		eventManager.registerEventRunner(XHEventCode.HTTP_Gameinit,new Gameinit());
		eventManager.registerEventRunner(XHEventCode.HTTP_GameNotice,new GameNotice());
		eventManager.registerEventRunner(XHEventCode.HTTP_GameUserlist,new GameUserlist());
		eventManager.registerEventRunner(XHEventCode.HTTP_GameRecordlist,new GameRecordlist());
		eventManager.registerEventRunner(XHEventCode.HTTP_GameAddress,new GameAddress());
		eventManager.registerEventRunner(XHEventCode.HTTP_GameBuy,new GameBuy());
		eventManager.registerEventRunner(XHEventCode.HTTP_GameAwardinfo,new GameAwardinfo());
		eventManager.registerEventRunner(XHEventCode.HTTP_GameAwardlist,new GameAwardlist());
		eventManager.registerEventRunner(XHEventCode.HTTP_GameNewreward,new GameNewreward());
		eventManager.registerEventRunner(XHEventCode.HTTP_DiscountGroupPlaza,new DiscountGroupPlaza());
		eventManager.registerEventRunner(XHEventCode.HTTP_Gamead,new Gamead());
	}
	
	/**
	 * Finds or creates the group whose id equals the group argument, then creates the plugin and
	 * puts it both in that group and in the id map.
	 */
	protected void registerAppPlugin(String group,String id,String name,int resId){
		AppPluginGroup apg = null;
		// There is no break, so the last matching group would win. Groups are only added when none
		// matches, so at most one ever matches.
		for(AppPluginGroup temp : mAppPluginGroups){
			if(temp.getId().equals(group)){
				apg = temp;
			}
		}
		// A group seen for the first time is appended, which fixes the group order returned by
		// getAllAppPluginGroups.
		if(apg == null){
			apg = new AppPluginGroup(group);
			mAppPluginGroups.add(apg);
		}
		AppPlugin ap = new AppPlugin(id, name,resId);
		apg.addAppPlugin(ap);
		// Registering an id a second time replaces the map entry. The earlier plugin object stays
		// in its group, so the group list and the map would then hold different objects for that
		// id.
		mMapIdToAppPlugin.put(ap.getId(), ap);
	}

	@Override
	public void onEventRunEnd(Event event) {
		// The base handling runs first; the flags are set only for the two codes this object
		// listens for, and other codes pass through untouched.
		super.onEventRunEnd(event);
		if(event.getEventCode() == XHEventCode.ReceivePersonalAction){
			hasPersonalAction = true;
		}else if(event.getEventCode() == XHEventCode.ReceiveMerchantAction){
			hasMerchantAction = true;
		}
	}
	
	/**
	 * Combines the given account with fixed server names and port, so imStart and imLogin always
	 * reach the same IM server.
	 */
	public static IMLoginInfo createLoginInfo(String imUser,String imPwd){
		return new IMLoginInfo(imUser, imPwd, "chat.example", "imhost.example", 43002);
	}
	
	/**
	 * Returns true only when the stored user is non-empty, the stored password is non-empty, and
	 * that user's own preference file does not set set_auto_login to false (an absent key counts
	 * as true). After logout the password has been removed, so this returns false.
	 */
	public static boolean isAutoLogin(){
		SharedPreferences sp = getApplication().getSharedPreferences("im",Context.MODE_PRIVATE);
		String imUser = sp.getString("user", null);
		if(!TextUtils.isEmpty(imUser)){
			// The per-user settings live in a preferences file named after the IM user, separate
			// from the shared "im" file that holds the credentials.
			if(getApplication().getSharedPreferences(imUser, Context.MODE_PRIVATE).getBoolean("set_auto_login", true)){
				String imPwd = sp.getString("pwd", null);
				if(!TextUtils.isEmpty(imPwd)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Logs in again with the stored credentials and does nothing when either is missing. Unlike
	 * isAutoLogin, it ignores the set_auto_login setting.
	 */
	public static void imStart(){
		SharedPreferences sp = getApplication().getSharedPreferences("im",Context.MODE_PRIVATE);
		String imUser = sp.getString("user", null);
		if(!TextUtils.isEmpty(imUser)){
			String imPwd = sp.getString("pwd", null);
			if(!TextUtils.isEmpty(imPwd)){
				IMKernel.getInstance().loginUserId(createLoginInfo(imUser, imPwd), true);
			}
		}
	}
	
	/**
	 * Ends only the IM session. The stored credentials and bound-city values are left alone,
	 * unlike logout.
	 */
	public static void imStop(){
		IMKernel.getInstance().logout();
	}
	
	public static void imLogin(String imUser,String imPwd,String user){
		SharedPreferences sp = getApplication().getSharedPreferences("im",Context.MODE_PRIVATE);
		// commit writes synchronously, so isAutoLogin and imStart see the new account as soon as
		// this returns. The httpuser value is saved but not read anywhere in this class.
		sp.edit().putString("user", imUser).putString("pwd", imPwd).putString("httpuser", user).commit();
		
		IMLoginInfo li = createLoginInfo(imUser, imPwd);
		IMKernel.getInstance().loginUserId(li, true);
	}
	
	/**
	 * Removes only the password and keeps the user name. This alone makes isAutoLogin return false
	 * and imStart do nothing.
	 */
	public static void logout(){
		getApplication().getSharedPreferences("im",Context.MODE_PRIVATE).edit().remove("pwd").commit();
		// The five bound-city values are blanked to empty strings rather than removed.
		XHSharedPreferenceDefine.setStringValue("set_bind_city_id", "");
		XHSharedPreferenceDefine.setStringValue("set_bind_city_name", "");
		XHSharedPreferenceDefine.setStringValue("set_bind_point", "");
		XHSharedPreferenceDefine.setStringValue("set_bind_point_time", "");
		XHSharedPreferenceDefine.setStringValue("set_bind_city_point", "");
		IMKernel.getInstance().logout();
		// Push delivery is stopped after the IM session ends.
		PushManager.stopWork(getApplication());
	}
	
	/**
	 * Returns the live static list, so a caller that changes it changes the registry for everyone.
	 */
	public static List<AppPluginGroup> getAllAppPluginGroups(){
		return mAppPluginGroups;
	}
	
	/**
	 * Returns the HashMap's values view. It reflects later registrations, and its iteration order
	 * is not the registration order; use getAllAppPluginGroups for ordered display.
	 */
	public static Collection<AppPlugin> getAllAppPlugin(){
		return mMapIdToAppPlugin.values();
	}
	
	/**
	 * Returns null for an id that was never registered.
	 */
	public static AppPlugin getAppPlugin(String id){
		return mMapIdToAppPlugin.get(id);
	}
	
	/**
	 * Reads a plugin's status as an int, so "7" gives 7. An unknown id makes ap null, and the
	 * resulting NullPointerException is caught like a non-numeric status, so both give 0.
	 */
	public static int getAppPluginUnreadCount(String id){
		AppPlugin ap = getAppPlugin(id);
		int i = 0;
		try{
			i = Integer.parseInt(ap.getStatus());
		}catch (Exception e) {
		}
		return i;
	}
	
	/**
	 * Builds "lat,lon-" followed by the SHA-1 of "lat,lon" with KEY_HTTP appended. For latitude
	 * 31.2 and longitude 121.5, the text hashed is "31.2,121.5" plus the key. A null location
	 * gives "".
	 */
	public static String locationToPoint(Location location){
		String s = "";
		if(location != null){
			String point = new StringBuilder(String.valueOf(location.getLatitude())).append(",").append(String.valueOf(location.getLongitude())).toString();
			s = new StringBuilder(point).append("-").append(Encrypter.encryptBySHA1(new StringBuilder(point).append(KEY_HTTP).toString())).toString();
		}
		return s;
	}
	
	/**
	 * Signs an existing point string in the same way as locationToPoint. A null point is written
	 * as "null" by String.valueOf, both before the dash and in the hashed text.
	 */
	public static String getKeyPoint(String point){
		return new StringBuilder(String.valueOf(point)).append("-").append(Encrypter.encryptBySHA1(new StringBuilder(String.valueOf(point)).append(KEY_HTTP).toString())).toString();
	}
	
	/**
	 * Parses the unsigned "lat,lon" form into {latitude, longitude}. A null string or one without
	 * a comma gives {0.0, 0.0}, parts after the second are ignored, and a part that is not a
	 * number makes parseDouble throw NumberFormatException.
	 */
	public static double[] pointToLocation(String point){
		double d[];
		if(point == null){
			d = new double[2];
		}else{
			String s[] = point.split(",");
			d = new double[2];
			if(s!=null && s.length >1){
				d[0] = Double.parseDouble(s[0]);
				d[1] = Double.parseDouble(s[1]);
			}
		}
		return d;
	}
	
	/**
	 * When bCheck is true and the set_show_phone setting is off, the result is "". Otherwise the
	 * result is the model alone if it already contains the brand, ignoring case, or else "brand
	 * model". For brand "abc", model "ABC X1" gives "ABC X1" and model "X1" gives "abc X1".
	 */
	public static String getPhoneCheckSet(boolean bCheck){
		if(bCheck && !XHSharedPreferenceDefine.getBoolValue(getApplication(), "set_show_phone")){
			return "";
		}
		return (Build.MODEL.toLowerCase(Locale.getDefault()).contains(Build.BRAND.toLowerCase(Locale.getDefault())) ? Build.MODEL : (Build.BRAND + " " + Build.MODEL));
	}
	
	/**
	 * The setting-respecting form of getPhoneCheckSet.
	 */
	public static String getPhone(){
		return getPhoneCheckSet(true);
	}
	
	/**
	 * Destroys the embedded activity with the given id and then removes its record from the
	 * manager's private activity map and list, so the same id can be started fresh. Returns false
	 * only when the group has no LocalActivityManager.
	 */
	public static boolean destroy(ActivityGroup activityGroup,String id){
		boolean result = true;
		LocalActivityManager manager = activityGroup.getLocalActivityManager();
		if(manager != null){
			// Destroys the activity through the public API first; the reflective removals that
			// follow only clear the bookkeeping that still refers to the id.
			manager.destroyActivity(id, false);
			try {
				// Reads private fields of LocalActivityManager. If a field is missing on the
				// running platform, getDeclaredField throws, the catch below prints the error, and
				// the method still returns true.
				Field mActivitiesField = LocalActivityManager.class.getDeclaredField("mActivities");
				if(mActivitiesField != null){
					mActivitiesField.setAccessible(true);
					@SuppressWarnings({ "unchecked", "rawtypes" })
					Map<String, Object> mActivities = (Map) mActivitiesField.get(manager);
					if(mActivities != null){
						mActivities.remove(id);
					}
					Field mActivityArrayField = LocalActivityManager.class.getDeclaredField("mActivityArray");
					if(mActivityArrayField != null){
						mActivityArrayField.setAccessible(true);
						@SuppressWarnings("unchecked")
						ArrayList<Object> mActivityArray = (ArrayList<Object>) mActivityArrayField.get(manager);
						if(mActivityArray != null){
							// Each record's private id field is compared with the requested id.
							for (Object record : mActivityArray) {
								Field idField = record.getClass().getDeclaredField("id");
								if(idField != null){
									idField.setAccessible(true);
									String _id = (String) idField.get(record);
									if(id.equals(_id)){
										// Returns right after the removal, because continuing the
										// for-each loop after changing the list would throw
										// ConcurrentModificationException.
										mActivityArray.remove(record);
										return result;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// A reflection failure is only printed, so the result stays true even when the
				// records were not cleared.
				e.printStackTrace();
			}
		}else{
			// Without a manager nothing is destroyed, and this is the only path that returns
			// false.
			result = false;
		}
		return result;
	}

}
