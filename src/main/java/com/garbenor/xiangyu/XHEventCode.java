/*
 * Assigns run-time integer codes to a long list of named events by advancing the counter CODE_INC,
 * inherited from EventCode, one step per field in the order the fields appear. All fields get
 * their values together when the class is first initialized, after EventCode's own static
 * initialization. Each value is therefore one more than the field above it, and the whole block
 * starts from whatever CODE_INC held at that moment. Because the initializers are not constant
 * expressions, the numbers exist only at run time and are read from these fields rather than
 * copied into calling code.
 */
package com.garbenor.xiangyu;

import com.garbenor.core.EventCode;

/**
 * Adds no methods and no instance state; its only content is the static field list, whose
 * initializers run top to bottom as one sequence during class initialization, so the order of
 * declarations is the numbering.
 */
public class XHEventCode extends EventCode{
	
	/**
	 * Worked example: if CODE_INC is N once EventCode is initialized, this field gets N+1, the
	 * next N+2 and HTTP_GetPropsHomePage N+3; the pre-increment stores the new counter value, so
	 * no field here receives N itself.
	 */
	public static final int Launch_Activity_IN_GROUP = ++CODE_INC;
	/**
	 * Each ++CODE_INC both changes the shared counter and yields its new value, so reading
	 * CODE_INC after this class has loaded gives the last code assigned here, not the first.
	 */
	public static final int Launch_Activity_IN_PROPS = ++CODE_INC;
	
	/**
	 * Blank lines between groups are only layout; numbering runs straight through them, so moving
	 * a field into another group changes its value and the value of every field it passes.
	 */
	public static final int HTTP_GetPropsHomePage = ++CODE_INC;
	public static final int HTTP_GetPropsChatBubble = ++CODE_INC;
	public static final int HTTP_GetMyProps = ++CODE_INC;
	public static final int HTTP_GetPropsBuyDetail = ++CODE_INC;
	public static final int HTTP_EnableProps = ++CODE_INC;
	public static final int HTTP_DisableProps = ++CODE_INC;
	public static final int HTTP_GetMyCoin = ++CODE_INC;
	public static final int HTTP_GetCoinShop = ++CODE_INC;
	/**
	 * Has a value distinct from HTTP_GetCoinShop, exactly one higher; the trailing digit in the
	 * name has no effect on the number.
	 */
	public static final int HTTP_GetCoinShop2 = ++CODE_INC;
	public static final int HTTP_GetLoginCoin = ++CODE_INC;
	public static final int HTTP_ReceiveLoginCoin = ++CODE_INC;
	public static final int HTTP_GetOnlineCoin = ++CODE_INC;
	public static final int HTTP_ReceiveOnlineCoin = ++CODE_INC;
	public static final int HTTP_GetBindCoin = ++CODE_INC;
	public static final int HTTP_ReceiveBindCoin = ++CODE_INC;
	public static final int HTTP_GetCoinDetail = ++CODE_INC;
	public static final int HTTP_GetGiftCoinFriendList = ++CODE_INC;
	public static final int HTTP_GetGiftCoinNumList = ++CODE_INC;
	public static final int HTTP_GiftCoin = ++CODE_INC;
	public static final int HTTP_BuyCoin = ++CODE_INC;
	
	/**
	 * Inserting a new field anywhere above the end shifts every later code by one, so a number
	 * saved from an earlier run, for example in a file or another process, would then match a
	 * different field; appending at the bottom keeps the existing values.
	 */
	public static final int HTTP_GetVerificationCode = ++CODE_INC;
	public static final int HTTP_GetPositionSet = ++CODE_INC;
	public static final int HTTP_SetPositionSet = ++CODE_INC;
	public static final int HTTP_GetPhoneShowSet = ++CODE_INC;
	public static final int HTTP_SetPhoneShowSet = ++CODE_INC;
	public static final int HTTP_GetNoDisturbSet = ++CODE_INC;
	public static final int HTTP_SetNoDisturbSet = ++CODE_INC;
	public static final int HTTP_GetPushSet = ++CODE_INC;
	public static final int HTTP_SetPushSet = ++CODE_INC;
	public static final int HTTP_SetDefaultSet = ++CODE_INC;
	public static final int HTTP_ChangePasswd = ++CODE_INC;
	public static final int HTTP_GetRecommendApp = ++CODE_INC;
	public static final int HTTP_CommitQuestion = ++CODE_INC;
	public static final int HTTP_CommonQuestion = ++CODE_INC;
	public static final int HTTP_CheckUpdate = ++CODE_INC;
	
	/**
	 * These codes are plain ints, not an enum, so nothing ties a value to its kind of request; a
	 * receiver can only tell them apart by comparing against these fields with ==.
	 */
	public static final int Set_SlidingTouchModeMargin = ++CODE_INC;
	public static final int Set_SoftInputMode = ++CODE_INC;
	
	public static final int Set_GroupTabViewPagerScroll = ++CODE_INC;
	
	public static final int GroupTabActiviteResult = ++CODE_INC;
	public static final int PhotoManageTabActivityResult = ++CODE_INC;
	
	public static final int GroupChatRecordResume = ++CODE_INC;
	
	/**
	 * Since the values are not compile-time constants, they cannot appear as case labels in a
	 * switch statement; code that dispatches on them has to use if/else comparisons or a lookup
	 * keyed by the value.
	 */
	public static final int MainActivityLaunched = ++CODE_INC;
	public static final int CommonUseMsgActivityDestroyed = ++CODE_INC;
	public static final int LocateActivityDestoryed = ++CODE_INC;
	
	public static final int ChooseGroupTypeFinished = ++CODE_INC;
	
	public static final int ChangeAppPluginStatus = ++CODE_INC;
	public static final int ReceivePersonalAction = ++CODE_INC;
	public static final int ReceiveMerchantAction = ++CODE_INC;
	public static final int AddAppPluginStatus = ++CODE_INC;
	
	public static final int GetUnreadFansCount = ++CODE_INC;
	
	/**
	 * Reading any of these fields from another class triggers this class's initialization if it
	 * has not happened yet; that first initializes EventCode and then runs every ++CODE_INC here
	 * in one pass.
	 */
	public static final int HTTP_CheckIsRegister = ++CODE_INC;
	public static final int HTTP_VerifyLogin = ++CODE_INC;
	public static final int HTTP_NormalRegister = ++CODE_INC;
	public static final int HTTP_GeneralLogin = ++CODE_INC;
	public static final int HTTP_GetPhoneCode = ++CODE_INC;
	public static final int HTTP_GetPwdCode = ++CODE_INC;
	public static final int HTTP_GetHomePageBaseInfo = ++CODE_INC;
	public static final int HTTP_UploadLocation = ++CODE_INC;
	public static final int HTTP_GetUnreadStatus = ++CODE_INC;
	public static final int HTTP_GetSelfBriefInfo = ++CODE_INC;
	public static final int HTTP_GetHomePageFengcai = ++CODE_INC;
	public static final int HTTP_ChangeHomePageBaseData = ++CODE_INC;
	public static final int HTTP_GetGlobalFocus = ++CODE_INC;
	public static final int HTTP_GetGlobalFocusParams = ++CODE_INC;
	public static final int HTTP_AddGlobalFocus = ++CODE_INC;
	public static final int HTTP_GetShareList = ++CODE_INC;
	public static final int HTTP_UploadVoice = ++CODE_INC;
	public static final int HTTP_UploadPhoto = ++CODE_INC;
	public static final int HTTP_UploadVideo = ++CODE_INC;
	
	public static final int HTTP_GetFriendList = ++CODE_INC;
	public static final int HTTP_GetAttentionList = ++CODE_INC;
	public static final int HTTP_GetFansList = ++CODE_INC;
	public static final int HTTP_GetBlackList = ++CODE_INC;
	public static final int HTTP_AddBlackList = ++CODE_INC;
	public static final int HTTP_DeleteBlackList = ++CODE_INC;
	
	public static final int HTTP_PublishShare = ++CODE_INC;
	public static final int HTTP_SetSign = ++CODE_INC;
	/**
	 * Uses the same increment as its neighbours; the all-capitals spelling of the name does not
	 * place it in any separate range.
	 */
	public static final int HTTP_ATTENTION = ++CODE_INC;
	public static final int HTTP_GetNearbyUserList = ++CODE_INC;
	public static final int HTTP_GetNeabyrShowList = ++CODE_INC;
	
	public static final int HTTP_GetNearbychoiceparams = ++CODE_INC;
	public static final int HTTP_Getaccostedparam = ++CODE_INC;
	
	public static final int HTTP_Getshowparams = ++CODE_INC;
	
	public static final int HTTP_SendAccosted = ++CODE_INC;
	public static final int HTTP_AddNearbyShow = ++CODE_INC;
	public static final int HTTP_GetHotPhoto = ++CODE_INC;
	public static final int HTTP_GetNewPhoto = ++CODE_INC;
	public static final int HTTP_GetPhoto = ++CODE_INC;
	public static final int HTTP_GetHotParam = ++CODE_INC;
	public static final int HTTP_GetMyWealth = ++CODE_INC;
	public static final int HTTP_GetWealthRank = ++CODE_INC;
	public static final int HTTP_GetMyCharm = ++CODE_INC;
	public static final int HTTP_GetCharmRank = ++CODE_INC;
	public static final int HTTP_ReportShare = ++CODE_INC;
	public static final int HTTP_GetAllVisitors = ++CODE_INC;
	public static final int HTTP_DeleteVisitor = ++CODE_INC;
	public static final int HTTP_GetShareComment = ++CODE_INC;
	
	public static final int HTTP_PublishShareComment = ++CODE_INC;
	public static final int HTTP_GetShare = ++CODE_INC;
	public static final int HTTP_DeleteShare = ++CODE_INC;
	public static final int HTTP_GetOwnShare = ++CODE_INC;
	public static final int HTTP_GetFriendShare = ++CODE_INC;
	public static final int HTTP_GetNearbyShare = ++CODE_INC;
	public static final int HTTP_DeleteShareComment = ++CODE_INC;
	public static final int HTTP_PraiseShare = ++CODE_INC;
	public static final int HTTP_ReportShareComment = ++CODE_INC;
	public static final int HTTP_GetGift = ++CODE_INC;
	public static final int HTTP_GetOriginalUserName = ++CODE_INC;
	public static final int HTTP_ChangeRemarkName = ++CODE_INC;
	
	/**
	 * CODE_INC is an int, so the increments would wrap to negative values only if it started
	 * within a few hundred of Integer.MAX_VALUE; for any smaller start, the codes in this class
	 * are strictly increasing from top to bottom.
	 */
	public static final int HTTP_GetChatSceneList = ++CODE_INC;
	public static final int HTTP_GetChatSceneDetail = ++CODE_INC;
	public static final int HTTP_GetNearbyGroup = ++CODE_INC;
	public static final int HTTP_SearchGroup = ++CODE_INC;
	public static final int HTTP_GetMyGroup = ++CODE_INC;
	public static final int HTTP_GetGroupDetail = ++CODE_INC;
	public static final int HTTP_GetGameFate = ++CODE_INC;
	public static final int HTTP_GetFateNum = ++CODE_INC;
	public static final int HTTP_GetGameFateResult = ++CODE_INC;
	public static final int HTTP_GetGameEmotion = ++CODE_INC;
	public static final int HTTP_GetGamePKmem = ++CODE_INC;
	public static final int HTTP_SetGamePKWin = ++CODE_INC;
	public static final int HTTP_SetGamePKscore = ++CODE_INC;
	public static final int HTTP_BuyProps = ++CODE_INC;
	public static final int HTTP_UseChatScene = ++CODE_INC;
	
	public static final int HTTP_GetDynamic = ++CODE_INC;
	public static final int HTTP_GetDynamicStore = ++CODE_INC;
	
	public static final int HTTP_GetPhotoList = ++CODE_INC;
	public static final int HTTP_SetOrderPhoto = ++CODE_INC;
	public static final int HTTP_DeletePhoto = ++CODE_INC;
	public static final int HTTP_GetPhotoInfo = ++CODE_INC;
	public static final int HTTP_GetPhotoLike = ++CODE_INC;
	public static final int HTTP_GetCheckCode = ++CODE_INC;
	
	public static final int HTTP_GetPhotoComment = ++CODE_INC;
	public static final int HTTP_GetLikePhotoinfo = ++CODE_INC;
	public static final int HTTP_SendComment = ++CODE_INC;
	public static final int HTTP_ReportComment = ++CODE_INC;
	public static final int HTTP_PhotoSendLike = ++CODE_INC;
	public static final int HTTP_PhotoSethead = ++CODE_INC;
	
	public static final int HTTP_Reportpic = ++CODE_INC;
	public static final int HTTP_DeleteComment = ++CODE_INC;
	
	public static final int HTTP_GetVideoList = ++CODE_INC;
	public static final int HTTP_DeleteVideo = ++CODE_INC;
	public static final int HTTP_GetReceiveGift = ++CODE_INC;
	public static final int HTTP_GetSendGift = ++CODE_INC;
	/**
	 * A separate value from HTTP_GetMyProps near the top of the list; related names that sit far
	 * apart receive unrelated positions in the sequence.
	 */
	public static final int HTTP_GetMyPropsEx = ++CODE_INC;
	public static final int HTTP_ReportChat = ++CODE_INC;
	
	public static final int HTTP_GetGroupUser = ++CODE_INC;
	public static final int HTTP_GetAdvancedSearch = ++CODE_INC;
	public static final int HTTP_GetAdvancedNameSearch = ++CODE_INC;
	public static final int HTTP_GetAdvancedMapSearch = ++CODE_INC;
	public static final int HTTP_GetSearchPoint = ++CODE_INC;
	public static final int HTTP_GetMap = ++CODE_INC;
	
	public static final int HTTP_BuyGift = ++CODE_INC;
	public static final int HTTP_BindThird = ++CODE_INC;
	public static final int HTTP_BindEmail = ++CODE_INC;
	public static final int HTTP_BindPhone = ++CODE_INC;
	public static final int HTTP_CheckBindEmail = ++CODE_INC;
	public static final int HTTP_CheckBindPhone = ++CODE_INC;
	public static final int HTTP_SendPhoneVerifyCode = ++CODE_INC;
	public static final int HTTP_Getpassword = ++CODE_INC;
	public static final int HTTP_GetUserStatus = ++CODE_INC;
	public static final int HTTP_GetVideoUploadParam = ++CODE_INC;
	
	public static final int HTTP_GetGroupAdmins = ++CODE_INC;
	public static final int HTTP_CancelAdmin = ++CODE_INC;
	
	public static final int HTTP_CheckInfo = ++CODE_INC;
	
	public static final int HTTP_GetHelpUrl = ++CODE_INC;
	
	public static final int HTTP_ForwardShare = ++CODE_INC;
	public static final int HTTP_GetLike = ++CODE_INC;
	public static final int HTTP_GetConsume = ++CODE_INC;
	
	/**
	 * Prefixes such as DB_, SP_XH_ and IM_ are only part of the names; they draw from the same
	 * counter as the HTTP_ fields, so every kind of code shares one number space.
	 */
	public static final int DB_UpdateOtherSideRead = ++CODE_INC;
	public static final int DB_ReadGroupMemberLastSendTime = ++CODE_INC;
	public static final int SP_XH_SaveGroundFilterParams = ++CODE_INC;
	public static final int SP_XH_GetGroundFilterParams = ++CODE_INC;
	
	public static final int SP_XH_GetEmotion = ++CODE_INC;
	public static final int SP_XH_SetEmotion = ++CODE_INC;
	
	public static final int IM_Msg_Receipt = ++CODE_INC;
	
	public static final int IM_UpdateChatScene = ++CODE_INC;
	
	public static final int IM_NotifyVisitHomePage = ++CODE_INC;
	public static final int IM_NotifyAddAdmin = ++CODE_INC;
	public static final int IM_NotifyDelAdmin = ++CODE_INC;
	public static final int IM_NotifyKickout = ++CODE_INC;
	public static final int IM_NotifyAttentioned = ++CODE_INC;
	/**
	 * The JVM initializes a class once per class loader under its initialization lock, so these
	 * increments are not interleaved with a second initialization of this same class.
	 */
	public static final int Edit_ConversationList = ++CODE_INC;
	
	/**
	 * Differs from the HTTP_ prefix only in letter case; the code sees just one more step of the
	 * counter, whichever spelling is used.
	 */
	public static final int Http_GetClassify = ++CODE_INC;
	public static final int DB_SaveMerchant = ++CODE_INC;
	public static final int DB_ReadMerchant = ++CODE_INC;
	public static final int DB_DeleteMerchant = ++CODE_INC;
	
	/**
	 * Begins the longest unbroken run in the list, thirty consecutive codes ending at
	 * HTTP_NotifyShareThird.
	 */
	public static final int Get_UserInputName = ++CODE_INC;
	public static final int HTTP_GetMerchantHomePage = ++CODE_INC;
	public static final int HTTP_GetCustomer = ++CODE_INC;
	public static final int HTTP_GetMerchantFans = ++CODE_INC;
	public static final int HTTP_GetMerchantSign = ++CODE_INC;
	public static final int HTTP_GetMerchantPreferentialList = ++CODE_INC;
	public static final int HTTP_AddSign = ++CODE_INC;
	public static final int HTTP_AddMerchantComment = ++CODE_INC;
	public static final int HTTP_GetMerchantCommentList = ++CODE_INC;
	public static final int HTTP_GetMerchantNearbyPeople = ++CODE_INC;
	public static final int HTTP_GetMerchantPhotos = ++CODE_INC;
	public static final int HTTP_GetMerchantRecommend = ++CODE_INC;
	public static final int HTTP_GetMerchantPhotoDetail = ++CODE_INC;
	public static final int HTTP_GetMerchantPhotoComment = ++CODE_INC;
	public static final int HTTP_GetMerchantPhotoRelated = ++CODE_INC;
	public static final int HTTP_AddMerchantPhotoPraise = ++CODE_INC;
	public static final int HTTP_AddMerchantPhotoComment = ++CODE_INC;
	public static final int HTTP_MerchantAttention = ++CODE_INC;
	public static final int HTTP_GetMerchantBookList = ++CODE_INC;
	public static final int HTTP_GetOrderInfo = ++CODE_INC;
	public static final int HTTP_MerchantSubmitOrder = ++CODE_INC;
	public static final int HTTP_GetGiftRecord = ++CODE_INC;
	public static final int HTTP_GetReceivePhysical = ++CODE_INC;
	public static final int HTTP_SignGift = ++CODE_INC;
	public static final int HTTP_GetGiftFriend = ++CODE_INC;
	public static final int HTTP_GetChatInfo = ++CODE_INC;
	public static final int HTTP_GetPhysicalDetail = ++CODE_INC;
	public static final int HTTP_UploadMerchantPhoto = ++CODE_INC;
	public static final int HTTP_MerchantPhotoReport = ++CODE_INC;
	public static final int HTTP_NotifyShareThird = ++CODE_INC;
	
	/**
	 * A code's value says nothing about which group it belongs to; only its position in this list
	 * decides the number.
	 */
	public static final int HTTP_EnterGroupChat = ++CODE_INC;
	public static final int HTTP_LeaveGroupChat = ++CODE_INC;
	
	public static final int HTTP_GetScoreRule = ++CODE_INC;
	public static final int HTTP_GetLevelInfo = ++CODE_INC;

	/**
	 * public final static and public static final are the same modifiers in a different order; the
	 * change of style from here on makes no difference to how the value is assigned.
	 */
	public final static int HTTP_GetAdInfo = ++CODE_INC;
	public final static int HTTP_GetUserGroupList = ++CODE_INC;
	public final static int HTTP_GetPointsDetail = ++CODE_INC;
	
	/**
	 * The FM and HR groups pair several fields with a BL-suffixed twin; each twin is simply the
	 * next integer after its partner.
	 */
	public final static int HTTP_FMGetCityList = ++CODE_INC;
	public final static int HTTP_FMGetAdvertisement = ++CODE_INC;
	public final static int HTTP_FMGetPageParameters = ++CODE_INC;
	public final static int HTTP_FMGetPopularityCharts = ++CODE_INC;
	public final static int HTTP_FMGetPraiseCharts = ++CODE_INC;
	public final static int HTTP_FMGetMerchantList = ++CODE_INC;
	public final static int HTTP_FMGetMerchantListBL = ++CODE_INC;
	public final static int HTTP_FMGetHotMerchantList = ++CODE_INC;
	public final static int HTTP_HRGetReserveRecords = ++CODE_INC;
	public final static int HTTP_HRGetReserveRecordsBL = ++CODE_INC;
	public final static int HTTP_HRGetPreferentialRecords = ++CODE_INC;
	public final static int HTTP_HRGetPreferentialRecordsBL = ++CODE_INC;
	public final static int HTTP_HRGetMyHobby = ++CODE_INC;
	public final static int HTTP_HRGetMyHobbyBL = ++CODE_INC;
	
	public final static int HTTP_FindDiscount = ++CODE_INC;
	public final static int HTTP_FindCities = ++CODE_INC;
	
	/**
	 * A group of one field still takes exactly one step of the counter, the same as a field inside
	 * a larger block.
	 */
	public final static int HTTP_XYGetPhotoList = ++CODE_INC;
	
	public final static int Run_CopyFile = ++CODE_INC;
	
	public final static int HTTP_GetPhysicalType = ++CODE_INC;
    public final static int HTTP_GetPhysical = ++CODE_INC;
    /**
     * Request_ fields share the counter with the HTTP_ ones, so checking a value against a numeric
     * range cannot reliably sort codes by prefix.
     */
    public final static int Request_SavePhoto = ++CODE_INC;
    public static final int Request_AddPhotoInfo = ++CODE_INC;
    public static final int Request_UpdatePhotoInfo = ++CODE_INC;
    public static final int Request_DelPhotoInfo = ++CODE_INC;
	
    /**
     * Mixed prefixes such as Http_ and Get_ in this block do not change the numbering; each line
     * is the next integer after the one above it.
     */
    public final static int Http_UploadMerchantInfo = ++CODE_INC;
    public final static int Http_UploadPhotoInfo = ++CODE_INC;
    public final static int Http_GetSubmitedList = ++CODE_INC;
    public final static int Http_GetPassedList = ++CODE_INC;
	public final static int Get_PhotoComment = ++CODE_INC;
	
	public final static int HTTP_Findphoto = ++CODE_INC;
	public final static int HTTP_FindParameter = ++CODE_INC;
	public final static int HTTP_FindDiscountindex = ++CODE_INC;
	
	/**
	 * Edit_ fields sit in the middle of HTTP_ fields, so their values fall between neighbouring
	 * request codes rather than in a range of their own.
	 */
	public final static int Edit_Classify = ++CODE_INC;
	public final static int Edit_Price = ++CODE_INC;
	public final static int Http_GetPhotoName = ++CODE_INC;
	public final static int HTTP_FindDiscountBook = ++CODE_INC;
	public final static int HTTP_AddDiscountBook = ++CODE_INC;
	public final static int HTTP_GetGrouplist = ++CODE_INC;
	public final static int HTTP_AddGroup = ++CODE_INC;
	public final static int HTTP_UploadMulFile = ++CODE_INC;
	public final static int HTTP_GetDiscountDetail = ++CODE_INC;
	public final static int HTTP_GetGrouppeople = ++CODE_INC;
	public final static int HTTP_LogoutGroup = ++CODE_INC;
	public final static int HTTP_DiscountJoinGroup = ++CODE_INC;
	public final static int HTTP_DiscountCancelGroup = ++CODE_INC;
	public final static int HTTP_Examine = ++CODE_INC;
	public final static int HTTP_Kickout = ++CODE_INC;
	
	/**
	 * The game-related block that follows is seventeen consecutive codes, with Get_Address and the
	 * Requset_ fields interleaved among them.
	 */
	public final static int HTTP_Gameinit = ++CODE_INC;
	public final static int HTTP_GameNotice = ++CODE_INC;
	public final static int HTTP_GameUserlist = ++CODE_INC;
	public final static int HTTP_GameRecordlist = ++CODE_INC;
	public final static int HTTP_GameAddress = ++CODE_INC;
	public final static int HTTP_GameBuy = ++CODE_INC;
	public final static int HTTP_GameAwardinfo = ++CODE_INC;
	public final static int Get_Address = ++CODE_INC;
	public final static int HTTP_GameAwardlist = ++CODE_INC;
	/**
	 * Requset_RefreshMerchant and Requset_AddMerchant sit between two HTTP_Game fields, so their
	 * values fall inside that block's numeric span.
	 */
	public final static int Requset_RefreshMerchant = ++CODE_INC;
	public final static int Requset_AddMerchant = ++CODE_INC;
	public final static int HTTP_GameNewreward = ++CODE_INC;
	/**
	 * Uses an EVENT_ prefix but takes its value the same way as every other field; no prefix
	 * affects numbering.
	 */
	public final static int EVENT_AroundTabChanged = ++CODE_INC;
	public final static int Add_ChildType = ++CODE_INC;
	public final static int HTTP_DiscountGroupPlaza = ++CODE_INC;
	public final static int HTTP_Gamead = ++CODE_INC;
	/**
	 * Last field, so it holds N+290 when CODE_INC was N beforehand, and CODE_INC itself stays at
	 * that value afterwards; any codes appended below continue from here.
	 */
	public final static int HTTP_GetAuth = ++CODE_INC;
	
}
