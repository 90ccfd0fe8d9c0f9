/* Stand-in for the Umeng SDK's platform names (see UMShareAPI). */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}
