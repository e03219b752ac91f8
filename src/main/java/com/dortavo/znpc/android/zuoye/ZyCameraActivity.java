package com.dortavo.znpc.android.zuoye;

import eb.android.view.camera.CameraActivity;

/**
 * 
 * 描述：布置作业的拍照界面. 参数由 CameraIntent.genFileIntent 给出, 拍照后照片存到参数 path,
 * 以 RESULT_OK 返回, 结果中 path 为照片文件
 */
public class ZyCameraActivity extends CameraActivity {

}
