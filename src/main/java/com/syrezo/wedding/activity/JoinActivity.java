/*
 * A form for signing up to attend a wedding. It receives a list of wedding rounds and a member id
 * through the intent, and builds radio buttons at runtime. Round buttons are split over two groups
 * and relation buttons over three; their listeners clear the sibling groups, so at most one choice
 * stays checked across them. The plus and minus buttons keep a guest count within 0 to 99. Submit
 * checks every field and then starts `JoinThread`, which calls `AppDataControl.join` and reports
 * to `handler`; on success the screen shows a toast and closes. The header's callback also
 * finishes the activity.
 */
package com.syrezo.wedding.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syrezo.wedding.bean.ActionResult;
import com.syrezo.wedding.bean.Wedding;
import com.syrezo.wedding.dao.AppDataControl;
import com.syrezo.wedding.interf.HeadCallBack;
import com.syrezo.wedding.preferences.WeddingSharedPreferences;
import com.syrezo.wedding.service.HeadService;
import com.syrezo.wedding.utils.StringUtil;

import java.util.List;

public class JoinActivity extends Activity implements HeadCallBack,View.OnClickListener {
    private RadioGroup radioGroup1,radioGroup2;
    private RadioGroup radioGroup3,radioGroup4;
    private RadioGroup radioGroup5,radioGroup6;
    /**
     * Comes from the "weddingList" intent extra; `setRadioButtonValue` iterates it during `init`,
     * so the extra must be present.
     */
    private List<Wedding> weddingList;
    private String memberId;
    /**
     * An empty string means nothing has been chosen yet; submit rejects any that are still empty.
     */
    private String banquet = "",sex = "",relation = "";
    private ArrayAdapter<String> adapter;
    private WeddingSharedPreferences sharedPreferences;
    private TextView joinPersonCount;
    private EditText name,count;
    /**
     * Stays null until a round button is checked; it is then set by matching the round name.
     */
    private String roundId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join);
        // The activity is passed both as the context and as the `HeadCallBack`, whose `callback`
        // finishes it.
        HeadService headService = new HeadService(this,this, null);
        headService.setTitle("我要参加");
        init();
    }

    private void init(){
        sharedPreferences = new WeddingSharedPreferences(this);
        // An unchecked cast of the serializable extra to a list of `Wedding`.
        weddingList = (List<Wedding>)getIntent().getSerializableExtra("weddingList");
        memberId = getIntent().getStringExtra("memberId");
        radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
        radioGroup2 = (RadioGroup) findViewById(R.id.radioGroup2);
        radioGroup3 = (RadioGroup) findViewById(R.id.radioGroup3);
        radioGroup4 =(RadioGroup) findViewById(R.id.radioGroup4);
        radioGroup5 =(RadioGroup) findViewById(R.id.radioGroup5);
        radioGroup6 =(RadioGroup) findViewById(R.id.radioGroup6);
        joinPersonCount = (TextView) findViewById(R.id.join_person_count);
        name = (EditText) findViewById(R.id.join_name);
        String realName = sharedPreferences.getRealName();
        // When StringUtil.isNotEmpty returns true, the saved real name is filled in and the field is
        // locked.
        if(StringUtil.isNotEmpty(realName)){
            name.setText(realName);
            name.setEnabled(false);
        }
        findViewById(R.id.join_plus).setOnClickListener(this);
        findViewById(R.id.join_sub).setOnClickListener(this);
        findViewById(R.id.join_submit).setOnClickListener(this);
        count = (EditText) findViewById(R.id.join_count);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.join_radioGroup);
        // `sex` keeps the visible text of the checked button; at submit, `StringUtil.from2String`
        // converts it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                sex = ((RadioButton)findViewById(group.getCheckedRadioButtonId())).getText().toString();
            }
        });
        setRadioButtonValue();
        setRelationRadioButtonValue();
    }

    public void setRelationRadioButtonValue(){
        // Relations are dealt round-robin by index mod 3. Example: 7 entries put 0, 3 and 6 in
        // `radioGroup4`, 1 and 4 in `radioGroup5`, and 2 and 5 in `radioGroup6`.
        String[] relations = getResources().getStringArray(R.array.bless_relations);
        for(int i = 0 ;i < relations.length;i++){
            RadioButton radioButton =  new RadioButton(this);
            radioButton.setButtonDrawable(R.drawable.join_radio_selector);
            radioButton.setTextColor(getResources().getColor(R.color.black));
            radioButton.setText(relations[i]);
            radioButton.setOnCheckedChangeListener(changeListener);
            if(i % 3 == 0){
                radioGroup4.addView(radioButton);
            }else if(i % 3 == 1){
                radioGroup5.addView(radioButton);
            }else{
                radioGroup6.addView(radioButton);
            }
        }
    }
    /**
     * A `RadioGroup` enforces a single choice only among its own children, so checking a relation
     * clears the other two groups. The unchecked events caused by `clearCheck` arrive with
     * `isChecked` false and are ignored.
     */
    private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
           if(isChecked){
               if(buttonView.getParent() ==  radioGroup4){
                   radioGroup5.clearCheck();
                   radioGroup6.clearCheck();
            }else if(buttonView.getParent() ==  radioGroup5){
                   radioGroup4.clearCheck();
                   radioGroup6.clearCheck();
            }else{
                   radioGroup4.clearCheck();
                   radioGroup5.clearCheck();
               }
               // The text is kept here, and at submit `StringUtil.relationship2String` converts
               // it.
               relation = buttonView.getText().toString();
           }
        }
    };
    public void setRadioButtonValue(){
        // Rounds alternate between groups: even indexes go to `radioGroup2` and odd ones to
        // `radioGroup1`. Example: three rounds put 0 and 2 in `radioGroup2` and 1 in
        // `radioGroup1`.
        for(int i = 0 ; i < weddingList.size() ;i++){
            RadioButton radioButton =  new RadioButton(this);
            radioButton.setButtonDrawable(R.drawable.join_radio_selector);
            radioButton.setTextColor(getResources().getColor(R.color.black));
            radioButton.setText(weddingList.get(i).getRoundName());
            radioButton.setOnCheckedChangeListener(onCheckedChangeListener);
            if(i % 2 == 0){
                radioGroup2.addView(radioButton);
            }else{
                radioGroup1.addView(radioButton);
            }
        }
    }

    /**
     * Clears the other round group, then finds the round by name to set `roundId` and show its
     * join count formatted into `R.string.join`. The loop does not break, so if two rounds share a
     * name the last match wins.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked){
                if(buttonView.getParent() ==  radioGroup1){
                    radioGroup2.clearCheck();
                }else if(buttonView.getParent() ==  radioGroup2){
                    radioGroup1.clearCheck();
                }
                banquet = buttonView.getText().toString();
                for(int i = 0 ; i < weddingList.size() ; i ++){
                    if(weddingList.get(i).getRoundName().equals(banquet)){
                        roundId = weddingList.get(i).getId();
                        String join = getResources().getString(R.string.join);
                        join = String.format(join,weddingList.get(i).getJoinCount());
                        joinPersonCount.setText(join);
                        joinPersonCount.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Called by `HeadService` from the header; it closes this screen.
     */
    @Override
    public void callback() {
        finish();
    }

    @Override
    public void onClick(View v) {
            // `nameStr` is read for every button, but only submit uses it.
            String nameStr = name.getText().toString();
            // Every button parses the count field before the switch, including submit. An empty or
            // unreadable count counts as 0.
            int presonCount;
            try {
                presonCount = Integer.parseInt(count.getText().toString());
            } catch (NumberFormatException e) {
                presonCount = 0;
            }
            switch (v.getId()){
                case R.id.join_sub:
                    // At 0, minus rewrites the text as "0", which also replaces unreadable input.
                    // Example: "abc" parses to 0 and the field becomes "0".
                    if(presonCount == 0){
                        count.setText("0");
                        return;
                    }
                    count.setText((presonCount - 1) + "");
                    break;
                case R.id.join_plus:
                    // Plus caps the count at 99. Example: a typed "150" parses to 150, which is at
                    // least 99, so the field becomes "99".
                    if(presonCount >= 99){
                        count.setText("99");
                        return;
                    }
                    count.setText((presonCount + 1) + "");
                    break;
                case R.id.join_submit:
                    // The checks run in the order name, attendee, relation, round, count; the
                    // first one that fails shows its toast and stops the submit.
                    if("".equals(nameStr) || nameStr.length() == 0){
                        Toast.makeText(this,"请输入名称",Toast.LENGTH_LONG).show();
                        return;
                    }
                    if("".equals(sex) || sex.length() == 0 ){
                        Toast.makeText(this,"请选择参加对象",Toast.LENGTH_LONG).show();
                        return;
                    }
                    if("".equals(relation) || relation.length() == 0){
                        Toast.makeText(this,"请选择参加关系",Toast.LENGTH_LONG).show();
                        return;
                    }
                    if("".equals(banquet) || banquet.length() == 0){
                        Toast.makeText(this,"请选择参加哪场婚宴",Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only a parsed value of 0 is rejected here, and that includes empty or
                    // unreadable text.
                    if(presonCount == 0){
                        Toast.makeText(this,"请输入参加人数",Toast.LENGTH_LONG).show();
                        return;
                    }
                    // `JoinThread` reads the name and count text from the views again; it does not
                    // use `presonCount`.
                    new JoinThread(this).start();
                    break;
            }
    }

    /**
     * Runs on the UI thread: what 0 shows a success toast and closes the screen, and any other
     * value shows the "msg" text.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String msgStr = msg.getData().getString("msg");
            switch (msg.what){
                case 0:
                    Toast.makeText(JoinActivity.this,"报名成功",Toast.LENGTH_LONG).show();
                    finish();
                    break;
                default:
                    Toast.makeText(JoinActivity.this,msgStr,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    class JoinThread extends Thread {
        private Context context;
        Bundle bundle;
        /**
         * The message is taken from `handler` when the thread object is constructed on the UI
         * thread, before `run` starts.
         */
        Message msg = handler.obtainMessage();
        public JoinThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            try {
                // Arguments are the intent's member id, the preferences id turned into a string,
                // the raw name and count text, the converted attendee and relation values, the
                // selected `roundId`, and an empty final string.
                ActionResult result = AppDataControl.getInstance().join(context,memberId,sharedPreferences.getId()+"",name.getText().toString(),count.getText().toString(),StringUtil.from2String(JoinActivity.this,sex),StringUtil.relationship2String(context,relation),roundId,"");
                bundle = new Bundle();
                bundle.putString("msg", result.getMsg());
                msg.setData(bundle);
                // Only code 0 counts as success; the result's message is forwarded in both cases.
                if(result.getCode() == 0){
                    msg.what = 0;
                }else{
                    msg.what = 1;
                }
            }
            catch (Exception e) {
                msg.what = 1;
                // `Message.getData` creates a bundle if none was set, so the fallback text is
                // delivered even when the exception came before `setData`.
                msg.getData().putString("msg", AppDataControl.errorText);
                e.printStackTrace();
            }
            finally {
                // Running in finally, this sends exactly one message per submit attempt.
                handler.sendMessage(msg);
            }
        }
    }
}
