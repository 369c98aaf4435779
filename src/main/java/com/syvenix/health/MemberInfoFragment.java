/*
 * Edits a member's profile: the fields are prefilled from ghd when the view is built, and the save
 * button posts them with the member id. The first element of the reply is a status code. Code 0
 * copies the form back into ghd, while the error codes show a message and shake the field at
 * fault. The second button leaves without saving.
 */
package com.syvenix.health;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import lib.BarMod;
import lib.FragmentMod;
import lib.JsonHttpRequest;
import lib.Lib;

import org.json.JSONArray;
import org.json.JSONException;

public class MemberInfoFragment extends FragmentMod {
	EditText name, age, idNumber, dept, phone, address;
	Button btne;
	RequestParams params;
	TextView welcome;
	RadioGroup sex;

	public MemberInfoFragment(String title) {super(title);}
	public MemberInfoFragment() {this("会员信息");}

	android.view.View.OnClickListener btn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn:
				params = new RequestParams();
				params.put("fmid", ghd.memberID);
				params.put("name", name.getText());
				// Sends 女 when rbt2 is checked and 男 otherwise, including when nothing is checked.
				params.put("sex", sex.getCheckedRadioButtonId() == R.id.rbt2 ? "女" : "男");
				params.put("idcard", idNumber.getText());
				params.put("tel", phone.getText());
				params.put("address", address.getText());
				// Going through Integer.valueOf normalises the age, so "007" is sent as "7", and
				// empty text stays empty.
				params.put("age", age.length() == 0 ? "" : "" + Integer.valueOf(age.getText().toString()));
				params.put("company", dept.getText());
				Lib.post(Lib.uri + "/tools/index.ashx?action=ef", params,
						new JsonHttpRequest() {
							@Override
							public void onRequest(JSONArray reponse, String str) throws JSONException {
								// Codes 1 to 5 each name a field, -1 shakes the save button, and
								// any other code does nothing.
								switch (reponse.getInt(0)) {
								case -1:
									Toast.makeText(act, "更新失败", Toast.LENGTH_SHORT).show();
									Lib.startShakeAnimation(btne);
									break;
								case 0://成功
									Toast.makeText(act, "更新成功",Toast.LENGTH_SHORT).show();
									// These are read from the form again when the reply arrives,
									// so screens built later from ghd see the saved values.
									ghd.name = name.getText().toString();
									ghd.sex = (sex.getCheckedRadioButtonId() == R.id.rbt2 ? "女" : "男");
									ghd.age = (age.length() == 0) ? "" : Integer.valueOf(age.getText().toString()).toString();
									ghd.IDnumber = idNumber.getText().toString();
									ghd.dept = dept.getText().toString();
									ghd.phone = phone.getText().toString();
									ghd.address = address.getText().toString();
									break;
								case 1:
									Toast.makeText(act, "会员ID错误", Toast.LENGTH_SHORT).show();
									Lib.startShakeAnimation(btne);
									break;
								case 2:
									Toast.makeText(act, "身份号码错误", Toast.LENGTH_SHORT).show();
									Lib.startShakeAnimation(idNumber);
									break;
								case 3:
									Toast.makeText(act, "身份证号已被占用", Toast.LENGTH_SHORT).show();
									Lib.startShakeAnimation(idNumber);
									break;
								case 4:
									Toast.makeText(act, "联系手机格式错误", Toast.LENGTH_SHORT).show();
									Lib.startShakeAnimation(phone);
									break;
								case 5:
									Toast.makeText(act, "手机号被占用", Toast.LENGTH_SHORT).show();
									Lib.startShakeAnimation(phone);
									break;
								default:
									break;
								}
							}
						});
				break;
			case R.id.btn2:
				// Goes back through the activity's fragment manager, so unsaved edits are dropped.
				MainActivity.act.getFragmentManager().popBackStack();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.h01, container, false);
		bar = new BarMod(v, title);
		welcome = (TextView) v.findViewById(R.id.welcome);
		btne = (Button) v.findViewById(R.id.btn);
		btne.setOnClickListener(btn);
		v.findViewById(R.id.btn2).setOnClickListener(btn);
		name = (EditText) v.findViewById(R.id.name);
		sex = (RadioGroup) v.findViewById(R.id.rbt0);
		age = (EditText) v.findViewById(R.id.age);
		idNumber = (EditText) v.findViewById(R.id.idNumber);
		dept = (EditText) v.findViewById(R.id.dept);
		phone = (EditText) v.findViewById(R.id.phone);
		address = (EditText) v.findViewById(R.id.address);
		name.setText(ghd.name);
		// Only 女 checks rbt2; any other value leaves the group as the layout set it.
		if (ghd.sex.equals("女"))
			sex.check(R.id.rbt2);
		age.setText(ghd.age);
		idNumber.setText(ghd.IDnumber);
		dept.setText(ghd.dept);
		phone.setText(ghd.phone);
		address.setText(ghd.address);
		welcome.setText(ghd.welcome);
		return v;
	}

}
