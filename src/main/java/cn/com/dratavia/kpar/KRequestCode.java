/*
 * Defines distinct integer request codes, 0 through 12, one for each kind of request: camera or
 * local picture, crop, label creation, friend selection, local video, video recording, profile
 * edit or completion, capture, nickname edit, location selection and meal detail. Because each
 * value differs, any two requests can be told apart by their code.
 */
package cn.com.dratavia.kpar;

public class KRequestCode {

    // 调用相机
    public static final int GET_PIC_BY_CAMERA = 0;
    // 调用本地
    public static final int GET_PIC_BY_LOCAL = 1;
    // 裁剪图片
    public static final int GET_PIC_BY_CROP = 2;
    // 创建标签
    public static final int CREATE_SIGN = 3;
    // 选择好友
    public static final int SELECT_FRIEND = 4;

    // 选择本地视频
    public static final int GET_VIDEO_BY_LOCAL = 5;

    // 录制视频
    public static final int CREATE_VIDEO = 6;

    // 修改个人信息
    public static final int EDIT_INFO = 7;

    // 补充个人信息
    public static final int COMPLETE_INFO = 8;

    // 取景界面
    public static final int CAPTURE = 9;

    // 编辑姓名
    public static final int EDIT_NICKNAME = 10;

    // 选择位置
    public static final int SELECT_LOC = 11;

    // 点菜界面
    public static final int MEAL_DETAIL = 12;
}
