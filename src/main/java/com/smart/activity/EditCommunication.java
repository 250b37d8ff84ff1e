/*
 * Edits one contact for the calling screen. A SysContacts passed under its class name fills the
 * fields; if none is passed, a new contact is started. Saving runs isLegal, which checks the
 * number and note and writes them into the contact; the two check boxes are then copied, and the
 * contact is returned with RESULT_OK. The note is converted with StringUtile in both directions,
 * string2uniBigEnd on save and uniBigEnd2String from data1 on load, so the stored form differs
 * from the typed text.
 */
package com.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talritra.library.utile.StringUtile;
import com.smart.entity.SysContacts;
import com.smart.view.ClearEditText;
import com.smart.view.ClearEditText_communication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 联系人配置页面
 */
public class EditCommunication extends BaseActivity {

  @ViewInject(R.id.top_center)
  private TextView topInfo;// 顶部标题信息
  @ViewInject(R.id.cet_phone)
  private ClearEditText cetPhone;// 呼叫电话
  @ViewInject(R.id.cet_data)
  private ClearEditText_communication cetData;// 备注信息
  @ViewInject(R.id.btn_save)
  private Button btnSave;// 保存
  @ViewInject(R.id.cb_message)
  private CheckBox cbMSG;// 短信布防
  @ViewInject(R.id.cb_mms)
  private CheckBox cbMMS;// 电话布防
  SysContacts contact;// 联系人信息

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_communication);
    ViewUtils.inject(this);
    init();
    setData();
    addListener();
  }

  /**
   * 初始化
   */
  @Override
  protected void init() {
    findViewById(R.id.top_right).setVisibility(View.GONE);
  }

  /**
   * 获取上个页面传来的数据
   */
  @Override
  protected void setData() {
    // The returning intent uses the same class-name key.
    contact = (SysContacts) getIntent().getSerializableExtra(SysContacts.class.getName());// 获取联系人信息
    // 新建联系人
    if (contact == null) {
      contact = new SysContacts();
      topInfo.setText(R.string.new_contacter);
      cbMMS.setChecked(false);
      cbMSG.setChecked(false);
    } else {
      // 编辑联系人
      topInfo.setText(contact.getNumber());
      cetPhone.setText(contact.getNumber());
      System.out.println("contact.getData():" + contact.getData());
      // The shown text comes from data1, converted back from its stored encoded form.
      cetData.setText(StringUtile.uniBigEnd2String(contact.getData1()));
      cbMMS.setChecked(contact.getPh_mms() == 1);
      cbMSG.setChecked(contact.getPh_msg() == 1);
    }
  }


  /**
   * 判断联系人是否合法
   * 
   * @return boolean值
   */
  private boolean isLegal() {
    // Example: "12345678901" has 11 characters and matches ^1 followed by ten digits, so it
    // passes; "22345678901" fails the pattern and "1234567" fails the length check, and both shake
    // the phone field.
    String num = cetPhone.getText().toString().trim();
    if (!"".equals(num) && num.length() == 11) {// 判断电话号码不为空且为11位
      String check = "^1([\\d]{10})$";
      Pattern p = Pattern.compile(check);
      Matcher matcher = p.matcher(num);
      if (!matcher.matches()) {// 判断电话号码是否合法
        showToast(R.string.number_not_legal);
        cetPhone.setShakeAnimation();
        return false;
      } else {
        String data = cetData.getText().toString().trim();
        // An empty note after trimming is rejected even when the number is valid.
        if ("".equals(data)) {// 判断备注信息不为空
          showToast(R.string.message_null);
          cetData.setShakeAnimation();
          return false;
        } else {
          /**
           * 设置联系人电话号码和呼叫信息的unicode值
           */
          contact.setNumber(num);
          contact.setData(StringUtile.string2uniBigEnd(data));
          contact.setData1(StringUtile.string2uniBigEnd(data));
        }
        return true;
      }
    } else {
      showToast(R.string.number_not_legal);
      cetPhone.setShakeAnimation();
      return false;
    }
  }

  /**
   * 添加监听事件
   */
  @Override
  protected void addListener() {
    btnSave.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (isLegal()) {
          // The boxes are copied again here, although the listeners below already keep the contact
          // in step.
          contact.setPh_mms(cbMMS.isChecked() ? 1 : 0);
          contact.setPh_msg(cbMSG.isChecked() ? 1 : 0);
          // The result goes to whichever activity started this one for a result.
          Intent intent = new Intent(EditCommunication.this, ManageCommunicationActivity.class);
          intent.putExtra(SysContacts.class.getName(), contact);// 向上个页面传递联系人信息
          // 向上个页面传递布.撤防设置信息
          setResult(RESULT_OK, intent);
          finish();
        }
      }
    });

    // Attached after setData has called setChecked, so the initial states do not fire these
    // listeners; later toggles update the contact immediately.
    cbMMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        contact.setPh_mms(isChecked ? 1 : 0);

      }
    });
    cbMSG.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        contact.setPh_msg(isChecked ? 1 : 0);
      }
    });
  }

  /**
   * 返回键
   */
  @OnClick(R.id.top_left)
  public void onBack(View view) {
    finish();
  }

  @Override
  protected void clean() {
  }

}
