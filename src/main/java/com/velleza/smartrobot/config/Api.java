/*
 * Names the web service methods the app calls and marks which belong to the robot service; every
 * such member here carries the R_ prefix. The constant names themselves are the strings looked up,
 * so renaming a constant changes what isRobotService matches.
 */
package com.velleza.smartrobot.config;

import java.util.HashSet;

// R = Robot;
public enum Api {
    UpdateUserInfo(false),
    Login_V2(false),
    SaveAndroidToken(false),
    SHX520_009B(false),
    SHX520_009C(false),
    SHX5200SetAlarmclock_V2(false),
    SHX520Getalarmclock(false),
    Search_Robot_Dog(false),
    SHX520_Send_Device_Command(false),
    GetDeviceList(false),
    GetMobileDevicAndLocation(false),
    UpdateDeviceName(false),
    SHX520_007E(false),
    getMobileImagebyName(false),
    UpdatePassword(false),
    GetDeviceDetial(false),
    SHX520SetManyPhoneConfig(false),
    SHX520_Send_Device_Command_V2(false),
    SHX_Get_Device_CommandData(false),
    SaveFeedBack_V2(false),
    SHX520GetPhoneBook_V2(false),
    SHX520SetPhoneBook_V2(false),
    R_AddActionLibs_V1(true),
    R_BindDevice_V1(true),
    R_CheckPC_ClientFile(true),
    R_DeleteActionLibs_V1(true),
    R_DownLoad(true),
    R_GetActionLib_Types_V1(true),
    R_GetActionLibs_V1(true),
    R_GetBindDevicesByLoginName_V1(true),
    R_GetBindUsersBySerialnumber_V1(true),
    R_Get_MaxAndMin(true),
    R_UnBindDevice_V1(true),
    R_UpdateBindDeviceEnable_V1(true),
    R_loginOut_V1(true),
    R_loginUser_V2(true),
    R_registerUser_V1(true),
    R_FindPwdByLoginName_V2(true),
    R_VailEmail_V2(true),
    R_SearchActionLibs_V3(true),
    R_SearchActionLibs_V1(true),
    R_ActionLibs_dianzan(true),
    R_Get_Robot_DZ_Comment_V1(true),
    R_GetBindDevicesByLoginName_V3(true),
    R_Add_Robot_DZ_Comment_V1(true),
    ;

    private boolean isRobotService;

    private Api(boolean isRobotService){
        this.isRobotService = isRobotService;
    }

    /**
     * Filled once by the static block below, which relies on this field being initialised first.
     */
    private static final HashSet<String> RobotServiceApis = new HashSet<>();
    public static boolean isRobotService(String api){
        // Exact, case-sensitive match on the constant name: isRobotService("R_DownLoad") is true,
        // while "r_download" or "GetDeviceList" gives false. A null argument also gives false,
        // since HashSet.contains accepts null.
        return RobotServiceApis.contains(api);
    }
    static {
        Api[] all = Api.values();
        if (all != null){
            for (Api api : all) if (api.isRobotService) RobotServiceApis.add(api.name());
        }
    }
}
