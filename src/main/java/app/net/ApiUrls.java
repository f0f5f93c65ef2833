/*
 * Builds the absolute endpoint URLs of the game SDK server by appending fixed paths to the address
 * returned by GameSDKConfig.getMailingAddress(), and names the parameter that carries request
 * signatures. Every constant is evaluated once, when the class is first loaded, so the configured
 * address must already be in place by then; a later change to the address does not reach these
 * URLs.
 */
package app.net;

import com.yr.gamesdk.config.GameSDKConfig;

public class ApiUrls {

    /**
     * Plain string concatenation with no slash inserted, so the address must not end with one, and
     * a null address would give a URL starting with "null".
     */
    public static final String INIT_URL = GameSDKConfig.getInstance().getMailingAddress() + "/init";//初始化接口
    public static final String REGISTER_PHONE_URL = GameSDKConfig.getInstance().getMailingAddress() + "/a/regp";//手机注册接口
    public static final String REGISTER_FAST_URL = GameSDKConfig.getInstance().getMailingAddress() + "/a/regf";//快速注册接口
    public static final String LOGIN_URL = GameSDKConfig.getInstance().getMailingAddress() + "/a/login";//登录接口
    public static final String GUEST_URL = GameSDKConfig.getInstance().getMailingAddress() + "/a/guest";//游客信息接口
    public static final String CHANGE_PASSWORD_URL = GameSDKConfig.getInstance().getMailingAddress() + "/a/changepwd";//修改密码接口
    public static final String RESET_PASSWORD_URL = GameSDKConfig.getInstance().getMailingAddress() + "/a/resetpwd";//重置密码接口
    public static final String BIND_GUEST_URL = GameSDKConfig.getInstance().getMailingAddress() + "/a/guestbd";//游客绑定接口
    public static final String BIND_FB_URL = GameSDKConfig.getInstance().getMailingAddress() + "/a/fbbd";
    public static final String GOOGLE_PAY_URL = GameSDKConfig.getInstance().getMailingAddress() + "/p/google";//充值接口
    public static final String WEB_PAY_URL = GameSDKConfig.getInstance().getMailingAddress() + "/webpay";//充值页
    public static final String CONTRACT_URL = GameSDKConfig.getInstance().getMailingAddress() + "/contract";//帐户合约地址
    public static final String MOVE_URL = GameSDKConfig.getInstance().getMailingAddress() + "/move";//帐户移动地址
    public static final String VERIFY_SID_URL = GameSDKConfig.getInstance().getMailingAddress() + "/verifySid";

    /**
     * 标示用于数据请求的签名参数
     */
    public static final String SIGN_PARAM = "sign";
}
