/*
 * Acts as a launch gate in front of the game screen. It reads a boolean flag from the private
 * "obb_prefs" preferences. When the flag is unset, it shows a progress dialog while Tools.init
 * prepares data, then opens AndroidLauncher on success. When the flag is already set, it opens
 * AndroidLauncher at once.
 */
package com.android.boot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.tallerex.kasukabecity.AndroidLauncher;
import com.tallerex.kasukabecity.R;
import com.google.api.Tools;

public class CopyObbActivity extends Activity {
    public Activity activity;
    /**
     * Static, so the preferences handle assigned in onCreate stays reachable through the class
     * after this activity is gone.
     */
    public static SharedPreferences sharedPreferences;

    private  ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy);
        activity = this;
        // 判断之前是否挂载过obb数据
        sharedPreferences = App.context.getSharedPreferences("obb_prefs", Context.MODE_PRIVATE);
        boolean isObbMounted = sharedPreferences.getBoolean("obb_mounted", false);
        if (!isObbMounted) {
            /* 显示进度条 */
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在解压数据，请稍等...");
            // Blocking cancel keeps the user from dismissing the dialog while initialization is
            // still running.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // 创建工具初始化
            Tools.init(App.context, new Tools.OnInitListener() {
                @Override
                public void onSuccess() {

                    Logger.log("复制obb成功，跳转游戏activity");
                    progressDialog.dismiss();
                    Intent intent = new Intent(activity, AndroidLauncher.class);
                    startActivity(intent);
                    // Finishing removes this gate from the back stack, so pressing back from the
                    // game does not return here.
                    finish();
                }

                @Override
                public void onFailed() {
                    Logger.log("复制obb失败");
                    Toast.makeText(activity, "数据解压失败，请重启游戏", Toast.LENGTH_SHORT).show();
                    // The activity is not finished on failure, so the user stays on this screen
                    // with only the toast shown.
                    progressDialog.dismiss();
                }
            });
        } else {
            // 如果已挂载过，直接启动游戏
            startActivity(new Intent(activity, AndroidLauncher.class));
            finish();
        }

    }

}
