/*
 * Holds the shared integer request and result codes and the string keys for intent extras. For
 * example, the friend list fragment puts a user under KEY_USER when it opens the detail screen.
 */
package io.rong.app.utils;

public class Constants {


    /**
     * DE 用到的参数
     */
    public final static int SEARCH_REQUESTCODE = 1002;
    public final static int PERSONAL_REQUESTCODE = 1003;
    public final static int FRIENDLIST_REQUESTCODE = 1001;
    public final static int GROUP_JOIN_REQUESTCODE = 1004;
    public final static int GROUP_QUIT_REQUESTCODE = 1005;
    public final static int FIX_USERNAME_REQUESTCODE = 1006;
    public final static int DELETE_USERNAME_REQUESTCODE = 1007;
    public final static int FIX_DISCUSSION_NAME = 1008;
    public final static int UPDATE_DISCUTION_NUMBER = 1009;


    /**
     * Extra keys: the sender and the receiver of an intent must use the same constant for the
     * value to be found.
     */
    public final static String KEY_TARGETIDS = "DEMO_FRIEND_TARGETIDS";
    public final static String KEY_TARGETID = "DEMO_FRIEND_TARGETID";
    public final static String KEY_CONVERSATTIONTYPE = "DEMO_FRIEND_CONVERSATTIONTYPE";
    public final static String KEY_ISTRUE = "DEMO_FRIEND_ISTRUE";
    public final static String KEY_USER = "USER";
    public final static String KEY_CHOICEMODE = "choiceMode";


    public final static String DEBUG = "-sam test-----";





    /**
     * These codes differ from one another and from the 1001 to 1009 group above, so a result
     * handler can tell them apart.
     */
    public final static int RESULT_ADD_MEMBER = 9001;
    public final static int REQUST_ADD_MEMBER = 19001;
    public final static int REQUST_ADD_DISCUSSION = 19002;
    public final static int RESULT_ADD_DISCUSSION = 9002;
    public final static int RESULT_DATACHANGE = 19003;

    /**
     * String keys grouped under a common "zxl." prefix; each key is distinct.
     */
    public final static String KEY_ZXL_DISCUSSION_ID = "zxl.discussionId";
    public final static String KEY_ZXL_DISCUSSION_NAME = "zxl.discussionName";
    public final static String KEY_ZXL_USER_ID = "zxl.userId";
    public final static String KEY_ZXL_USER_NAME = "zxl.userName";
    public final static String KEY_ZXL_USER_IDLIST = "zxl.userId.List";
    public final static String KEY_ZXL_USER_NAMELIST= "zxl.userName.List";

    public final static String UPDATA_DISCUSSION_RESULT = "UPDATA_DISCUSSION_RESULT";



}
