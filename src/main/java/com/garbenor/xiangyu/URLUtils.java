/*
 * Holds the client's HTTP endpoint addresses as constants. Each public constant is a full URL made
 * by joining the host in IP with the single script /api/api.php, and the query parameters m and a
 * choose the server module and action. Callers read a constant directly. Entries containing %s or
 * %d are templates that must first go through String.format, with arguments in placeholder order;
 * the rest are used as they stand. There are no methods and no mutable state, and AliPay_CallBack
 * alone puts its route in the path instead of in m and a.
 */
package com.garbenor.xiangyu;

/**
 * Every field is a static final String and nothing else is declared, so the class is only a
 * namespace: nothing needs an instance and no value can change at run time.
 */
public class URLUtils {

	/**
	 * Every URL below starts from this host value. All of these fields are compile-time constants
	 * built only from literals and other constants, so Java inlines their values into each class
	 * that reads them. Changing the host therefore takes effect only after every referencing class
	 * is recompiled, not just this one.
	 */
	public final static String IP = "server.example";
	/**
	 * Ends with "?", so a caller can append a raw query such as "m=User&a=simple" and get a
	 * complete request URL. It is private, so only code inside this class can use it.
	 */
	private final static String PREFIX = "http://" + IP + "/api/api.php?";
	/**
	 * The same base as PREFIX but without the trailing "?", for callers that add their own
	 * separator or path.
	 */
	private final static String PREFIX_ = "http://" + IP + "/api/api.php";

	// merchant
	public final static String GetMerchantOtherPhotos = "http://" + IP
			+ "/api/api.php?m=Store&a=otherphoto";
	/**
	 * From here the merchant entries all share m=Store and differ only in the a action. A caller
	 * that appends further parameters to any of these must start with "&", because the "?" is
	 * already present.
	 */
	public final static String AddMerchantPhotoComment = "http://" + IP
			+ "/api/api.php?m=Store&a=albumadd";
	/**
	 * Reads comments with a=albumcomment, while AddMerchantPhotoComment above posts them with
	 * a=albumadd. Read and write are different actions on the same module, not one URL with
	 * different methods.
	 */
	public final static String GetMerchantPhotoComment = "http://" + IP
			+ "/api/api.php?m=Store&a=albumcomment";
	/**
	 * Sends the like for a merchant photo through a=albumlike. The field name is spelled "Priase"
	 * and must be referenced exactly that way.
	 */
	public final static String AddMerchantPhotoPriase = "http://" + IP
			+ "/api/api.php?m=Store&a=albumlike";
	public final static String GetMerchantPhotoDetail = "http://" + IP
			+ "/api/api.php?m=Store&a=album";
	public final static String GetMerchantPhotoRelated = "http://" + IP
			+ "/api/api.php?m=Store&a=rel";
	public final static String GetMerchantPhotos = "http://" + IP
			+ "/api/api.php?m=Store&a=photo";
	/**
	 * Reads sign-ins with a=sign, while AddSign on the next entry uses a=addsign. Both sit under
	 * the Store module.
	 */
	public final static String GetMerchantSign = "http://" + IP
			+ "/api/api.php?m=Store&a=sign";
	public final static String AddSign = "http://" + IP
			+ "/api/api.php?m=Store&a=addsign";
	public final static String AddMerchantComment = "http://" + IP
			+ "/api/api.php?m=Store&a=addcomment";

	public final static String GetMerchantNearbyPeople = "http://" + IP
			+ "/api/api.php?m=Store&a=nearby";
	public final static String GetMerchantFans = "http://" + IP
			+ "/api/api.php?m=Store&a=fans";
	public final static String GetMerchantCommentList = "http://" + IP
			+ "/api/api.php?m=Store&a=comment";

	public final static String MerchantAttention = "http://" + IP
			+ "/api/api.php?m=Store&a=follow";

	public final static String GetMerchantBookList = "http://" + IP
			+ "/api/api.php?m=Store&a=room";

	/**
	 * History entries switch to m=History. The action a=book here is a different request from
	 * MerchantGetOrderInfo (m=Store&a=book) and FindDiscountBook (m=Discount&a=book): only the
	 * module value tells them apart.
	 */
	public final static String HRGetReserveRecords = "http://" + IP
			+ "/api/api.php?m=History&a=book";

	public final static String HRGetMyHobby = "http://" + IP
			+ "/api/api.php?m=History&a=like";

	public final static String HRGetPreferentialRecords = "http://" + IP
			+ "/api/api.php?m=History&a=discount";

	/**
	 * The URL asks for m=Store&a=info, a general store-info action. Whatever score rules the
	 * caller expects are picked out of that response.
	 */
	public final static String GetScoreRule = "http://" + IP
			+ "/api/api.php?m=Store&a=info";

	public final static String MerchantSubmitOrder = "http://" + IP
			+ "/api/api.php?m=Store&a=addbook";

	public final static String GetMerchantHomePage = "http://" + IP
			+ "/api/api.php?m=Store&a=index";

	/**
	 * Although listed with the merchant entries, this one targets m=Discount&a=discount, not the
	 * Store module.
	 */
	public final static String GetMerchantPreferentialList = "http://" + IP
			+ "/api/api.php?m=Discount&a=discount";

	public final static String GetMerchantRecommend = "http://" + IP
			+ "/api/api.php?m=Store&a=recommend";

	/**
	 * Same action name as HRGetReserveRecords but under m=Store. Swapping the two constants would
	 * query a different module without any compile or runtime error.
	 */
	public final static String MerchantGetOrderInfo = "http://" + IP
			+ "/api/api.php?m=Store&a=book";

	public final static String NotifyShareThird = "http://" + IP
			+ "/api/api.php?m=Store&a=share";

	public final static String FMGetAdvertisement = "http://" + IP
			+ "/api/api.php?m=Find&a=ad";
	/**
	 * Identical string to FindParameter below. The two are separate literals, so editing one
	 * leaves the other pointing at the old action.
	 */
	public final static String FMGetPageParameters = "http://" + IP
			+ "/api/api.php?m=Find&a=parameter";
	public final static String FMGetHotMerchantList = "http://" + IP
			+ "/api/api.php?m=Find&a=hot";
	public final static String FMGetMerchantList = "http://" + IP
			+ "/api/api.php?m=Find&a=store";

	/**
	 * Duplicates FMGetPageParameters exactly. Either name yields the same request.
	 */
	public final static String FindParameter = "http://" + IP
			+ "/api/api.php?m=Find&a=parameter";
	public final static String FMGetCityList = "http://" + IP
			+ "/api/api.php?m=Find&a=city";
	/**
	 * Same URL as FMGetCityList above (m=Find&a=city).
	 */
	public final static String FindMyCities = "http://" + IP
			+ "/api/api.php?m=Find&a=city";

	public final static String GetPhoto = "http://" + IP
			+ "/api/api.php?m=Hot&a=photo";
	/**
	 * The same m=Chat&a=friend string as GetAttentionList and GetFansList in the chat group. All
	 * three send one identical request unless callers add differing parameters.
	 */
	public final static String GetFriendList = "http://" + IP
			+ "/api/api.php?m=Chat&a=friend";

	public final static String FMGetPariseCharts = "http://" + IP
			+ "/api/api.php?m=Find&a=star";
	public final static String FMGetPopularityCharts = "http://" + IP
			+ "/api/api.php?m=Find&a=fans";

	// chat
	public final static String SetNoDisturbSet = "http://" + IP
			+ "/api/api.php?m=Set&a=setchat";
	/**
	 * Chat entries mix modules: most use m=Chat, but SetNoDisturbSet just above uses m=Set, and
	 * the focus entries use m=Focus.
	 */
	public final static String GetChatRecord = "http://" + IP
			+ "/api/api.php?m=Chat&a=history";
	public final static String GetBlackList = "http://" + IP
			+ "/api/api.php?m=Chat&a=blacklist";
	public final static String GetAttentionList = "http://" + IP
			+ "/api/api.php?m=Chat&a=friend";
	/**
	 * Identical to GetAttentionList and GetFriendList. Telling fans apart from followed users can
	 * only come from extra query or body parameters that callers supply.
	 */
	public final static String GetFansList = "http://" + IP
			+ "/api/api.php?m=Chat&a=friend";
	/**
	 * Blacklist changes are two separate actions, a=inblack here and a=outblack on the next entry.
	 * CheckBlackList near the end of the class uses yet another module, m=Friend.
	 */
	public final static String AddBlackList = "http://" + IP
			+ "/api/api.php?m=Chat&a=inblack";
	public final static String DeleteBlackList = "http://" + IP
			+ "/api/api.php?m=Chat&a=outblack";
	public final static String ChangeRemarkName = "http://" + IP
			+ "/api/api.php?m=Chat&a=rename";
	public final static String GetOriginalUserName = "http://" + IP
			+ "/api/api.php?m=Chat&a=realname";
	public final static String GetChatInfo = "http://" + IP
			+ "/api/api.php?m=Chat&a=user";
	public final static String GetUserStatus = "http://" + IP
			+ "/api/api.php?m=Chat&a=chat";
	/**
	 * Focus entries read with a=index and a=parameter. AddGlobalFocus further down posts with
	 * a=into under the same module.
	 */
	public final static String GetGlobalFocus = "http://" + IP
			+ "/api/api.php?m=Focus&a=index";
	public final static String GetGlobalFocusParams = "http://" + IP
			+ "/api/api.php?m=Focus&a=parameter";

	// dynamic
	public final static String GetDynamic = "http://" + IP + "/api/api.php?m=Dynamic&a=user";
	/**
	 * Dynamic feeds are split by target: a=user for people (the entry above) and a=store for
	 * merchants.
	 */
	public final static String GetDynamicStore = "http://" + IP + "/api/api.php?m=Dynamic&a=store";

	// discount
	public final static String FindDiscount = "http://" + IP + "/api/api.php?m=Discount&a=index";
	/**
	 * Discount entries all use m=Discount. Group actions here (addgroup, joingroup, cancelgroup,
	 * logoutgroup) are distinct from the m=Group actions further down with similar names, such as
	 * addgroup and joinin.
	 */
	public final static String FindDiscountBook = "http://" + IP + "/api/api.php?m=Discount&a=book";
	public final static String FindNearby = "http://" + IP + "/api/api.php?m=Discount&a=findnearby";
	public final static String FindFollow = "http://" + IP + "/api/api.php?m=Discount&a=findfollow";
	public final static String FindCity = "http://" + IP + "/api/api.php?m=Discount&a=findcity";
	public final static String AddGroup = "http://" + IP + "/api/api.php?m=Discount&a=addgroup";
	/**
	 * Compare JoinGroup (m=Group&a=joinin&gid=%s). This discount variant carries no placeholder,
	 * so any group id has to be supplied by the caller outside the URL text.
	 */
	public final static String DiscountJoinGroup = "http://" + IP
			+ "/api/api.php?m=Discount&a=joingroup";
	
	public final static String Examine = "http://" + IP + "/api/api.php?m=Discount&a=examine";
	public final static String GetDiscountDetail = "http://" + IP + "/api/api.php?m=Discount&a=group";

	public final static String Kickout = "http://" + IP + "/api/api.php?m=Discount&a=kickout";
	public final static String LogoutGroup = "http://" + IP
			+ "/api/api.php?m=Discount&a=logoutgroup";
	public final static String DiscountCancelGroup = "http://" + IP
			+ "/api/api.php?m=Discount&a=cancelgroup";

	public final static String AddDiscountBook = "http://" + IP
			+ "/api/api.php?m=Discount&a=addbook";

	public final static String GetGrouppeople = "http://" + IP
			+ "/api/api.php?m=Discount&a=grouppeople";

	public final static String GetGrouplist = "http://" + IP
			+ "/api/api.php?m=Discount&a=grouplist";

	/**
	 * Leaving and entering a discount group chat are the separate actions exitchat and joinchat.
	 * Calling one does not undo the other on the client side.
	 */
	public final static String ExitGroupChat = "http://" + IP
			+ "/api/api.php?m=Discount&a=exitchat";
	public final static String EnterGroupChat = "http://" + IP
			+ "/api/api.php?m=Discount&a=joinchat";
	public final static String DiscountGroupPlaza = "http://" + IP
			+ "/api/api.php?m=Discount&a=groupplaza";

	public final static String GetAdInfo = "http://" + IP + "/api/api.php?m=Chat&a=ad";
	public final static String GetUserGroupList = "http://" + IP + "/api/api.php?m=User&a=grouplist";
	public final static String AddGlobalFocus = "http://" + IP + "/api/api.php?m=Focus&a=into";

	/**
	 * Game entries use m=Game. None of this block has placeholders; the game entries later in the
	 * class add formatted ones.
	 */
	public final static String Gamead = "http://" + IP + "/api/api.php?m=Game&a=ad";
	public final static String Gameinit = "http://" + IP + "/api/api.php?m=Game&a=init";
	public final static String GameUserlist = "http://" + IP + "/api/api.php?m=Game&a=userlist";
	public final static String GameRecordlist = "http://" + IP + "/api/api.php?m=Game&a=recordlist";
	public final static String GameAwardlist = "http://" + IP + "/api/api.php?m=Game&a=awardlist";
	public final static String GameAwardinfo = "http://" + IP + "/api/api.php?m=Game&a=awardinfo";
	public final static String GameBuy = "http://" + IP + "/api/api.php?m=Game&a=buy";
	public final static String GameAddress = "http://" + IP + "/api/api.php?m=Game&a=address";
	public final static String GameNewreward = "http://" + IP + "/api/api.php?m=Game&a=newreward";
	public final static String GameNotice = "http://" + IP + "/api/api.php?m=Game&a=notice";

	public final static String GetLevelInfo = "http://" + IP + "/api/api.php?m=User&a=readme";

	public final static String UploadLocation = "http://" + IP + "/api/api.php?m=Location&a=upload";
	public final static String GetMap = "http://" + IP + "/api/api.php?m=Search&a=getmap";

	/**
	 * Registration and login span two modules: m=Register for sign-up and codes, m=Login for
	 * sign-in and password recovery by email or phone.
	 */
	public final static String NormalRegister = "http://" + IP + "/api/api.php?m=Register&a=register";
	public final static String CheckIsRegister = "http://" + IP + "/api/api.php?m=Register&a=check";
	public final static String UploadPhoto = "http://" + IP + "/api/api.php?m=Photo&a=upload";
	public final static String Findphoto = "http://" + IP + "/api/api.php?m=Photo&a=photo";
	public final static String PostFile = "http://" + IP + "/api/api.php?m=Postfile&a=index";
	public final static String GetVerificationCode = "http://" + IP + "/api/api.php?m=Register&a=sendcode";
	/**
	 * Same string as GetVerificationCode above and GetPhoneCode at the end of the class. All three
	 * trigger m=Register&a=sendcode.
	 */
	public final static String SendPhoneVerifyCode = "http://" + IP + "/api/api.php?m=Register&a=sendcode";
	public final static String CommitQuestion = "http://" + IP + "/api/api.php?m=Set&a=sentquestion";
	public final static String CommonQuestion = "http://" + IP + "/api/api.php?m=Set&a=help";

	public final static String GeneralLogin = "http://" + IP + "/api/api.php?m=Login&a=login";
	public final static String VerifyLogin = "http://" + IP + "/api/api.php?m=Login&a=imlogin";
	// user
	public final static String GetLike = "http://" + IP + "/api/api.php?m=User&a=like";
	public final static String Attention = "http://" + IP + "/api/api.php?m=User&a=follow";
	public final static String Getpassword = "http://" + IP + "/api/api.php?m=Login&a=emailpwd";
	public final static String GetPwdCode = "http://" + IP + "/api/api.php?m=Login&a=phonepwd";
	/**
	 * Also the URL of CheckBindEmail and CheckBindPhone in the settings group. One a=getbind
	 * response serves all three names.
	 */
	public final static String GetAuth = "http://" + IP + "/api/api.php?m=Set&a=getbind";

	public final static String ChangeGroupInfo = "http://" + IP + "/api/api.php?m=Group&a=editgroup";
	/**
	 * The first template in the class. It must pass through String.format before use, for example
	 * String.format(GetGroupAdminList, "42") ends in "&gid=42". Using it unformatted would send
	 * the literal text "%s".
	 */
	public final static String GetGroupAdminList = "http://" + IP + "/api/api.php?m=Group&a=adminlist&gid=%s";
	/**
	 * Placeholders fill left to right. String.format(GetGroupUser, "42", 2) ends in
	 * "&gid=42&num=2". Passing a String for %d throws IllegalFormatConversionException, and
	 * omitting an argument throws MissingFormatArgumentException.
	 */
	public final static String GetGroupUser = "http://" + IP + "/api/api.php?m=Group&a=groupuser&gid=%s&num=%d";
	public final static String GetGroupParam = "http://" + IP + "/api/api.php?m=Group&a=param";
	public final static String GetMyGroup = "http://" + IP + "/api/api.php?m=Group&a=mygroup&num=%d";
	public final static String GetMyCreateGroup = "http://" + IP + "/api/api.php?m=Group&a=ismygroup";
	/**
	 * Takes two integers in order: type first, then num. String.format(GetNearbyGroup, 1, 3) ends
	 * in "&type=1&num=3", so swapping the arguments silently swaps the values sent.
	 */
	public final static String GetNearbyGroup = "http://" + IP + "/api/api.php?m=Group&a=nearby&type=%d&num=%d";
	public final static String GetGroupDetail = "http://" + IP + "/api/api.php?m=Group&a=groupinfo&gid=%s";
	public final static String DeleteGroup = "http://" + IP + "/api/api.php?m=Group&a=deletegroup&gid=%s";
	public final static String DeletePhoto = "http://" + IP + "/api/api.php?m=Photo&a=delete";
	public final static String QuitGroup = "http://" + IP + "/api/api.php?m=Group&a=quitgroup&gid=%s";
	public final static String CreateGroup = "http://" + IP + "/api/api.php?m=Group&a=addgroup";
	public final static String ReportGroup = "http://" + IP + "/api/api.php?m=Group&a=reportgroup";
	/**
	 * Only the page number num goes in the template. The search text itself is not part of this
	 * URL, so the caller must send it some other way.
	 */
	public final static String SearchGroup = "http://" + IP + "/api/api.php?m=Group&a=searchgroup&num=%d";
	public final static String CheckGroupExist = "http://" + IP + "/api/api.php?m=Group&a=isexist";
	public final static String JoinGroup = "http://" + IP + "/api/api.php?m=Group&a=joinin&gid=%s";
	public final static String ChangeHomePagePrivicy = "http://" + IP + "/api/api.php?m=User&a=editprivacy";
	public final static String ChangeHomePageBaseData = "http://" + IP + "/api/api.php?m=User&a=editinfo";
	public final static String PhotoSethead = "http://" + IP + "/api/api.php?m=User&a=sethead";
	public final static String PhotoSendLike = "http://" + IP + "/api/api.php?m=Photo&a=addlike";
	public final static String BuyGift = "http://" + IP + "/api/api.php?m=Shop&a=buygift";
	/**
	 * The %s accepts any object and inserts its toString(). An int id works as well as a String,
	 * and null becomes the text "null".
	 */
	public final static String GetHomePageEffect = "http://" + IP + "/api/api.php?m=Shop&a=indexshow&sid=%s";
	public final static String GetPhotoLike = "http://" + IP + "/api/api.php?m=Photo&a=like";
	public final static String SendComment = "http://" + IP + "/api/api.php?m=Photo&a=addcomment";
	public final static String GetPhotoComment = "http://" + IP + "/api/api.php?m=Photo&a=comment";
	public final static String GetGift = "http://" + IP + "/api/api.php?m=Shop&a=gift";
	/**
	 * Same string as UseChatScene in the nearby group. Querying and applying a chat scene are the
	 * same URL and can differ only by the parameters added.
	 */
	public final static String QueryChatScene = "http://" + IP + "/api/api.php?m=Chat&a=background";
	public final static String GetReceiveGift = "http://" + IP + "/api/api.php?m=User&a=giftlist";
	public final static String GetSendGift = "http://" + IP + "/api/api.php?m=User&a=sendgift&num=%d";
	public final static String GetPhotoInfo = "http://" + IP + "/api/api.php?m=User&a=photo";
	public final static String ForwardShare = "http://" + IP + "/api/api.php?m=Share&a=forward";
	public final static String GetHomePageBaseInfo = "http://" + IP + "/api/api.php?m=Chat&a=userinfo";
	public final static String Reportpic = "http://" + IP + "/api/api.php?m=Photo&a=report";
	public final static String GetHomePageFengcai = "http://" + IP + "/api/api.php?m=User&a=index";
	public final static String DeleteVisitor = "http://" + IP + "/api/api.php?m=User&a=deletevisitors";
	/**
	 * Uses %d for num, while GetLikePhotoinfo on the next entry uses %s. A String page value works
	 * with the latter but throws with this one.
	 */
	public final static String GetLikePhoto = "http://" + IP + "/api/api.php?m=Set&a=mylikephoto&num=%d";
	public final static String GetLikePhotoinfo = "http://" + IP + "/api/api.php?m=Set&a=mylikephotoinfo&num=%s";
	public final static String GetPhotoList = "http://" + IP + "/api/api.php?m=User&a=photolist";
	/**
	 * The same URL as GetShares in the share group. Each of the following share feeds takes only a
	 * %d page number.
	 */
	public final static String GetOwnShare = "http://" + IP + "/api/api.php?m=Share&a=people&num=%d";
	public final static String GetShareDynamic = "http://" + IP + "/api/api.php?m=Share&a=dynamic&num=%d";
	public final static String GetFriendShare = "http://" + IP + "/api/api.php?m=Share&a=friend&num=%d";
	public final static String GetNearbyShare = "http://" + IP + "/api/api.php?m=Share&a=nearby&num=%d";
	public final static String GetUnreadStatus = "http://" + IP + "/api/api.php?m=User&a=menu";
	public final static String GetVideoUploadParam = "http://" + IP + "/api/api.php?m=User&a=videotime";
	public final static String DeleteVideo = "http://" + IP + "/api/api.php?m=User&a=delvideo";
	public final static String UploadVideo = "http://" + IP + "/api/api.php?m=User&a=upvideo";
	public final static String GetVideoList = "http://" + IP + "/api/api.php?m=User&a=videolist";
	public final static String GetConsume = "http://" + IP + "/api/api.php?m=User&a=record";
	public final static String GetAllVisitors = "http://" + IP + "/api/api.php?m=User&a=viewlist";
	public final static String GetSelfBriefInfo = "http://" + IP + "/api/api.php?m=User&a=simple";
	public final static String ReportChat = "http://" + IP + "/api/api.php?m=Chat&a=report";
	public final static String SetOrderPhoto = "http://" + IP + "/api/api.php?m=User&a=orderphoto";
	public final static String GetCustomer = "http://" + IP
			+ "/api/api.php?m=Store&a=customer";
	public final static String SetSign = "http://" + IP + "/api/api.php?m=User&a=setsign";
	public final static String UploadVoice = "http://" + IP + "/api/api.php?m=User&a=sound";

	// set
	public final static String BindEmail = "http://" + IP + "/api/api.php?m=Set&a=bindemail";
	public final static String CheckBindEmail = "http://" + IP + "/api/api.php?m=Set&a=getbind";
	public final static String CheckBindPhone = "http://" + IP + "/api/api.php?m=Set&a=getbind";
	public final static String BindThird = "http://" + IP + "/api/api.php?m=Set&a=setbind";
	public final static String ChangePasswd = "http://" + IP + "/api/api.php?m=Set&a=editpwd";
	public final static String GetPushSet = "http://" + IP + "/api/api.php?m=Set&a=getpush";
	public final static String SetPushSet = "http://" + IP + "/api/api.php?m=Set&a=setpush";
	public final static String SetDefaultSet = "http://" + IP + "/api/api.php?m=Set&a=setdefault";
	public final static String GetNoDisturbSet = "http://" + IP + "/api/api.php?m=Set&a=getchat";
	public final static String BindPhone = "http://" + IP + "/api/api.php?m=Set&a=bindphone";
	public final static String GetRecommendApp = "http://" + IP + "/api/api.php?m=Set&a=app";
	/**
	 * Settings entries mostly use m=Set, but this one and the two comment entries after it belong
	 * to m=Share and m=User and each need one id formatted in.
	 */
	public final static String GetShare = "http://" + IP + "/api/api.php?m=Share&a=detail&sid=%s";
	public final static String ReportComment = "http://" + IP + "/api/api.php?m=User&a=reportcomment&cid=%s";
	public final static String DeleteComment = "http://" + IP + "/api/api.php?m=User&a=deletecomment&cid=%s";

	// pass
	public final static String GetSubmitedList = "http://" + IP + "/api/api.php?m=Addstore&a=submitted";
	public final static String GetPassedList = "http://" + IP + "/api/api.php?m=Addstore&a=pass";

	// security
	public final static String SetPositionSet = "http://" + IP + "/api/api.php?m=Set&a=setprivacy";
	public final static String GetPositionSet = "http://" + IP + "/api/api.php?m=Set&a=getprivacy";
	/**
	 * The setting value is formatted in as an integer. Reading it back goes through
	 * GetPhoneShowSet on the next entry, which takes no argument.
	 */
	public final static String SetPhoneShowSet = "http://" + IP + "/api/api.php?m=Set&a=setphoneinfo&setting=%d";
	public final static String GetPhoneShowSet = "http://" + IP + "/api/api.php?m=Set&a=showphoneinfo";
	public final static String MerchantPhotoReport = "http://" + IP + "/api/api.php?m=Media&a=report";

	// nearby
	public final static String GetNearbyUser = "http://" + IP + "/api/api.php?m=Nearby&a=nearby";
	public final static String GetNearbyShow = "http://" + IP + "/api/api.php?m=Nearby&a=focus";
	public final static String Getshowparams = "http://" + IP + "/api/api.php?m=Nearby&a=parameter";
	public final static String AddNearbyShow = "http://" + IP + "/api/api.php?m=Nearby&a=addfocus";
	public final static String GetMyWealth = "http://" + IP + "/api/api.php?m=Hot&a=myscorerank";
	public final static String GetMyCharm = "http://" + IP + "/api/api.php?m=Hot&a=mygracerank";
	public final static String GetWealthRank = "http://" + IP + "/api/api.php?m=Hot&a=scorerank";
	public final static String GetCharmRank = "http://" + IP + "/api/api.php?m=Hot&a=gracerank";
	public final static String GetHotParam = "http://" + IP + "/api/api.php?m=Hot&a=param";
	public final static String SendAccosted = "http://" + IP + "/api/api.php?m=Nearby&a=sendaccosted";
	public final static String Getaccostedparam = "http://" + IP + "/api/api.php?m=Nearby&a=accostedparam";
	public final static String GetNearbychoiceparams = "http://" + IP + "/api/api.php?m=Nearby&a=choiceparams";
	public final static String GetAdvancedSearch = "http://" + IP + "/api/api.php?m=Search&a=condition";
	public final static String GetAdvacedNameSearch = "http://" + IP + "/api/api.php?m=Search&a=name";
	public final static String GetAdvacedMapSearch = "http://" + IP + "/api/api.php?m=Search&a=mapsearch";
	/**
	 * String.format inserts the search text as it is, without URL-encoding. Text containing a
	 * space, "&" or "=" would change the query unless the caller encodes it first.
	 */
	public final static String GetSearchPoint = "http://" + IP + "/api/api.php?m=Search&a=mappoint&search=%s";
	/**
	 * Two arguments in order: city (%s, inserted unencoded) and then num (%d).
	 * String.format(GetAdvacedMapCity, "X", 1) ends in "&city=X&num=1".
	 */
	public final static String GetAdvacedMapCity = "http://" + IP + "/api/api.php?m=Search&a=mapcity&city=%s&num=%d";
	public final static String GetChatSceneList = "http://" + IP + "/api/api.php?m=Shop&a=chat";
	public final static String GetChatSceneDetail = "http://" + IP + "/api/api.php?m=Shop&a=chatinfo";
	public final static String UseChatScene = "http://" + IP + "/api/api.php?m=Chat&a=background";
	public final static String GetMyChatSceneList = "http://" + IP + "/api/api.php?m=Chat&a=backgroundlist";
	/**
	 * Despite the "Http_" prefix, it has the same shape as the other entries, using m=Addstore
	 * like the submitted and passed lists.
	 */
	public final static String Http_GetSecondType = "http://" + IP
			+ "/api/api.php?m=Addstore&a=classify";
	public final static String SendChatSceneGift = "http://" + IP + "/api/api.php?m=Chat&a=sendgift";

	// shop
	public final static String GetPointsDetail = "http://" + IP + "/api/api.php?m=Shop&a=recordinfo";
	/**
	 * Uses m=Shop&a=address, not GameAddress (m=Game&a=address). Both actions are named address,
	 * so only the module distinguishes them.
	 */
	public final static String SignGift = "http://" + IP + "/api/api.php?m=Shop&a=address";
	public final static String GetGiftRecord = "http://" + IP + "/api/api.php?m=Shop&a=history";
	public final static String ChooseGiftFriend = "http://" + IP + "/api/api.php?m=Shop&a=friend";
	public final static String GetPhysical = "http://" + IP + "/api/api.php?m=Shop&a=real";
	public final static String GetPhysicalDetail = "http://" + IP + "/api/api.php?m=Shop&a=realinfo";
	public final static String GetReceivePhysical = "http://" + IP + "/api/api.php?m=Shop&a=getreal";
	public final static String GetGiftType = "http://" + IP + "/api/api.php?m=Shop&a=realtype";
	public final static String PropsHomePage = "http://" + IP + "/api/api.php?m=Shop&a=index";
	public final static String PropsChatBubble = "http://" + IP + "/api/api.php?m=Shop&a=bubble";
	/**
	 * Only the buy-record entry in the shop group is paged, through num=%d. The others have no
	 * placeholder.
	 */
	public final static String PropsBuyDetail = "http://" + IP + "/api/api.php?m=Shop&a=buyrecord&num=%d";
	public final static String PropsMy = "http://" + IP + "/api/api.php?m=Shop&a=myshop";
	public final static String BuyProps = "http://" + IP + "/api/api.php?m=Shop&a=buychat";
	public final static String EnableProps = "http://" + IP + "/api/api.php?m=Shop&a=start";

	// hot
	public final static String GetHotPhoto = "http://" + IP + "/api/api.php?m=Hot&a=photolist";
	public final static String GetNewPhoto = "http://" + IP + "/api/api.php?m=Hot&a=newphoto&num=%d";

	public final static String Http_UploadMerchant = "http://" + IP + "/api/api.php?m=Addstore&a=addstore";
	public final static String Http_UploadPhotoInfo = "http://" + IP + "/api/api.php?m=Media&a=upload";
	public final static String Http_GetPhotoName = "http://" + IP + "/api/api.php?m=Media&a=getname";

	// coin
	public final static String CoinMyCoin = "http://" + IP + "/api/api.php?m=Money&a=mymoney";
	/**
	 * Takes num then type, both integers. String.format(CoinDetail, 1, 2) ends in "&num=1&type=2".
	 */
	public final static String CoinDetail = "http://" + IP + "/api/api.php?m=Money&a=recordinfo&num=%d&type=%d";
	public final static String CoinBuyCoin = "http://" + IP + "/api/api.php?m=Money&a=buymoney";
	public final static String CoinShop = "http://" + IP + "/api/api.php?m=Money&a=buylist";
	public final static String CoinGiftNum = "http://" + IP + "/api/api.php?m=Money&a=sendmoneylist";
	public final static String CoinGiftFriend = "http://" + IP + "/api/api.php?m=Money&a=sendmoney&num=%d";

	public final static String CoinGift = "http://" + IP + "/api/api.php?m=Money&a=handselmoney";
	public final static String CoinBindAward = "http://" + IP + "/api/api.php?m=Money&a=bindinglist";
	public final static String CoinOnlineAward = "http://" + IP + "/api/api.php?m=Money&a=onlinelist";
	public final static String CoinLoginAward = "http://" + IP + "/api/api.php?m=Money&a=loginlist";

	/**
	 * Money and minute are both %d. Passing a long works, but a Double or a String throws
	 * IllegalFormatConversionException.
	 */
	public final static String CoinReceiveOnlineAward = "http://" + IP
			+ "/api/api.php?m=Money&a=getonline&money=%d&minute=%d";
	public final static String CoinReceiveLoginAward = "http://" + IP
			+ "/api/api.php?m=Money&a=getlogin&money=%d";
	/**
	 * Mixes types: money is an integer and bindtype is a %s string.
	 * String.format(CoinReceiveBindAward, 10, "x") ends in "&money=10&bindtype=x".
	 */
	public final static String CoinReceiveBindAward = "http://" + IP
			+ "/api/api.php?m=Money&a=getbinding&money=%d&bindtype=%s";

	public final static String CheckUpdate = "http://" + IP + "/api/api.php?m=Set&a=checknew";

	// aliPay
	public final static String AliPay_CallBack = "http://" + IP + "/api/api.php/Pay/alipay";

	// game

	public final static String GetGamePKmem = "http://" + IP + "/api/api.php?m=Game&a=pkgame";
	/**
	 * Game PK entries: the one above reads the match, while this one reports the win and the next
	 * one reports the score. Each is a separate action with no placeholders.
	 */
	public final static String SetGamePKWin = "http://" + IP + "/api/api.php?m=Game&a=pkgamewin";
	public final static String SetGamePKscore = "http://" + IP + "/api/api.php?m=Game&a=pkgamescore";
	public final static String GetFateNum = "http://" + IP + "/api/api.php?m=Game&a=fatenum";
	public final static String GetGameFate = "http://" + IP + "/api/api.php?m=Game&a=fate";
	/**
	 * Unlike GetFateNum and GetGameFate above, this result action needs a %d page or count value
	 * formatted in.
	 */
	public final static String GetGameFateResult = "http://" + IP + "/api/api.php?m=Game&a=fateresult&num=%d";
	/**
	 * Ends with an empty "fid=" and has no placeholder, so the id is appended by string
	 * concatenation, not String.format. Any text appended after it becomes part of fid.
	 */
	public final static String GetGameEmotion = "http://" + IP + "/api/api.php?m=Game&a=lovegame&fid=";
	public final static String CheckInfo = "http://" + IP + "/api/api.php?m=Game&a=checkinfo";

	// share
	public final static String GetShares = "http://" + IP + "/api/api.php?m=Share&a=people&num=%d";
	public final static String PraiseShare = "http://" + IP + "/api/api.php?m=Share&a=like&sid=%s";
	/**
	 * Takes the share id as %s and then a %d number. String.format(GetShareComment, "7", 2) ends
	 * in "&sid=7&num=2".
	 */
	public final static String GetShareComment = "http://" + IP + "/api/api.php?m=Share&a=getcomment&sid=%s&num=%d";
	public final static String DeleteShare = "http://" + IP + "/api/api.php?m=Share&a=delshare&sid=%s";
	public final static String ReportShare = "http://" + IP + "/api/api.php?m=Share&a=reportshare&sid=%s";
	public final static String PublishShareComment = "http://" + IP + "/api/api.php?m=Share&a=sendcomment";
	public final static String ReportShareComment = "http://" + IP + "/api/api.php?m=Share&a=reportcomment&cid=%s";
	/**
	 * Share comments are reported and deleted by cid under m=Share. The User-module ReportComment
	 * and DeleteComment in the settings group take the same cid template but hit a different
	 * module.
	 */
	public final static String DeleteShareComment = "http://" + IP + "/api/api.php?m=Share&a=deletecomment&cid=%s";
	public final static String PublishShare = "http://" + IP + "/api/api.php?m=Share&a=publish";

	public final static String Forbid = "http://" + IP + "/api/api.php?m=Group&a=speakforbid";
	/**
	 * Reads the caller's own mute state for one group. Forbid above sets mutes without a
	 * placeholder, so the target must be sent outside the URL.
	 */
	public final static String CheckForbidStatus = "http://" + IP + "/api/api.php?m=Group&a=myspeakforbid&gid=%s";
	public final static String KickGroup = "http://" + IP + "/api/api.php?m=Group&a=getout";
	public final static String RiseAdmin = "http://" + IP + "/api/api.php?m=Group&a=adminup";
	public final static String CancelAdmin = "http://" + IP + "/api/api.php?m=Group&a=admindown";

	/**
	 * The type is a %s, so any value's string form is inserted unencoded into the query.
	 */
	public final static String GetHelpUrl = "http://" + IP + "/api/api.php?m=Set&a=helpurl&type=%s";

	public final static String CheckBlackList = "http://" + IP + "/api/api.php?m=Friend&a=checkblacklist";
	public final static String GetCheckCode = "http://" + IP + "/api/api.php?m=Register&a=checkcode";
	public final static String GetPwdNew = "http://" + IP + "/api/api.php?m=Set&a=getpwdnew";
	public final static String GetSoundTime = "http://" + IP + "/api/api.php?m=Chat&a=soundtime";
	/**
	 * Same string as GetVerificationCode and SendPhoneVerifyCode. All three names send
	 * m=Register&a=sendcode.
	 */
	public final static String GetPhoneCode = "http://" + IP + "/api/api.php?m=Register&a=sendcode";

}
