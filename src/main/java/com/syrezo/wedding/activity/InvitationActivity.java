/*
 * Sets up the app's local database, then lets the user enter an invitation code, or go to the
 * login or registration screens. On creation the bundled `wedding.db` asset is copied into the
 * app's database folder, and then the buttons are wired to `onClick`. Submitting a code runs
 * `AppDataControl.invitationLogin` on a worker thread. That thread always sends one message to
 * `handler` on the UI thread: what 0 opens `OtherControlCenterActivity` and saves the code, and
 * what 1 shows a toast. The back key needs two presses within two seconds to quit, tracked by the
 * static `isExit` flag, which a `Timer` resets.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syrezo.wedding.bean.LoginResult;
import com.syrezo.wedding.bean.Member;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.management.LoginSkipManager;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.slidingmenu.ControlCenterActivity;
import com.syrezo.wedding.slidingmenu.OtherControlCenterActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class InvitationActivity extends Activity implements View.OnClickListener{
    /**
     * Sent as the "from" extra when a successful invitation login opens
     * `OtherControlCenterActivity`.
     */
    public static final String FROM = "InvitationActivity";
    /**
     * Static, so it is shared by every instance of this activity. It is true only during the
     * two-second window after a first back press.
     */
    private static Boolean isExit = false;
    /**
     * Only a starting value: `onCreate` replaces it with the database folder, which `copyDb` uses
     * as the target directory.
     */
    String path = "/data/data/";
    private EditText invite;
    /**
     * Created in `init`; both `handler` and `exit` use it, so they depend on `init` having run.
     */
    private WeddingSharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitation);

        try {
            // The path must be completed before copyDb() runs, because copyDb() writes into it.
            path = getDatabasePath("wedding.db").getParent();
            copyDb();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The screen works even when the copy failed; the next start copies again.
        init();
    }

    /**
     * All three buttons share this activity as their listener, and `onClick` tells them apart by
     * view id.
     */
    private void init(){
        sharedPreferences = new WeddingSharedPreferences(this);
        Button register,login,submit;
        submit = (Button) findViewById(R.id.invitation_submit);
        submit.setOnClickListener(this);
        register = (Button) findViewById(R.id.invitation_register);
        login = (Button) findViewById(R.id.invitation_login);
        invite = (EditText) findViewById(R.id.invitation_invite);
        register.setOnClickListener(this);
        login.setOnClickListener(this);
    }
    /**
     * Built as a field while the activity is constructed on the main thread, so `handleMessage`
     * runs on the UI thread even though the worker thread sends the message. A what-0 message must
     * carry "loginResult" and "invitation"; a what-1 message carries "ret", which is absent when
     * the login call threw before a result existed.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    Intent intent = new Intent(InvitationActivity.this,OtherControlCenterActivity.class);
                    LoginResult result = (LoginResult) msg.getData().getSerializable("loginResult");
                    Member member = result.getMember();
                    intent.putExtra("member",member);
                    intent.putExtra("from",InvitationActivity.FROM);
                    // The code is stored only after a successful login, just before leaving for
                    // the next screen.
                    sharedPreferences.putInvitation(msg.getData().getString("invitation"));
                    startActivity(intent);
                    break;
                case 1:
                    Toast.makeText(InvitationActivity.this,msg.getData().getString("ret"),Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Read before the switch, so the login and register buttons also read the field, though
        // they ignore it.
        String inviteStr = invite.getText().toString();
        switch (v.getId()){
            case R.id.invitation_submit:
                if("".equals(inviteStr) || inviteStr == null){
                    Toast.makeText(this,"请输入邀请码",Toast.LENGTH_LONG).show();
                }else{
                    // The login call runs off the UI thread; `inviteStr` is captured by the
                    // anonymous thread.
                    new Thread(){
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            Bundle bundle = new Bundle();
                            LoginResult result = null;
                            try {
                                result = AppDataControl.getInstance().invitationLogin(InvitationActivity.this,inviteStr);
                                // Only code 0 counts as success; any other code sends the result's
                                // text to be shown.
                                switch (result.getCode()){
                                    case 0:
                                        bundle.putSerializable("loginResult",result);
                                        bundle.putString("invitation",inviteStr);
                                        msg.what = 0;
                                        msg.setData(bundle);
                                        break;
                                    default:
                                        msg.what = 1;
                                        bundle.putString("ret",result.getRetText());
                                        msg.setData(bundle);
                                        break;
                                }
                            } catch (Exception e) {
                                msg.what = 1;
                                // result is still null when the login call itself failed
                                if (result != null) {
                                    bundle.putString("ret",result.getRetText());
                                }
                                msg.setData(bundle);
                                e.printStackTrace();
                            }finally {
                                // Running in finally, this sends exactly one message per submit,
                                // whether the call succeeded, returned an error code or threw.
                                handler.sendMessage(msg);
                            }
                        }
                    }.start();
                }
                break;
            case R.id.invitation_login:
                // A `LoginSkipManager` built for `ControlCenterActivity` travels to
                // `LoginActivity` as the "loginSkipManager" extra.
                LoginSkipManager manager = LoginSkipManager.getInstance(ControlCenterActivity.class);
                Intent intent = new Intent(this,LoginActivity.class);
                intent.putExtra("loginSkipManager",manager);
                startActivity(intent);
                break;
            case R.id.invitation_register:
                Intent intent1 = new Intent(this,RegisterActivity.class);
                startActivity(intent1);
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // `super.onKeyDown` is never called, and every key, back included, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        return false;
    }

    /***
     * 退出程序
     */
    private void exit() {
        // Example: a press at 0 s sets the flag; a second press at 1.5 s exits, while a second
        // press at 2.5 s finds the flag reset and shows the toast again.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            final Timer time = new Timer();
            time.schedule(new TimerTask() {

                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            // The second press within the window calls `exit()` on the preferences, then finishes
            // the activity and ends the process with `System.exit(0)`.
            sharedPreferences.exit();
            finish();
            System.exit(0);
        }
    }

    /**
     * Copies the bundled database from assets into the app's databases folder if it is not there yet.
     */
    public void copyDb() throws IOException {
        // Copies the asset only when the target file is absent, so an existing database is never
        // overwritten. A copy that fails is deleted, so it is never taken for a whole one.
        InputStream inStream = this.getAssets().open("wedding.db");
        try {
            // The target is `path/wedding.db`, so `path` must already hold the database folder.
            File file = new File(path, "wedding.db");
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                try {
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file.getAbsolutePath());
                    try {
                        byte[] buffer = new byte[1024];
                        int count = 0;
                        // `read` returns -1 at the end of the stream, which stops the loop; each
                        // chunk of up to 1024 bytes is written and flushed.
                        while ((count = inStream.read(buffer)) > 0) {
                            fos.write(buffer, 0, count);
                            fos.flush();
                        }
                    } finally {
                        fos.close();
                    }
                } catch (IOException e) {
                    // The partial file is removed and the exception rethrown, reaching `onCreate`,
                    // which only prints it.
                    file.delete();
                    throw e;
                }
            }
        } finally {
            // The asset stream is closed whether the copy happened, was skipped or failed.
            inStream.close();
        }
    }
}
