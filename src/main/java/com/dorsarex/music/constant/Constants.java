/*
 * Static configuration and shared state: server base addresses that the music.server system
 * property can replace, and request URLs built from them when each nested class initializes. It
 * also holds integer codes posted or compared across the app and SharedPreferences key names.
 * Mutable globals cover playback state, song details, list positions and connection flags. Readers
 * see the values current when they look, except the URL strings, which are fixed once their class
 * has loaded.
 */
package com.dorsarex.music.constant;

public class Constants {

    /**
     * System property music.server (e.g. http://127.0.0.1:8080), read once: when set, BaseUrl and
     * Base point at that server instead of their defaults.
     */
    private final static String musicServer = System.getProperty("music.server");

    //正式服的
    public final static String BaseUrl = musicServer != null ? musicServer : "http://203.0.113.10:9200";

    /**
     * A compile-time constant, so compilers inline it into code that reads it; changing it takes
     * recompiling those callers, not just this class.
     */
    public final static boolean Debug = true;
    /**
     * Not final, so it can be reassigned at runtime, but ServerURL_blu copies it into its URLs
     * when that class first loads; later changes don't reach those strings.
     */
    public static String Base = musicServer != null ? musicServer : "http://app.example"; //正式服切换此处ip
    public static String BaseImageUrl = "http://img.example/rubber_hose/images/";
    public static String upLoadImageUrl = "";

    /**
     * Compared against the PlayerService state codes below; it starts at 0, which is PLAY, and
     * MusicControlReceiver branches on it for the play/pause action.
     */
    public static int PLAY_STATE;//播放状态
    public static String CurSongName;//当前播放歌曲
    public static String CurSingger;//歌手
    public static int SongDuration;//歌曲时长
    public static final int LoginSuccess = 544;
    public static final int LogoutSuccess = 545;
    public static final int JoinVipSuccess = 546;
    public static final int EditinfoSuccess = 547;
    public static final int getData_HomePage = 99;
    public static final int ChangeHomePageUI = 10;
    public static final int ChangeSearchUI = 20;
    public static final int ChangeSetRingUI = 30;
    public static final int ChangeSystemRingUI = 31;
    public static final int ChangeCailingUI = 32;
    public static final int ChangeDownloadRingUI = 40;
    public static final int ChangeDownloadSongUI = 41;
    /**
     * MusicControlReceiver posts this and FinishAPP to EventBus as boxed Integers, so subscribers
     * tell these events apart only by value and the codes must stay distinct.
     */
    public static final int NotifyControl = 0x333;
    public static final int NotifyPlayFinish = 0x334;

    public static final int CurRing_Play_ring = 1092;
    public static final int CurRing_Play_notify = 1093;
    public static final int CurRing_Play_alarm = 1094;
    public static final int CurRing_Play_cailing = 1095;
    public static final int CurRing_Pause = 1096;


    public static final int NotifySearchFinish = 0x335;
    public static final int FinishAPP = 0x9999;
    public static int VmWidth;
    public static String phoneNo = "10000000000";
    public static int isVIP;//判断是否是vip
    public static int Error = 9909;//软件
    /**
     * All four start at -1, the same value findPlayingPosition returns when no song matches.
     */
    public static int HomePage_PlayLocation = -1;//主页位置
    public static int SetCaiLing_PlayLocation = -1;//彩铃位置
    public static int SetSystemRing_PlayLocation = -1;//铃声位置
    public static int MyDownload_PlayLocation = -1;//下载位置
    public static boolean isPlayFragmentShow = false;//判断是否显示到前台
    public static boolean Bluetooth_isConneted = false;//判断蓝牙是否链接
    public static boolean isBinded = false;//判断是否有绑定贩卖机的信息
    public static String Download_Name;//下载歌曲或者彩铃铃声的名字

    /**
     * Fields of an interface are implicitly public static final, so these names cannot be
     * reassigned even without the final modifier.
     */
    public interface DEVICE_TYPE {

        public static String MS = "Guts Singer";
        public static String M1 = "Mini";
        public static String M2 = "Boom Box";
        public static String M3 = "MIII";

    }

    /**
     * Name of the SharedPreferences file plus the key strings stored in it; renaming a key means
     * values saved under the old name are no longer found.
     */
    public static final class SHARE {

        /**
         * xml文件名称
         */
        public static final String SHARE_PREFERENCES = "SharePreferences";
        /**
         * 是否开启点灯模式是否开启
         */
        public final static String ISNIGHT = "share_isnight";
        /**
         * 检查版本
         */
        public final static String IMAGCODE = "share_image_code";

        /**
         * 亮度
         */
        public final static String BRIGHTNESS = "share_brightness";
        /**
         * 自定义摘要
         */
        public final static String SUMMARY = "share_summary";
        /**
         * 是否是第一次进入app
         */
        public final static String ISFIRSTTIME = "share_isFirstTime";
        /**
         * 字号
         */
        public final static String FONT = "share_font";
        /**
         * 地区
         */
        public final static String CITY = "save_city";
        /**
         * 我的--第一次进入
         */
        public final static String FIRSTMY = "is_firstmy";
        /**
         * 标题
         */
        public final static String SHORTILE = "save_shourtile";
        /**
         * 用户名
         */
        public final static String USERNAME = "save_username";
        /**
         * 图片
         */
        public final static String IMAGES = "save_images";
        /**
         * 图片页数
         */
        public final static String PAGE = "save_page";
        /**
         * 推送
         */
        public final static String ISPUSH = "save_push";
        /**
         * 生产商
         */
        public final static String PRODUCE = "save_produce";
    }

    public interface APP_TYPE {
        int aichang = 1;
        int music = 3;
    }

    /**
     * Nested under Constants, so it is a separate type from the service class of the same simple
     * name and is referenced as Constants.PlayerService; its five codes run 0 to 4 and are what
     * PLAY_STATE is compared against.
     */
    public static class PlayerService {

        public final static int PLAY = 0;     //0播放
        public final static int PAUSE = 1;    //1暂停
        public final static int Continue = 2; //2继续
        public final static int STOP = 3;     //3停止
        public final static int RESET = 4;    //4重置
    }

    /**
     * ResultCode and OrderResultCode share the RESULT_SUCCESS and RESULT_OPERATOR values, and
     * RESULT_LIST equals RESULT_DETAIL, so a code alone cannot tell which set it came from.
     */
    public static class ResultCode {

        public final static int RESULT_SUCCESS = 666;
        public final static int RESULT_OPERATOR = 2;
        public final static int RESULT_LIST = 3;
    }

    public static class OrderResultCode {

        public final static int RESULT_SUCCESS = 666;
        public final static int RESULT_DETAIL = 3;
        public final static int RESULT_OPERATOR = 2;
    }

    public static class ServerUrl {

        /**
         * BaseUrl comes from the music.server setting when Constants is initialized, so these URLs
         * are fixed then, not compile-time constants.
         */
        public final static String uploadImage = BaseUrl + "/ajaxfileupload"; //1.上传个人头像--单张：
        public final static String uploadImage_more = BaseUrl + "/ajaxfileupload/batch"; //1.2上传个人头像--多张：

        public final static String user_sendCode = BaseUrl + "/api/user/sendCode"; //2.1发送验证码
        public final static String user_login = BaseUrl + "/api/user/login"; //2.2发送登录
        public final static String user_aboutus = BaseUrl + "/api/user/about-us"; //2.4关于我们
        public final static String user_modify = BaseUrl + "/api/user/modify"; //2.5个人信息-修改
        public final static String user_be_member = BaseUrl + "/api/user/be-member"; //2.6升级会员
        public final static String user_cancel_member = BaseUrl + "/api/user/cancel-member"; //2.7注销会员
        public final static String my_collect = BaseUrl + "/api/collect/my-collect"; //2.8.1我的收藏-列表
        public final static String my_collect_new = BaseUrl + "/api/collect/new-batch"; //2.8.2我的收藏-批量收藏
        public final static String my_collect_delete = BaseUrl + "/api/collect/delete"; //2.8.3我的收藏-删除
        public final static String my_download = BaseUrl + "/api/download/my-download"; //2.9.1我的下载-列表
        public final static String download_new = BaseUrl + "/api/download/new"; //2.9.2我的下载-新增
        public final static String download_delete = BaseUrl + "/api/download/delete"; //2.9.3我的下载-删除
        public final static String download_isdownload = BaseUrl + "/api/download/is-download"; //2.9.4是否已经下载此歌曲
        public final static String keyword_search = BaseUrl + "/api/keyword/search"; //2.10.1查看搜索历史
        public final static String keyword_new = BaseUrl + "/api/keyword/new"; //2.10.2新增搜索关键字
        public final static String new_complaint = BaseUrl + "/api/complaint/new"; //2.11投诉详情
        /**
         * Unlike the entries around it, this points at a file under BaseUrl rather than an /api
         * path.
         */
        public final static String share_qq_applogo = BaseUrl + "/file/musicapp_logo.png";

        /**
         * The song and sheet requests use the same BaseUrl as the user requests above, so
         * music.server redirects both groups together.
         */
        public final static String song_search = BaseUrl + "/api/song/search"; //3.1搜索歌曲
        public final static String song_tag_song = BaseUrl + "/api/song/tag-song"; //3.2标签下的歌曲列表
        public final static String sheet_bluetooth = BaseUrl + "/api/sheet/bluetooth-list"; //3.3蓝牙板块列表（仅查看渠道设备绑定关系表里面的有效）
        public final static String music_sheet = BaseUrl + "/api/sheet/index"; //3.4歌单列表首页
        public final static String sheet_tag = BaseUrl + "/api/sheet/tag-list"; //3.5查看所有歌单标签列表
    }

    /**
     *  鼓点，本地SDK返回码解析
     */
    public static class SDKResultCode {

        public static String initCmmEnv_code = "" ;
    }

    /**
     * Built from Base when this class first loads, unlike ServerUrl, which uses the final BaseUrl;
     * both start from the same music.server setting.
     */
    public static class ServerURL_blu {

        /**
         * A host name with no scheme and not derived from Base, so music.server leaves it
         * unchanged.
         */
        public final static String url_resultString = "app.example";
        public final static String check_state = Base + "/query-state"; // 检测状态
        public final static String modify_state = Base + "/modify-state"; // 更改状态
        public final static String new_activeLog = Base + "/new-activeLog"; // 上传激活状态

        /**
         * A full literal address, also independent of Base and of music.server.
         */
        public final static String url_go = "http://203.0.113.20/rdp2/test/v5.4/template/10865833/activityinfo.do?groupcode=3292/10865707"; // 让人步行的连接
        public final static String gif_step = Base + "/images/app/single_step.gif";
    }

}
