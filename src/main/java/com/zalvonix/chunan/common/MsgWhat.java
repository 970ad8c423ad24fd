/*
 * Defines the integer codes that senders put in a Message's what field and receivers switch on,
 * plus EXCHANGERATE, which is a double and not a code. The values are grouped loosely by feature:
 * most codes sit below 103, the farmer task calls use 1101–1114, withdrawal and red-packet calls
 * use 1200–1202 and 1300–1301, delivery addresses use 2001–2003, topics use 3001–3012, and
 * USERCONFORMORDER stands alone at 402. Three pairs share a value: 35 (VIEW_SHOP_TYPE,
 * DELETE_PRODUCE), 37 (VIEW_NEAR_SHOP, FEED_BACK) and 49 (BUYSHAKE, TOPUP). A single switch can
 * therefore list only one of each pair as a case label, and a receiver cannot tell the two apart
 * by value.
 */
package com.zalvonix.chunan.common;

/**
 * activity 用到的消息常量定义
 */
public class MsgWhat {
	/**
	 * No other constant here uses 1. DownloadDialog's private DOWNLOAD_WORK is also 1, but it is
	 * sent to that dialog's own Handler, so the two never meet in one switch.
	 */
	public static final int TIME_UP =1;
	/**
	 * 102 is used only here, just above RQF_PAY (100) and APPLICATIONINFO (101).
	 */
	public static final int HDZQ = 102;
	/** 登录 */
	public static final int LOGIN = 3;
	/** 获取版本号 */
	public static final int VERSION = 2;
	/** 注册 */
	public static final int REG = 4;
	/** 检查普通用户的级别 普通、商家、农民 */
	public static final int CHECKUSER = 5;
	/** 获取验证码 */
	public static final int GETMEGCODE = 6;
	/** 重设密码 */
	public static final int RESETPED = 7;
	/** 获取用户个人信息 */
	public static final int CHECKUSERINFO = 8;
	/** 普通用户注册商家 */
	public static final int REGSHANG = 9;
	/** 编辑个性签名 */
	public static final int EDITSIGN = 10;
	/** 编辑昵称 */
	public static final int EDITNICK = 11;
	/** 修改密码 */
	public static final int CHANGEPWD = 12;
	/** 获取用户余额 */
	public static final int CHECKBALANCE = 13;
	/** 查询充值记录 */
	public static final int CHECK_TOPUP_RECORD = 14;
	/** 上传用户图片 */
	public static final int UPLOADUSERIMAGE = 15;
	/** 上传个性签名 */
	public static final int USERSIGN = 16;
	/** 上传商品时上传图片 */
	public static final int GETPIC = 17;
	/** 查询店铺信息 */
	public static final int CHECKSHOPINFO = 18;
	/** 获取商品类别 */
	public static final int VIEW_PRO_TYPE = 19;
	/** 上传商品 */
	public static final int UPLOAD_PRODUCE = 20;
	/** 查看店铺商品 */
	public static final int VIEW_SHOP_PRO = 21;
	/** 修改商品 */
	public static final int MODIFY_PRODUCE = 23;
	/** 查看店铺商品详细 */
	public static final int CHECKPRO = 24;
	/**
	 * 25 sits between CHECKPRO (24) and PROEVALUATION (26) in the product range.
	 */
	public static final int COLLECTIONPS = 25;
	public static final int PROEVALUATION = 26;
	/** 查看收藏 */
	public static final int VIEW_COLLECTIONS = 27;
	/** 删除收藏 */
	public static final int DELETE_COLLECTIONS = 28;
	/** 下订单 */
	public static final int ADDORDER = 29;
	/** 查询订单 */
	public static final int VIEWORDERS = 30;
	/** 查看店铺订单 */
	public static final int VIEW_SHOPORDERS = 31;
	/** 查看某个订单 */
	public static final int VIEW_ORDER = 32;
	/**
	 * 33 falls inside the order range, which runs from ADDORDER (29) to DELETE_ORDER (34).
	 */
	public static final int CANCEL_ORDER = 33;
	/** 删除订单 */
	public static final int DELETE_ORDER = 34;
	/** 查看店铺类别列表 */
	public static final int VIEW_SHOP_TYPE = 35;
	/** 删除商品 */
	public static final int DELETE_PRODUCE = 35;
	/** 查询附近商品 */
	public static final int VIEW_NEAR_PRO = 36;
	/** 查询附近店铺 */
	public static final int VIEW_NEAR_SHOP = 37;
	/** 意见反馈 */
	public static final int FEED_BACK = 37;
	/**
	 * 38 and the 39 on the next line sit between the shared 37 and SHAKEPRICE at 40, and neither
	 * value is reused.
	 */
	public static final int CHECK_REG_SHANG = 38;
	public static final int CHECK_PRO_ORDER = 39;
	/** 摇一摇 */
	public static final int SHAKEPRICE = 40;
	/** 用户评价订单 */
	public static final int USER_EVALUATION = 41;
	/** 提交pos单号 */
	public static final int COMMIT_ORDERTRADENO = 42;
	/**广告页面*/
	public static final int SEARCHAD=43;
	/**实名认证上传头像*/
	public static final int USERAUTHENTICATE=44;
	/**查询用户是否已经认证*/
	public static final int CHECKUSERAUTHENTICATESTATE=45;
	/**摇一摇获取零钱*/
	public static final int CHECKSHAKE=46;
	/**
	 * 47 follows CHECKSHAKE (46). The payment codes after it are declared out of order:
	 * ORDERREFUND takes 48 further down, and BUYSHAKE and TOPUP both take 49.
	 */
	public static final int MODIFYPAYSTATE = 47;
	//添加或修改配送地址
	public static final int ADDORMODIFYADDR=2002;
	//查询配送地址
	public static final int CHECKADDR=2001;
	//删除配送地址
	public static final int DELETEADDR=2003;
	//获取零钱订单购买订单
	public static final int BUYSHAKE=49;
	//充值
	public static final int TOPUP=49;
	//查询退款订单列表
	public static final int REFUNDORDERLIST=53;

	//修改订单退款状态
	public static final int UPDATEORDERREFUNDSTATE=52;
	//搜索零钱抢购信息
	public static final int SEARCHPS=51;
	//查询账户是否已经设置
	public static final int CHECKPAYACCOUNT=54;
	//设置支付账户
	public static final int SETPAYACCOUNT=55;
	//查询提现订单
	public static final int CHECKDRAWORDER=56;
	//提交提现申请
	public static final int SUBMITWITHDRAW=1201;
	//查询提现信息
	public static final int CHECKCASHINFO=1200;
	//提交提现申请
	public static final int SUBMITDRAWREQUEST=57;
	//查询用户提现记录
	public static final int CHECKDRAWRECORD = 58;
	//领取红包
	public static final int RECEIVEHONGBAO = 1301;
	//查询用户是否可以领取红包
	public static final int CHECKHONGBAOBYUSER = 1300;
	//查询用户提现记录
	public static final int CHECKWITHDRAWRECORD=1202;
	//绑定叮当号
	public static final int BINDDDH=82;
	//查询叮当号绑定状态
	public static final int CHECKDDHBINDSTATE=83;
	//取消叮当绑定
	public static final int CANCELDDHBIND=84;
	//兑换叮当币
	public static final int EXCHANGEDUIBI=85;
	/**
	 * 86 lies in the 82–87 range that runs from BINDDDH to EXCHANGERECORD, just after
	 * DDHACCOUNTLOGIN (81) and GET_LOCATION (80).
	 */
	public static final int SAVEDBBYID=86;
	//查询记录
	public static final int EXCHANGERECORD=87;
	//叮当支付
	public static final int RQF_PAY=100;
	/**
	 * 101 lies between RQF_PAY (100) and HDZQ (102).
	 */
	public static final int APPLICATIONINFO=101;
	//获取位置
	public static final int GET_LOCATION=80;
	//订单退款
	public static final int ORDERREFUND=48;
	//充值和兑换的汇率
	public static final double EXCHANGERATE=0.8;
	//拍照
	public static final int CAMERA_WITH_DATA = 50;
	//查看相册
	public static final int PHOTO_PICKED_WITH_DATA = 60;
	//剪切照片
	public static final int CUT_PHOTO = 70;
	//更新订单的标志
	public static final int ORDER_TAG = 90;
	//叮当号账户登录
	public static final int DDHACCOUNTLOGIN = 81;
	//查询所有公告
	public static final int FARMERNOTICELIST = 1101;
	//更新公告信息
	public static final int FARMERNOTICEHANDLE = 1102;
	//查询 类别下的 项目
	public static final int FARMERSELECTRANTINFO = 1103;
	//查询所有的任务信息
	public static final int FARMERSELECTALLRANTLISTINFO = 1104;
	//查询用户任务列表的支付信息
	public static final int FARMERSELECTPAYMENT = 1105;
	//用户取消订单
	public static final int FARMERCANCLEORDER = 1106;
	//查看农民任务图片信息
	public static final int FARMERSELECTTRANTPIC = 1107;
	//查询农民任务详细信息
	public static final int FARMERSELECTTRANTINFOBYID = 1108;
	//农民地址接单下单 或者送财好友地址接单下单
	public static final int FARMERADDRENTORDER = 1109;
	//农民任务地址接单成功后提交的信息
	public static final int FARMERADDSFORDER = 1110;
	//用户选择是 发放任务还是送财好友任务   查询信息
	public static final int FARMERSELECTSELLORSENDFRIENDRANTINFO = 1111;
	//注册发放任务或送财好友
	public static final int  FARMERREGSALEORSEND = 1112;
	//农民任务支付的接口
	public static final int FARMERPAYORDER = 1113;
	//用户注册
	public static final int FARMERRGEST = 1114;
	//用户确认订单
	public static final int  USERCONFORMORDER = 402;
	
	//发表话题
	public static final int  POSTTOPIC = 3011;
	//删除话题图片
	public static final int  DELETETOPICPIC = 3012;
	//查询所有话题
	public static final int  CHECKALLTOPIC = 3001;
	/**
	 * 3003 belongs to the topic range 3001–3012, whose values are declared out of numeric order.
	 */
	public static final int  CHECKTOPICDETAIL = 3003;
	//点赞
	public static final int  SAVEZAN = 3002;
	//删除话题
	public static final int  DELETETOPIC = 3009;
	//查询话题评论
	public static final int  CHECKCOMMENTBYTOPIC = 3004;
	//查询用户发表的所有评论
	public static final int  CHECKCOMMENTBYRUSER = 3010;
	/**
	 * 3008 is a different value from ORDER_TAG (90), so a receiver needs a separate case for each.
	 */
	public static final int  CHECKALLORDERTAG = 3008;
	//保存评论
	public static final int  SAVECOMMENT = 3005;
	//上传话题图片
	public static final int  UPLOADTOPICPIC = 3006;
	//查询用户发表的话题
	public static final int  CHECKUSERALLTOPIC = 3007;
	
	
}
