/*
 * Holds the request addresses used across the app as string constants. Nearly all of them are
 * baseUrl followed by a method name, so requests differ only in the final exec value of the query
 * string. The exceptions are DBS_BaseUrl, a separate address that is not built from baseUrl, and
 * two int values.
 */
package com.velvirex.buyer.http;

/**
 * Has no methods; callers read its static final constants directly.
 */
public class HttpPorts {

    /**
     * Ends inside the exec query value, so appending a name completes it; for example,
     * LIST_PRODUCTS, used by TaoBuFragment, is baseUrl plus "listProducts". Every constant built
     * from it is a compile-time constant, which Java copies into the classes that use it, so a
     * change here takes effect only after those classes are recompiled.
     */
    private static final String baseUrl = "https://shop.example/api/invoke?v=4.1&exec=b.";

    // 外部站点地址
    public static final String DBS_BaseUrl = "http://www.partner.example";

    //首页统计信息
    public static final String HOME_INDEX = baseUrl + "index";
    // 获取产品详情
    public static final String PRODUCT_INFO = baseUrl + "productInfo";
    // 查看卖家信息
    public static final String SELLER_INFO = baseUrl + "sellerInfo";
    // 查看更多分类
    public static final String PWDGALLERY = baseUrl + "pwdGallery";
    // 根据关键字查询产品列表
    public static final String SO = baseUrl + "so";

    // 注册账户
    public static final String REGISTER_SMS = baseUrl + "registerSms";//短信验证
    /**
     * The appended name is sent exactly as written, case included, as with every address here.
     */
    public static final String REGISTER_ACCOUNT= baseUrl + "registerAccount";//注册验证

    //登录账户
    public static final String LOGIN_ACCOUNT = baseUrl + "loginAccount";

    //找回密码
    public static final String FIND_PWD_SMS = baseUrl + "findPwdSms";//短信验证
    /**
     * Like REGISTER_ACCOUNT, it is built by plain concatenation with no separator, so the name
     * must not begin with a dot or an ampersand.
     */
    public static final String FIND_PWD = baseUrl + "findPwd";//重置密码

    //获取买家认证信息 exec=b.detailAuthen
    public static final String DETAIL_AUTHEN = baseUrl + "detailAuthen";
    //买家修改认证
    public static final String UPDATE_AUTHEN = baseUrl + "updateAuthen";

    // 获取买家信息 exec=b.detail
    public static final String BUYER_DETAIL = baseUrl + "detail";
    /**
     * Shares the baseUrl prefix with BUYER_DETAIL; the two differ only in the appended name.
     */
    public static final String BUYER_UPDATE_DETAIL = baseUrl + "updateDetail";
    // 绑定个推clientId
    public static final String BIND_CLIENT = baseUrl + "bindClient";
    // 获取使用过的卖家列表
    public static final String LIST_SELLERS = baseUrl + "listSellers";
    // 获取某个卖家的产品分类列表
    public static final String SHOW_SHOP_INFO = baseUrl + "showShopInfo";
    //获取单个卖家指定组的商品列表 exec=b.listShopGalleryProduct
    public static final String LISTSHOPGALLERYPRODUCT = baseUrl+"listShopGalleryProduct";

    //版本检测
    public static final String VERSION_CHECK = baseUrl + "versionCheck";

    //意见反馈
    public static final String ADD_PROPOSAL = baseUrl + "addProposal";

    // 绑定 v=4.1 & exec=b.bind
    public static final String BIND = baseUrl + "bind";
    // 获取商品列表
    public static final String LIST_PRODUCTS = baseUrl + "listProducts";//获取陶布列表
    // 添加商品
    public static final String ADD_PRODUCT = baseUrl + "addProduct";
    // 删除自己的商品
    public static final String DELETE_PRODUCT = baseUrl + "deleteProduct";
    // 更新自己的商品
    public static final String UPDATE_PRODUCT = baseUrl + "updateProduct";
    // 查看我的商品
    public static final String BROWSE_PRODUCT_INFO = baseUrl + "browseProductInfo";

    // 获取 需求列表 v=4.1&exec=b.listDemands
    public static final String LIST_DEMANDS = baseUrl + "listDemands";
    // 创建需求 v=4.1&exec=b.addDemand
    public static final String ADD_DEMANDS= baseUrl + "addDemand";
    // 更新需求 exec=b.updateDemand
    public static final String UPDATE_DEMANDS = baseUrl + "updateDemand";
    // 修改需求状态 v=4.1&exec=b.updateDemandStatus
    public static final String UPDATE_DEMAND_STATUS = baseUrl + "updateDemandStatus";
    /**
     * Plain int values, not addresses; they are never joined with baseUrl.
     */
    public static final int CLOSE_DEMAND_STATUS = 6;
    public static final int DELETE_DEMAND_STATUS = 7;
    // 查看自己的需求信息 v=4.1&exec=b.browseDemandInfo
    public static final String BROWSE_DEMAND_INFO = baseUrl + "browseDemandInfo";
    // 增加我的收藏 exec=b.addFavorite
    public static final String ADD_FAVORITE = baseUrl + "addFavorite";
    // 增加我的需求收藏 exec=b.addFavoriteDemand
    public static final String ADD_FAVORITE_DEMAND = baseUrl + "addFavoriteDemand";
    // 删除我的需求收藏 exec=b.deleteFavoriteDemand
    public static final String DELETE_FAVORITE_DEMAND = baseUrl + "deleteFavoriteDemand";
    // 获取收藏列表 v=4.1&exec=b.listFavorites
    public static final String LIST_FAVORITES = baseUrl + "listFavorites";
    // 获取需求收藏列表 v=4.1&exec=b.listFavoriteDemands
    public static final String LIST_FAVORITE_DEMANDS = baseUrl + "listFavoriteDemands";
    // 获取需求回复 v=4.1&exec=b.listReply
    public static final String LIST_REPLY = baseUrl + "listReply";
    // 改变商品或需求回复已读状态 v=4.1&exec=b.replyRead
    public static final String REPLY_READ = baseUrl + "replyRead";

    // 获取多账号列表 v=4.1&exec=b.listAccounts
    public static final String LIST_ACCOUNTS = baseUrl + "listAccounts";
    // 添加账号 v=4.1&exec=b.addAccount
    public static final String ADD_ACCOUNT = baseUrl + "addAccount";
    // 删除账号 exec=b.deleteAccount
    public static final String DELETE_ACCOUNT = baseUrl + "deleteAccount";
    // 修改账号资料 exec=b.updateAccount
    public static final String UPDATE_ACCOUNT = baseUrl + "updateAccount";
    // 修改账号资料 exec=b.updateOwn
    public static final String UPDATE_OWN = baseUrl + "updateOwn";
    // 更新店铺信息 exec=b.updateShopInfo
    public static final String UPDATE_SHOP_INFO = baseUrl + "updateShopInfo";
    //退出登录
    public static final String LOGOUT_ACCOUNT = baseUrl + "logoutAccount";
    // 上传头像照片 v=4.1&exec=b.updatePhoto
    public static final String UPDATEPHOTO = baseUrl + "updatePhoto";
    // 添加企业用户 exec=b.addEnterpriseUser
    public static final String ADDENTERPRISEUSER = baseUrl + "addEnterpriseUser";
    // 删除企业用户 exec=b.deleteEnterpriseUser
    public static final String DELETEENTERPRISEUSER = baseUrl + "deleteEnterpriseUser";
    // 获取企业用户 exec=b.listEnterpriseUser
    public static final String LISTENTERPRISEUSER = baseUrl + "listEnterpriseUser";
    // 点击 提交投诉 exec=b.addComplaint
    public static final String ADDCOMPLAINT = baseUrl + "addComplaint";
    // 查看企业跟踪信息 v=4.1&exec=b.listEnterpriseFollow
    public static final String LISTENTERPRISEFOLLOW = baseUrl + "listEnterpriseFollow";
    // 创建企业跟踪信息 exec=b.addEnterpriseFollow
    public static final String ADDENTERPRISEFOLLOW = baseUrl + "addEnterpriseFollow";

    //获取所有购物列表 exec=b.showContactSubject
    public static final String SHOW_CONTACT_SUBJECT = baseUrl + "showContactSubject";
    //创建购物列表 exec=b.addIMContactSubject
    public static final String ADD_IM_CONTACT_SUBJECT = baseUrl + "addIMContactSubject";

    // 获取个人聊天列表 exec=b.chatcenter
    public static final String CHAT_USER_CENTER = baseUrl + "chatcenter";

    /**获取联系方式*/
    public static final String CONTACT = baseUrl + "contact";

    /**添加卖家联系购买的产品名称*/
    public static final String ADDCONTAC = baseUrl + "addContact";

    /**列出卖家联系购买的产品名称*/
    public static final String LISTCONTACT = baseUrl + "listContact";

    /**删除卖家联系购买的产品名称*/
    public static final String DELETECONTACT = baseUrl + "deleteContact";

    /**修改卖家联系购买的产品名称*/
    public static final String UPDATECONTACT = baseUrl + "updateContact";

    // 创建联系记录 exec=b.addContactRecord
    public static final String ADD_CONTACT_RECORD = baseUrl + "addContactRecord";
    // 添加通话记录 exec=b.addPhoneRecord
    public static final String ADD_PHONE_RECORD = baseUrl + "addPhoneRecord";

    //商品采购
    public static final String ADD_CARD_CART = baseUrl+"addCardCart";
    /**
     * The cart and order addresses follow the same pattern, each name appended unchanged after
     * baseUrl.
     */
    public static final String LIST_CARD_CART = baseUrl+"listCardCart";
    public static final String DELETE_CARD_CART = baseUrl+"deleteCardCart";
    public static final String ADD_CARD_ORDER = baseUrl+"addCardOrder";
    public static final String LIST_CARD_ORDER = baseUrl+"listCardOrder";
    public static final String DETAIL_CARD_ORDER = baseUrl+"detailCardOrder";

    //需求预订
    public static final String ADD_REPLY = baseUrl + "addReply";
    /**
     * The last group is built the same way, so every address in this class shares the v=4.1 query
     * value held in baseUrl.
     */
    public static final String LIST_REPLIES = baseUrl + "listReplies";
    public static final String LIST_DEMAND_ORDER = baseUrl + "listDemandOrder";
    public static final String DETAIL_DEMAND_ORDER = baseUrl + "detailDemandOrder";

}
