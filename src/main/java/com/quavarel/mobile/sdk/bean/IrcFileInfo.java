/*
 * One infrared code-library file from the cloud: its id, its brand id and the model.
 * BrandInfoBiz.queryIrcFileList fills these from JSON.
 */
package com.quavarel.mobile.sdk.bean;

import java.io.Serializable;

/**
 * 红外码库文件：某品牌某型号家电的一套遥控码。学习遥控时逐个试验，验证按键有效后选定。
 */
public class IrcFileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String irc_id;
    public String brand_id;
    public String model;

    public IrcFileInfo() {
    }
}
